/*
 * A button with no image whose background is a CCColorLayer the size of the button, with
 * FGButton's touch handling unchanged. The constructors store the target and selector that
 * FGButton's onEnter turns into an invoker. A null color gives a fully transparent black
 * background.
 */
package com.cymemex.cocos2d.nodes;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

/**
 *==================================================<br>
 * @description : Button without image as background.<br>
 *==================================================
 */
public class FGButtonClear extends FGButton {

	protected CCColorLayer colorLayer;
	
	public FGButtonClear(CGSize size, ccColor4B color, Object target, String selector){
		super();
		setContentSize(size);
		this.target = target;
		this.selector = selector;
		// The color layer is never added as a child; it is drawn from draw, inside the button's
		// own transform.
		colorLayer = CCColorLayer.node(color==null ? ccColor4B.ccc4(0, 0, 0, 0) : color,
				size.width, size.height);
	}
	
	public FGButtonClear(CGSize size, Object target, String selector){
		this(size, null, target, selector);
	}
	
	public FGButtonClear(CGSize size, ccColor4B color){
		this(size,color, null, null);
	}
	
	public FGButtonClear(CGSize size){
		this(size, null, null, null);
	}
	
	@Override
	public void draw(GL10 gl) {
		// The background is drawn first, so the sprite appears over the color.
		colorLayer.draw(gl);
		super.draw(gl);
	}
	
	//-----------------------------------------------------------------setters getters
	/**
	 * set background color if you don't like transparent
	 * @param color background color
	 */
	public void setBackgroundColor(ccColor3B color){
		colorLayer.setColor(color);
	}
	public ccColor3B getBackgroundColor(){
		return colorLayer.getColor();
	}
	
}
