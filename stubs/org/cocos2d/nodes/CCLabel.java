// Stands in for cocos2d-android's org.cocos2d.nodes.CCLabel: a sprite sized by measuring its text with android.graphics.Paint.
package org.cocos2d.nodes;

import java.util.HashMap;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGSize;

import android.graphics.Paint;
import android.graphics.Typeface;

public class CCLabel extends CCSprite {
	public enum TextAlignment {
		LEFT, CENTER, LEFT_CENTER
	}

	private static final HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();
	private final CGSize dimensions;
	private final String fontName;
	private final float fontSize;
	private String string;

	public static CCLabel makeLabel(String string, String fontName, float fontSize) {
		return new CCLabel(string, CGSize.zero(), TextAlignment.CENTER, fontName, fontSize);
	}

	public static CCLabel makeLabel(String string, CGSize dimensions, TextAlignment alignment, String fontName, float fontSize) {
		return new CCLabel(string, dimensions, alignment, fontName, fontSize);
	}

	/** Zero dimensions fit the label to its text; the alignment only places the text when drawn. */
	protected CCLabel(String string, CGSize dimensions, TextAlignment alignment, String fontName, float fontSize) {
		this.dimensions = dimensions.copy();
		this.fontName = fontName;
		this.fontSize = fontSize;
		changeString(string);
	}

	public String getString() {
		return string;
	}

	public void setString(String string) {
		changeString(string);
	}

	private void changeString(String string) {
		this.string = string;
		float w = dimensions.width;
		float h = dimensions.height;
		if (w == 0 && h == 0) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTypeface(typeface(fontName));
			paint.setTextSize(fontSize);
			Paint.FontMetrics fm = paint.getFontMetrics();
			String[] lines = string.split("\n", -1);
			for (String line : lines)
				w = Math.max(w, (float) Math.ceil(paint.measureText(line)));
			h = (float) Math.ceil((fm.descent - fm.ascent) * lines.length);
		}
		// Only a blank texture of the measured size; the engine renders the text into the label's
		// texture.
		setTexture(new CCTexture2D(w, h), true);
	}

	/** A font file from the assets, else a typeface of that name. */
	private static Typeface typeface(String name) {
		synchronized (typefaces) {
			Typeface tf = typefaces.get(name);
			if (tf == null) {
				try {
					tf = Typeface.createFromAsset(CCDirector.sharedDirector().getActivity().getAssets(), name);
				} catch (RuntimeException e) {
					tf = Typeface.create(name, Typeface.NORMAL);
				}
				typefaces.put(name, tf);
			}
			return tf;
		}
	}
}
