package com.cymemex.cocos2d.nodes;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCLabel.TextAlignment;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

/**
 *==================================================<br>
 * @see FGButtonClear
 * @description : button showing a text label, background transparent unless a color is given. <br>
 *==================================================
 */
public class FGButtonLabel extends FGButtonClear {
	private CCLabel label;
	
	/**
	 * @param str
	 * @param size
	 * @param align
	 * @param fontName
	 * @param fontSize
	 * @param bgColor background color, transparent if null
	 * @param target
	 * @param selector
	 */
	public FGButtonLabel(String str, CGSize size, TextAlignment align, String fontName, float fontSize, ccColor4B bgColor,
			Object target, String selector){
		super(size, bgColor, target, selector);
		// The label is created only after super() returns, so overrides reached during
		// construction see a null label.
		label = CCLabel.makeLabel(str,size, align, fontName, fontSize);
		// A 0 by 0 size means the button and its background take the label's own size. Any other
		// size is kept as given.
		if(size.width == 0 && size.height == 0) {
			setContentSize(label.getContentSize());
			colorLayer.setContentSize(label.getContentSize());
		}
		label.setAnchorPoint(0.5f, 0.5f);
		// Centred in the final content size, which may have just been taken from the label.
		label.setPosition(getContentSize().width/2, getContentSize().height/2);
	}
	
	/**
	 * @param str
	 * @param size 
	 * @param align
	 * @param fontName
	 * @param fontSize
	 * @param target
	 * @param selector
	 */
	public FGButtonLabel(String str, CGSize size, TextAlignment align, String fontName, float fontSize,
			Object target, String selector){
		this(str, size, align, fontName,fontSize,null, target, selector);
	}
	
	/**
	 * @param str
	 * @param fontName
	 * @param fontSize
	 * @param bgColor background color, transparent if null
	 * @param target
	 * @param selector
	 */
	public FGButtonLabel(String str, String fontName, float fontSize, ccColor4B bgColor,
			Object target, String selector){
		// The zero size requests sizing to fit the text.
		this(str, CGSize.make(0, 0), TextAlignment.CENTER, fontName,fontSize, bgColor,target, selector);
	}
	
	/**
	 * @param str
	 * @param fontName
	 * @param fontSize
	 * @param target
	 * @param selector
	 */
	public FGButtonLabel(String str,String fontName, float fontSize,
			Object target, String selector){
		this(str, CGSize.make(0, 0), TextAlignment.CENTER, fontName,fontSize,null ,target, selector);
	}
	
	@Override
	public void draw(GL10 gl) {
		super.draw(gl);
		// The label is not a child, so it is drawn here, after the background, to appear on top.
		label.visit(gl);
	}
	
	@Override
	public CCTexture2D getTexture() {
		// Reports the label's texture, not the sprite's, so callers see the text.
		return label.getTexture();
	}

	public void setString(String str){
		label.setString(str);
	}
	public String getString(){
		return label.getString();
	}
	/** label may not be created yet when this is called, so it is checked for null first. */
	@Override
	public void setColor(ccColor3B color3) {
		if(label != null) {
			label.setColor(color3);
		}
	}
}
