/*
 * A button that shows the selected texture while a touch that began on it is active, and the
 * normal texture when that touch ends or is cancelled. A null texture for either state leaves the
 * current texture in place for that change.
 */
package com.cymemex.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;

public class FGButtonImageTexture extends FGButton{

	private CCTexture2D normalTexture;
	private CCTexture2D selectedTexture;
	
	public FGButtonImageTexture(CCTexture2D normalTexture ,CCTexture2D selectedTexture, Object target, String selector){

		this.normalTexture = normalTexture;
		this.selectedTexture = selectedTexture;
		this.target = target;
		this.selector = selector;
		// The normal texture is set at once, so the sprite has a texture before any touch.
		setImageTexture(normalTexture);
	}
	
	
	
	@Override
	protected void ccTouchBeganDoSomething() {
		// FGButton calls this only for a touch that began inside an enabled button whose ancestors
		// are all visible.
		if(selectedTexture != null) {
			setImageTexture(selectedTexture);
		}
	}
	@Override
	protected void ccTouchEndDoSomething() {
		if(normalTexture != null) {
			setImageTexture(normalTexture);
		}
	}
	
	
	
	//-----------------------------------------------------------------get&set
	
	public CCTexture2D getNormalTexture() {
		return normalTexture;
	}



	public void setNormalTexture(CCTexture2D normalTexture) {
		// The new texture only shows after the next touch ends.
		this.normalTexture = normalTexture;
	}



	public CCTexture2D getSelectedTexture() {
		return selectedTexture;
	}



	public void setSelectedTexture(CCTexture2D selectedTexture) {
		this.selectedTexture = selectedTexture;
	}



	public void setImageTexture(CCTexture2D tex) {
		setTexture(tex,true);
	}

}
