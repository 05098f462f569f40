// Stands in for cocos2d-android's org.cocos2d.layers.CCScene (engine not rebuilt; draws nothing).
package org.cocos2d.layers;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGSize;

public class CCScene extends CCNode {
	public CCScene() {
		CGSize s = CCDirector.sharedDirector().winSize();
		super.setContentSize(s.width, s.height);
		super.setAnchorPoint(0.5f, 0.5f);
		super.setRelativeAnchorPoint(false);
	}

	public static CCScene node() {
		return new CCScene();
	}
}
