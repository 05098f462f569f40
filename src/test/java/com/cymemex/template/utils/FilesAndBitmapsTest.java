/*
 * Exercises FileManager, FileDownloader, BitmapUtils and RecycleUtils inside a JUnit temporary
 * folder that is removed after each test. The FileManager test walks one save folder through
 * create, read, copy, rename, unzip, list and delete, so each step relies on the files earlier
 * steps made. The downloader test serves one file from a local HttpServer and checks both listener
 * outcomes. The bitmap test saves, decodes and scales a PNG, then checks that views give up their
 * bitmaps.
 */
package com.cymemex.template.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCGLSurfaceView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cymemex.alienjaya.R;
import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class FilesAndBitmapsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final List<String> results = new ArrayList<String>();

	/**
	 * Results are appended in order, so callers can compare the whole list after several
	 * downloads.
	 */
	private void download(String url, String dir) throws Exception {
		FileDownloader.FileInfo info = new FileDownloader.FileInfo();
		info.url = url;
		info.path = dir;
		info.file = "stage.txt";
		FileDownloader d = new FileDownloader(info);
		d.setListener(new FileDownloader.Listener() {
			public void onSuccess(FileDownloader.FileInfo fileInfo) {
				results.add("ok " + fileInfo.file);
			}

			public void onFail() {
				results.add("fail");
			}
		});
		int before = results.size();
		d.download();
		// Waits up to 500 rounds of 10 ms for one listener call while idling the main looper; a
		// timeout is not an error here, and the caller's assertion catches it.
		for (int i = 0; i < 500 && results.size() == before; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void fileManagerReadsWritesCopiesAndUnzips() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		CCDirector.sharedDirector().attachInView(new CCGLSurfaceView(a));
		FileManager fm = FileManager.getInstance();
		// Reads a raw resource and an asset as text.
		assertTrue(fm.getStringAtRaw(a, R.raw.character_info).contains("\"info\""));
		assertTrue(fm.getStringAtAsset("char001.plist").trim().endsWith("</plist>"));

		String dir = tmp.getRoot().getPath() + "/save/";
		// With one argument and a trailing slash a folder is made; with two arguments a file is
		// made holding that text.
		fm.createFile(dir);
		fm.createFile(dir + "a.txt", "stars");
		fm.createFile(dir + "empty.txt", "");
		assertEquals("stars", fm.getStringAtSDCard(dir + "a.txt"));
		assertEquals("", fm.getStringAtSDCard(dir + "empty.txt"));
		// A folder path reads as null, while an empty file reads as an empty string.
		assertNull(fm.getStringAtSDCard(dir));
		Uri photo = Uri.parse("content://media/external/images/media/1");
		RoboCursor noRows = new RoboCursor();
		noRows.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		noRows.setResults(new Object[0][]);
		shadowOf(a.getContentResolver()).setCursor(photo, noRows);
		// A cursor with the DATA column but no rows makes getRealImagePath return null.
		assertNull(fm.getRealImagePath(a, photo));
		// The copy is renamed to b.txt, so the listing below has b.txt and no copy.txt.
		assertTrue(fm.fileCopy(dir + "empty.txt", dir + "copy.txt"));
		fm.renameFile(dir + "copy.txt", dir + "b.txt");

		String zip = dir + "data.zip";
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String name : new String[] { "top.txt", "sub/in.txt", "../evil.txt" }) {
				zos.putNextEntry(new ZipEntry(name));
				zos.write(name.getBytes("UTF-8"));
			}
		}
		// extractZipFile writes under a folder named after the zip without its extension: data.zip
		// becomes data/.
		fm.extractZipFile(zip, dir);
		assertEquals("sub/in.txt", fm.getStringAtSDCard(dir + "data/sub/in.txt"));
		// unpackCard extracts straight into the given folder and then removes the zip.
		fm.unpackCard(zip, dir + "u/");
		assertEquals("top.txt", fm.getStringAtSDCard(dir + "u/top.txt"));
		assertEquals("sub/in.txt", fm.getStringAtSDCard(dir + "u/sub/in.txt"));
		assertFalse(fm.isExists(zip));
		String[] list = fm.getList(dir);
		Arrays.sort(list);
		// a.txt, b.txt and empty.txt came from the earlier steps, data from extractZipFile and u
		// from unpackCard; data.zip is gone.
		assertEquals("[a.txt, b.txt, data, empty.txt, u]", Arrays.toString(list));
		fm.deleteRecursive(dir);
		assertFalse(fm.isExists(dir));
	}

	@Test
	public void downloaderSavesTheFileOrReportsFailure() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Only paths under /stage.txt have a handler, so /missing.txt gets a 404 from HttpServer.
		server.createContext("/stage.txt", ex -> {
			byte[] body = "1,2,3".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			String dir = new File(tmp.getRoot(), "dl").getPath();
			download(base + "/stage.txt", dir);
			download(base + "/missing.txt", dir);
			assertEquals("[ok stage.txt, fail]", results.toString());
			// The file lands at info.path plus info.file, in a dl folder that did not exist before
			// the download.
			assertEquals("1,2,3", new String(Files.readAllBytes(new File(dir, "stage.txt").toPath()), "UTF-8"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void bitmapsAreSavedDecodedScaledAndViewsRecycled() {
		Context ctx = RuntimeEnvironment.getApplication();
		String dir = tmp.getRoot().getPath() + "/pics/";
		Bitmap src = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		// The result is the folder plus the name plus ".png", and the source bitmap is recycled,
		// so src cannot be drawn afterwards.
		String path = BitmapUtils.saveBitmapToPath(dir, src, "shot");
		assertEquals(dir + "shot.png", path);
		assertTrue(src.isRecycled());
		// With a width and a height the result is exactly 10x8, even though that differs from the
		// 40x20 aspect ratio.
		Bitmap scaled = BitmapUtils.decodeFile(path, 10, 8);
		assertEquals(10, scaled.getWidth());
		assertEquals(8, scaled.getHeight());
		// With the single number 2, the 40-pixel width comes back as 20.
		assertEquals(20, BitmapUtils.decodeFile(path, 2).getWidth());
		// Saving under a folder path that is really an existing file returns null.
		assertNull(BitmapUtils.saveBitmapToPath(path + "/", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "shot"));

		LinearLayout root = new LinearLayout(ctx);
		ImageView image = new ImageView(ctx);
		Bitmap shown = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		image.setImageDrawable(new BitmapDrawable(ctx.getResources(), shown));
		root.addView(image);
		root.addView(new ListView(ctx));
		// imageClear recycles the drawable's bitmap and removes the drawable from the view.
		BitmapUtils.imageClear(image);
		assertTrue(shown.isRecycled());
		assertNull(image.getDrawable());
		ArrayList<WeakReference<View>> list = new ArrayList<WeakReference<View>>();
		list.add(new WeakReference<View>(root));
		list.add(new WeakReference<View>(null));
		// The null reference is passed over without error, and root ends with no children.
		RecycleUtils.recursiveRecycle(list);
		assertEquals(0, root.getChildCount());
	}
}
