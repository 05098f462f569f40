// Stands in for cocos2d-android's org.cocos2d.layers.CCColorLayer: a layer of one colour and opacity; nothing is drawn.
package org.cocos2d.layers;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.protocols.CCRGBAProtocol;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

public class CCColorLayer extends CCLayer implements CCRGBAProtocol {
	private ccColor3B color;
	private int opacity;

	protected CCColorLayer(ccColor4B color, float width, float height) {
		this.color = ccColor3B.ccc3(color.r, color.g, color.b);
		this.opacity = color.a;
		setContentSize(width, height);
	}

	public static CCColorLayer node(ccColor4B color) {
		CGSize s = CCDirector.sharedDirector().winSize();
		return new CCColorLayer(color, s.width, s.height);
	}

	public static CCColorLayer node(ccColor4B color, float width, float height) {
		return new CCColorLayer(color, width, height);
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
}
