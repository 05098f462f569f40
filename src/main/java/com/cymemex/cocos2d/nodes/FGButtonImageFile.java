package com.cymemex.cocos2d.nodes;

import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;

public class FGButtonImageFile extends FGButton {

	private boolean isSpriteFrame;
	private String normalFile;
	private String selectedFile;

	/**
	 * @param normalFile
	 *            image for normal
	 * @param selectedFile
	 *            image for when the finger touch here , this can be null
	 * @param target
	 *            method in which class
	 * @param selector
	 *            method's name
	 * @param isSpriteFrame
	 *            whether the file names are frames in the sprite frame cache
	 */
	public FGButtonImageFile(String normalFile, String selectedFile,
			Object target, String selector, boolean isSpriteFrame) {
		this.normalFile = normalFile;
		this.selectedFile = selectedFile;
		this.target = target;
		this.selector = selector;
		this.isSpriteFrame = isSpriteFrame;
		// setImageFile reads isSpriteFrame, so that field must be assigned before this call.
		setImageFile(normalFile);
	}

	public FGButtonImageFile(String normalFile, String selectedFile,
			Object target, String selector) {
		this(normalFile, selectedFile, target, selector, false);
	}
	
	@Override
	protected void ccTouchBeganDoSomething() {
		if(selectedFile != null) {
			setImageFile(selectedFile);
		}
	}
	@Override
	protected void ccTouchEndDoSomething() {
		// A null normal file leaves the pressed image showing after release.
		if(normalFile != null) {
			setImageFile(normalFile);
		}
	}

	//-----------------------------------------------------------------get&set
	public String getNormalFile() {
		return normalFile;
	}

	/**
	 * Takes effect at the next touch; the image shown now is not changed.
	 */
	public void setNormalFile(String normalFile) {
		this.normalFile = normalFile;
	}

	public String getSelectedFile() {
		return selectedFile;
	}

	public void setSelectedFile(String selectedFile) {
		this.selectedFile = selectedFile;
	}

	@Override
	public void setImageFile(String file) {
		// In sprite-frame mode the name must already be in the shared frame cache.
		if (isSpriteFrame) {
			CCSpriteFrame f = CCSpriteFrameCache.sharedSpriteFrameCache()
					.getSpriteFrame(file);
			setTexture(f.getTexture());
			setTextureRect(f.getRect());
		} else {
			// Loading goes through the shared texture cache, so switching back and forth reuses
			// the texture already loaded.
			CCTexture2D tex = CCTextureCache.sharedTextureCache().addImage(file);
			setTexture(tex, true);
		}
	}
	
	/**
	 * Bypasses both file fields; the next touch restores images from those names.
	 */
	public void setImageTexture(CCTexture2D tex){
		setTexture(tex);
	}

}
