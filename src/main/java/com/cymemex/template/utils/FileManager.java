/*
 * Singleton collection of file operations: locating external storage, reading text from assets,
 * raw resources and files, writing and copying files, unpacking zip archives, querying the media
 * store for image paths, and splitting or deleting paths. Most methods print and swallow
 * exceptions, signalling failure with null, false or nothing. Zip entries pass through
 * isRelativeEntryName before anything is written, so entries naming an absolute path or a ..
 * segment are skipped.
 */
package com.cymemex.template.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.cocos2d.utils.ContentHelper;

public class FileManager {

	private static FileManager instance = null;

	public static FileManager getInstance() {
		// Lazily creates the single instance on the first call; later calls return it.
		if (instance == null)
			instance = new FileManager();
		return instance;
	}

	private FileManager() {
	}

	/** SDカードのパスを取得 */
	public String getSDCardPath() {
		// Ends with a slash so callers can append relative names directly.
		return new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append(
				"/").toString();
	}

	/** メディアにスキャンされないためのファイルを作成 */
	public void createNoMediaFile(String directory) {
		// directory must end with a separator; the .nomedia entry is made with mkdir, so it is a
		// directory.
		File f = new File(new StringBuilder(directory).append(".nomedia").toString());
		if (!f.exists()) {
			f.mkdir();
		}
	}

	/** Assetのファイルの内容をStringに */
	public String getStringAtAsset(String filePath) {
		String res = null;
		try {
			res = readString(ContentHelper.sharedHelper().openInputStream(filePath));
		} catch (IOException e) {
			res = null;
			e.printStackTrace();
		}
		return res;
	}

	/** Rawのファイルの内容をStringに */
	public String getStringAtRaw(Context context, int rid) {
		String res = null;
		try {
			res = readString(context.getResources().openRawResource(rid));
		} catch (IOException e) {
			res = null;
			e.printStackTrace();
		}
		return res;
	}

	/** ストリームを最後まで読んで閉じ、Stringに */
	private String readString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buff = new byte[8192];
		int len = -1;
		while ((len = is.read(buff)) != -1) {
			out.write(buff, 0, len);
		}
		is.close();
		// Decodes with the platform default charset.
		return new String(out.toByteArray());
	}

	/** SDカードのファイルの内容をStringに */
	public String getStringAtSDCard(String filePath) {
		File f = new File(filePath);
		if (!f.exists()) {
			return null;
		}
		byte[] buff = null;
		try {
			FileInputStream fis = new FileInputStream(f);
			// For a file stream, available gives the remaining byte count, so the buffer holds the
			// whole file; readFully throws EOFException if fewer bytes arrive, which returns null.
			buff = new byte[fis.available()];
			new DataInputStream(fis).readFully(buff);
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return new String(buff);
	}

	/** 名前を変更 */
	public void renameFile(String oldfile, String newfile) {
		File oldFile = new File(oldfile);
		File newfileTo = new File(newfile);
		oldFile.renameTo(newfileTo);
	}

	/** ファイル・ディレクトリを作成 */
	public void createFile(String directory) {
		File file = new File(directory);
		file.mkdirs();
	}

	/** ファイルを作成 */
	public void createFile(String filePath, String value) {
		File data = new File(filePath);
		try {
			FileOutputStream out = new FileOutputStream(data);
			// Overwrites any existing file with value in the platform default charset; failures
			// are only printed.
			out.write(value.getBytes());
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Zipを解凍 */
	public void extractZipFile(String file, String to) {
		// Extracts into a folder named after the zip minus its extension, e.g. "/sd/a/data.zip"
		// goes to "/sd/a/data". A name without ".zip" throws here, outside the try block.
		final String saveDirectory = file.substring(0, file.lastIndexOf(".zip"));
		final File f = new File(file);
		try {
			FileInputStream fis = new FileInputStream(f);
			final ZipInputStream zis = new ZipInputStream(fis);
			final File saveDir = new File(saveDirectory);
			if (!saveDir.exists())
				saveDir.mkdirs();
			ZipEntry ze = null;
			while ((ze = zis.getNextEntry()) != null) {
				// Rejected entries are skipped silently and the rest of the archive continues.
				if (!isRelativeEntryName(ze.getName())) {
					continue;
				}
				// Entries inside folders need their parent directories created before the output
				// file can be opened.
				if (ze.getName().contains("/")) {
					final File entryFile = new File(new StringBuilder(saveDirectory).append(File.separator).append(ze.getName())
							.toString());
					final File parentDir = new File(entryFile.getParent());
					parentDir.mkdirs();
				}
				FileOutputStream out = new FileOutputStream(new File(new StringBuilder(saveDirectory)
						.append(File.separator).append(ze.getName()).toString()));
				byte[] buf = new byte[8192];
				int len = -1;
				while ((len = zis.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				out.flush();
				if (out != null) {
					out.close();
				}
			}
			zis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** InputStreamからZIPを読み込んで保存 */
	public boolean unpack(InputStream is, String saveDirectory) {
		BufferedOutputStream bufferedOutputStream = null;
		// A null stream returns false; true means every entry was read without an IOException.
		if (is != null) {

			byte[] b = new byte[8192];
			try {
				ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is, 8192));
				ZipEntry zipEntry = null;
				while ((zipEntry = zis.getNextEntry()) != null) {
					if (!isRelativeEntryName(zipEntry.getName())) {
						continue;
					}
					StringBuilder sb = new StringBuilder();
					sb.append(saveDirectory);
					// saveDirectory is joined with no separator, so it must end with one:
					// "/sd/out/" and "img/a.png" give "/sd/out/img/a.png".
					sb.append(zipEntry.getName());
					String fileName = sb.toString();
					File file = new File(fileName);
					File parent = new File(file.getParent());
					if (!parent.exists()) {
						parent.mkdirs();
					}
					// Names ending in a slash are folder entries; they become directories and have
					// no data to copy.
					if (fileName.substring(fileName.length() - 1, fileName.length()).equals("/")
							|| file.isDirectory()) {
						file.mkdirs();
						continue;
					}
					// Only non-empty existing files are deleted; FileOutputStream truncates
					// whatever remains.
					if (file.exists() && file.length() != 0) {
						file.delete();
					}
					FileOutputStream fos = new FileOutputStream(file);
					bufferedOutputStream = new BufferedOutputStream(fos, 8192);
					int read = 0;
					while ((read = zis.read(b, 0, 8192)) != -1) {
						bufferedOutputStream.write(b, 0, read);
					}
					bufferedOutputStream.flush();
					bufferedOutputStream.close();
				}
				zis.close();
				return true;
			} catch (final FileNotFoundException e) {
				e.printStackTrace();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/** Zipエントリ名が展開先の外を指していないか */
	private boolean isRelativeEntryName(String entryName) {
		if (entryName.startsWith("/") || entryName.startsWith("\\")) {
			return false;
		}
		// Splits on either slash or backslash and rejects any segment that is exactly ..: "a/../b"
		// is rejected, "a..b/c" is accepted.
		for (String part : entryName.split("[/\\\\]")) {
			if (part.equals("..")) {
				return false;
			}
		}
		return true;
	}

	/** Raw以下にあるZipを解凍 */
	public void unpackAsset(Resources res, String saveDirectory, int rid) {
		unpack(res.openRawResource(rid), saveDirectory);
	}

	/** カード以下にあるZipファイルを解凍 */
	public void unpackCard(String filePath, String saveDirectory) {
		try {
			// The source zip is deleted only after unpack reports success.
			if (unpack(new FileInputStream(filePath), saveDirectory)) {
				new File(filePath).delete();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/** 指定したディレクトリ内のファイルリストを取得 */
	public String[] getList(String directory) {
		File file = new File(directory);
		// Both list methods return null when the path is not a readable directory, as File does.
		return file.list();
	}

	/** 指定したディレクトリ内のファイルリストを取得 */
	public File[] getListFiles(String directory) {
		File file = new File(directory);
		return file.listFiles();
	}

	/** Uriから画像の実パスを取得 */
	public String getRealImagePath(Activity activity, Uri contentUri) {
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.managedQuery(contentUri, proj, null, null, null);
		// With no cursor, falls back to the URI's own path. Otherwise only the first row is used; no
		// row gives null.
		if (cursor == null) {
			res = contentUri.getPath();
		} else {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (cursor.moveToFirst()) {
				res = cursor.getString(column_index);
			}
		}
		return res;
	}

	/** 画像のパスのリストを取得 */
	public ArrayList<String> getGalleryPhotoList(Activity activity) {
		ArrayList<String> pathList = new ArrayList<String>();
		final String[] columns = { MediaStore.Images.Media.DATA };
		Cursor imagecursor = activity.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);

		while (imagecursor.moveToNext()) {
			// Collects the DATA column of every external image row, in the order the provider
			// returns them.
			int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
			pathList.add(imagecursor.getString(dataColumnIndex));
		}
		imagecursor.moveToFirst();
		imagecursor.close();

		return pathList;
	}

	/** ファイルをコピー */
	public boolean fileCopy(String originFile, String copyFile) {
		try {
			FileInputStream in = new FileInputStream(originFile);
			FileOutputStream out = new FileOutputStream(copyFile);
			byte[] bytes = new byte[8192];
			int len = -1;
			// Copies in 8192-byte chunks and overwrites copyFile; any exception returns false.
			while ((len = in.read(bytes)) != -1) {
				out.write(bytes, 0, len);
			}
			in.close();
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/** ファイルのファイル名を取得 */
	public String getFileName(String fullPath) {
		// No slash gives index 0 and so the whole string: "/sd/a/b.png" gives "b.png", and "b.png"
		// stays "b.png".
		int first = fullPath.lastIndexOf("/") + 1;
		int last = fullPath.length();
		return fullPath.substring(first, last);
	}

	/** 親ディレクトリを取得 */
	public String getParentPath(String fullPath) {
		int first = 0;
		// Keeps the trailing slash: "/sd/a/b.png" gives "/sd/a/"; a name with no slash gives an
		// empty string.
		int last = fullPath.lastIndexOf("/") + 1;
		return fullPath.substring(first, last);
	}

	/** ファイルの拡張子部分を削除 */
	public String removeExt(String filePath) {
		int first = 0;
		// Cuts at the last dot: "/sd/a/b.png" gives "/sd/a/b"; with no dot, lastIndexOf returns -1
		// and substring throws.
		int last = filePath.lastIndexOf(".");
		return filePath.substring(first, last);
	}

	/** ファイルが存在するか */
	public boolean isExists(String filePath) {
		final File file = new File(filePath);
		return file.exists();
	}

	/** ファイルの削除 */
	public boolean delete(String filePath) {
		File file = new File(filePath);
		return file.delete();
	}

	/** ファイルの削除 以下の階層すべて */
	public void deleteRecursive(String absolutePath) {
		final File file = new File(absolutePath);
		if (!file.exists()) {
			return;
		} else if (file.isFile()) {
			file.delete();
			return;
		}
		// Children are deleted depth-first before the directory, because File.delete does not
		// remove a non-empty directory.
		for (File f : file.listFiles()) {
			deleteRecursive(f.getPath());
		}
		file.delete();
	}
}
