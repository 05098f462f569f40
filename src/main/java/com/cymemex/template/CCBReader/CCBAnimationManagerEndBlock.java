/*
 * Callback that receives the root node and the name of the sequence that has just ended.
 */
package com.cymemex.template.CCBReader;

import org.cocos2d.nodes.CCNode;

/**
 * Called by CCBAnimationManager when a timeline has run to its end.
 */
public interface CCBAnimationManagerEndBlock {
	void run(CCNode rootNode, String runningSequenceName);
}
