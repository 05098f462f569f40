// Stands in for cocos2d-android's org.cocos2d.nodes.CCSprite: a node showing a rect of a texture; nothing is drawn.
package org.cocos2d.nodes;

import java.util.HashMap;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.protocols.CCRGBAProtocol;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccBlendFunc;
import org.cocos2d.types.ccColor3B;

/**
 * Keeps texture, rect, frame, colour, opacity and named animations as plain state; content size
 * follows the rect or the frame's untrimmed size, while flips and the blend function are only
 * stored and change nothing on screen.
 */
public class CCSprite extends CCNode implements CCRGBAProtocol {
	private CCTexture2D texture;
	private CGRect rect = CGRect.make(0, 0, 0, 0);
	/** The frame last set with setDisplayFrame; null once the texture or rect changes. */
	private CCSpriteFrame displayFrame;
	private boolean flipX;
	private boolean flipY;
	private ccBlendFunc blendFunc;
	private ccColor3B color = ccColor3B.ccc3(255, 255, 255);
	private int opacity = 255;
	private final HashMap<String, CCAnimation> animations = new HashMap<String, CCAnimation>();

	public CCSprite() {
		setAnchorPoint(0.5f, 0.5f);
	}

	public CCSprite(String file) {
		this(CCTextureCache.sharedTextureCache().addImage(file));
	}

	public CCSprite(CCTexture2D texture) {
		this(texture, CGRect.make(0, 0, texture.getWidth(), texture.getHeight()));
	}

	public CCSprite(CCTexture2D texture, CGRect rect) {
		this();
		this.texture = texture;
		changeRect(rect);
	}

	public CCSprite(CCSpriteSheet sheet, CGRect rect) {
		this(sheet.getTexture(), rect);
	}

	public CCSprite(CCSpriteFrame frame) {
		this();
		changeFrame(frame);
	}

	public CCTexture2D getTexture() {
		return texture;
	}

	public void setTexture(CCTexture2D texture) {
		this.texture = texture;
		displayFrame = null;
	}

	/** With resize the rect and content size become the whole texture. */
	public void setTexture(CCTexture2D texture, boolean resize) {
		setTexture(texture);
		if (resize)
			changeRect(CGRect.make(0, 0, texture.getWidth(), texture.getHeight()));
	}

	public void setTexture(String file, boolean resize) {
		setTexture(CCTextureCache.sharedTextureCache().addImage(file), resize);
	}

	public void setTextureRect(CGRect rect) {
		changeRect(rect);
	}

	public void setDisplayFrame(CCSpriteFrame frame) {
		changeFrame(frame);
	}

	public CCSpriteFrame displayedFrame() {
		return displayFrame != null ? displayFrame : CCSpriteFrame.frame(texture, rect, CGPoint.zero());
	}

	public void addAnimation(CCAnimation animation) {
		animations.put(animation.getName(), animation);
	}

	public CCAnimation animationByName(String name) {
		return animations.get(name);
	}

	public void setFlipX(boolean flipX) {
		this.flipX = flipX;
	}

	public void setFlipY(boolean flipY) {
		this.flipY = flipY;
	}

	public void setBlendFunc(ccBlendFunc blendFunc) {
		this.blendFunc = blendFunc;
	}

	public ccColor3B getColor() {
		return new ccColor3B(color);
	}

	public void setColor(ccColor3B color) {
		this.color = new ccColor3B(color);
	}

	public int getOpacity() {
		return opacity;
	}

	public void setOpacity(int opacity) {
		this.opacity = opacity;
	}

	private void changeRect(CGRect rect) {
		this.rect = rect.copy();
		displayFrame = null;
		setContentSize(rect.size.width, rect.size.height);
	}

	private void changeFrame(CCSpriteFrame frame) {
		texture = frame.getTexture();
		rect = frame.getRect();
		displayFrame = frame;
		setContentSize(frame.getOriginalSize().width, frame.getOriginalSize().height);
	}
}
