// Stands in for cocos2d-android's org.cocos2d.nodes.CCSpriteFrameCache: frames read from cocos2d sprite-sheet plists in the assets.
package org.cocos2d.nodes;

import java.util.HashMap;
import java.util.Map;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.utils.PlistParser;

import android.util.Log;

/**
 * Parses sprite-sheet plists into named frames under one lock, each frame using a texture sized
 * from its image. Only each entry's rect and source size are read; other keys such as offset are
 * ignored, unlike the engine's cache.
 */
public class CCSpriteFrameCache {
	private static final CCSpriteFrameCache sharedSpriteFrameCache = new CCSpriteFrameCache();
	private final HashMap<String, CCSpriteFrame> spriteFrames = new HashMap<String, CCSpriteFrame>();

	public static CCSpriteFrameCache sharedSpriteFrameCache() {
		return sharedSpriteFrameCache;
	}

	/**
	 * Reads the frames dict (format 1/2: frame, sourceSize) of the plist. The texture is
	 * metadata/textureFileName beside the plist, or the plist's own name with .png.
	 */
	@SuppressWarnings("unchecked")
	public synchronized void addSpriteFrames(String plist) {
		HashMap<String, Object> dict = PlistParser.parse(plist);
		if (dict == null)
			return;
		HashMap<String, Object> metadata = (HashMap<String, Object>) dict.get("metadata");
		String texturePath = plist.substring(0, plist.lastIndexOf('.')) + ".png";
		if (metadata != null && metadata.get("textureFileName") != null)
			texturePath = plist.substring(0, plist.lastIndexOf('/') + 1) + metadata.get("textureFileName");
		CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(texturePath);
		HashMap<String, Object> frames = (HashMap<String, Object>) dict.get("frames");
		for (Map.Entry<String, Object> e : frames.entrySet()) {
			HashMap<String, Object> f = (HashMap<String, Object>) e.getValue();
			float[] r = numbers(f.get("frame"));
			float[] s = numbers(f.get("sourceSize"));
			spriteFrames.put(e.getKey(), new CCSpriteFrame(texture, CGRect.make(r[0], r[1], r[2], r[3]), CGSize.make(s[0], s[1])));
		}
	}

	/** The frame, or null when none has that name. */
	public synchronized CCSpriteFrame getSpriteFrame(String name) {
		return spriteFrames.get(name);
	}

	public synchronized CCSpriteFrame spriteFrameByName(String name) {
		CCSpriteFrame frame = spriteFrames.get(name);
		if (frame == null)
			Log.e("CCSpriteFrameCache", "sprite frame not found: " + name);
		return frame;
	}

	public synchronized void removeSpriteFrame(String name) {
		spriteFrames.remove(name);
	}

	/** "{{x,y},{w,h}}" or "{w,h}" as numbers. */
	private static float[] numbers(Object value) {
		String[] parts = value.toString().replaceAll("[{}\\s]", "").split(",");
		float[] n = new float[parts.length];
		for (int i = 0; i < parts.length; i++)
			n[i] = Float.parseFloat(parts[i]);
		return n;
	}
}
