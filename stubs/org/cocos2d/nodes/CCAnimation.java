// Stands in for cocos2d-android's org.cocos2d.nodes.CCAnimation: a named list of frames with a delay per frame.
package org.cocos2d.nodes;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class CCAnimation {
	private final String name;
	private final float delay;
	private final ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();

	protected CCAnimation(String name, float delay) {
		this.name = name;
		this.delay = delay;
	}

	public static CCAnimation animation(String name, float delay) {
		return new CCAnimation(name, delay);
	}

	public void addFrame(CCSpriteFrame frame) {
		frames.add(frame);
	}

	/** A frame of the whole image. */
	public void addFrame(String file) {
		CCTexture2D tex = CCTextureCache.sharedTextureCache().addImage(file);
		frames.add(CCSpriteFrame.frame(tex, CGRect.make(0, 0, tex.getWidth(), tex.getHeight()), CGPoint.zero()));
	}

	public List<CCSpriteFrame> frames() {
		return frames;
	}

	public String getName() {
		return name;
	}

	public float getDelay() {
		return delay;
	}
}
