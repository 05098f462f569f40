// Stands in for cocos2d-android's org.cocos2d.nodes.CCTextureCache: textures sized from the asset images (bounds only).
package org.cocos2d.nodes;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.utils.ContentHelper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

/**
 * Reads only the image bounds, so each texture has a size and a name but no pixels; a missing
 * image is logged and cached as 0x0.
 */
public class CCTextureCache {
	private static final CCTextureCache sharedTextureCache = new CCTextureCache();
	private final HashMap<String, CCTexture2D> textures = new HashMap<String, CCTexture2D>();

	public static CCTextureCache sharedTextureCache() {
		return sharedTextureCache;
	}

	public synchronized CCTexture2D addImage(String path) {
		CCTexture2D tex = textures.get(path);
		if (tex == null) {
			BitmapFactory.Options o = decodeBounds(path);
			tex = new CCTexture2D(o.outWidth, o.outHeight, path);
			textures.put(path, tex);
		}
		return tex;
	}

	/** The image scaled to w x h, kept under path(w,h); a missing image still gives 0x0. */
	public synchronized CCTexture2D addImage(String path, int w, int h) {
		String key = path + "(" + w + "," + h + ")";
		CCTexture2D tex = textures.get(key);
		if (tex == null) {
			boolean found = decodeBounds(path).outWidth > 0;
			tex = new CCTexture2D(found ? w : 0, found ? h : 0, key);
			textures.put(key, tex);
		}
		return tex;
	}

	/** The bitmap scaled to w x h, kept under key(w,h). */
	public synchronized CCTexture2D addImage(Bitmap bmp, String key, int w, int h) {
		// The bitmap is never read; only w, h and key are kept.
		CCTexture2D tex = new CCTexture2D(w, h, key);
		textures.put(key + "(" + w + "," + h + ")", tex);
		return tex;
	}

	public synchronized WeakReference<CCTexture2D> getTextureRef(String key) {
		CCTexture2D tex = textures.get(key);
		return tex == null ? null : new WeakReference<CCTexture2D>(tex);
	}

	private static BitmapFactory.Options decodeBounds(String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		try {
			InputStream in = ContentHelper.sharedHelper().openInputStream(path);
			try {
				BitmapFactory.decodeStream(in, null, o);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			o.outWidth = -1;
		}
		if (o.outWidth <= 0 || o.outHeight <= 0) {
			Log.e("CCTextureCache", "cannot load image " + path);
			o.outWidth = 0;
			o.outHeight = 0;
		}
		return o;
	}
}
