/*
 * Helpers for decoding, scaling, saving and releasing Android bitmaps, including those held by an
 * ImageView's image and background drawables. Failing decodes and saves print the exception and
 * return null rather than throw. Several helpers recycle a bitmap as a side effect, so callers
 * must stop using it after the call.
 */
package com.cymemex.template.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils {
	/** 画像をデコード */
	public static Bitmap decodeFile(String filepath, int width, int height) {
		Bitmap bmp = null;
		try {
			// Decodes at full size first, then scales to exactly width by height, ignoring aspect
			// ratio, and recycles the full-size copy.
			Bitmap b = BitmapFactory.decodeFile(filepath);
			bmp = scaleBitmap(b, width, height);
			recycle(b);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bmp;
	}
	
	/** 画像をデコード */
	public static Bitmap decodeFile(String filepath, int inSampleSize) {
		Bitmap bmp = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// Android decodes only every nth pixel in each direction; a value of 4 gives a quarter
			// of the width and height.
			opt.inSampleSize = inSampleSize;
			bmp = BitmapFactory.decodeFile(filepath,opt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bmp;
	}

	/** スケーリング */
	public static Bitmap scaleBitmap(Bitmap src, int newWidth, int newHeight) {
		return Bitmap.createScaledBitmap(src, newWidth, newHeight, true);
	}

	/** リサイクル */
	public static void recycle(Bitmap b) {
		if (b != null) {
			b.recycle();
		}
	}

	/** リサイクル */
	public static void recycle(ImageView target) {
		if (target != null) {
			Bitmap b = getBitmap(target);
			recycle(b);
		}
	}

	/** イメージビューからBitmapを取り出す */
	public static Bitmap getBitmap(ImageView target) {
		Bitmap ret = null;
		if (target.getDrawable() != null) {
			// Throws ClassCastException if the drawable is not a BitmapDrawable.
			ret = ((BitmapDrawable) target.getDrawable()).getBitmap();
		}
		return ret;
	}

	/** ビットマップを画像に保存 _tmp **/
	public static String saveBitmapToPath(String filePath, Bitmap bitmap) {
		// Names the file tmp_ followed by the current time in milliseconds, so two saves in the
		// same millisecond share a name.
		String tmpName = "tmp_" + String.valueOf(System.currentTimeMillis());
		return saveBitmapToPath(filePath, bitmap, tmpName);
	}
	
	/** ビットマップを画像に保存 ファイル名指定 **/
	public static String saveBitmapToPath(String filePath, Bitmap bitmap, String fileName) {
		if (bitmap == null)
			return null;
		File dir = new File(filePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		StringBuilder str = null;
		try {
			str = new StringBuilder();
			// filePath is joined to the name with no separator, so it must end with one:
			// "/sd/img/" and "a" give "/sd/img/a.png".
			str.append(filePath).append(fileName).append(".png");
			FileOutputStream fos = new FileOutputStream(str.toString());
			if (fos != null) {
				try {
					if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
						str = null;
					}
				} finally {
					fos.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			str = null;
		}
		// The bitmap is recycled whether or not the save succeeded.
		BitmapUtils.recycle(bitmap);
		// A save that failed gives null, as a null bitmap does.
		return str != null ? str.toString() : null;
	}

	/** すべてクリア */
	public static void imageClear(ImageView imageview) {
		// A view with a background but no image drawable is left untouched.
		if (imageview == null || imageview.getDrawable() == null) {
			return;
		}
		// Callbacks are detached and bitmaps recycled while the drawables are still attached,
		// since recycling reads them from the view; only then are they cleared.
		setCallBackNull(imageview);
		recycleImg(imageview);
		recycleBg(imageview);
		imageview.destroyDrawingCache();
		imageview.setImageDrawable(null);
		imageview.getResources().flushLayoutCache();
		if (imageview.getBackground() != null) {
			imageview.setBackgroundDrawable(null);
		}
	}

	/** コールバックをnullに */
	public static void setCallBackNull(ImageView imageview) {
		if (imageview == null) {
			return;
		}
		if (imageview.getDrawable() != null) {
			imageview.getDrawable().setCallback(null);
		}
		if (imageview.getBackground() != null) {
			imageview.getBackground().setCallback(null);
		}
	}

	/** リサイクルイメージ */
	public static void recycleImg(ImageView imageview) {
		if (imageview == null)
			return;
		if (imageview.getDrawable() == null)
			return;
		Bitmap b = BitmapUtils.getBitmap(imageview);
		BitmapUtils.recycle(b);
	}

	/** 背景画像をリサイクル */
	public static void recycleBg(ImageView imageview) {
		if (imageview == null || imageview.getBackground() == null) {
			return;
		}
		Bitmap b = getBitmapBg(imageview);
		BitmapUtils.recycle(b);
	}

	/** イメージビューの背景からBitmapを取り出す */
	public static Bitmap getBitmapBg(ImageView target) {
		Bitmap ret = null;
		if (target.getBackground() != null) {
			ret = ((BitmapDrawable) target.getBackground()).getBitmap();
		}
		return ret;
	}
}
