// Stands in for cocos2d-android's org.cocos2d.opengl.CCRenderTexture: a node holding a sprite of the target size; begin, end and clear draw nothing.
package org.cocos2d.opengl;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

/**
 * Capture calls do nothing, so the child sprite stays blank.
 */
public class CCRenderTexture extends CCNode {
	protected CCRenderTexture(int width, int height) {
		addChild(new CCSprite(new CCTexture2D(width, height)));
	}

	public void begin() {
	}

	public void end() {
	}

	public void clear(float r, float g, float b, float a) {
	}
}
