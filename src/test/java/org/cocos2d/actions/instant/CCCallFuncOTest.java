/*
 * Runs a sequence on a node under the shared director: a 0.1 s delay, then a CCCallFuncO that
 * names the method take on this test object and passes it the string "beaker". Ticks of the
 * director's main loop then check that the callback receives the object only once the delay has
 * run out.
 */
package org.cocos2d.actions.instant;

import static org.junit.Assert.assertEquals;

import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CCCallFuncOTest {
	public Object got;

	/**
	 * Public, with one Object parameter, to match the callback name and the object given to
	 * CCCallFuncO.action.
	 */
	public void take(Object sender) {
		got = sender;
	}

	@Test
	public void sequencePassesItsObjectToTheNamedCallback() {
		CCDirector.sharedDirector().end();
		CCScene scene = CCScene.node();
		CCNode node = CCNode.node();
		scene.addChild(node);
		CCDirector.sharedDirector().runWithScene(scene);
		node.runAction(CCSequence.actions(CCDelayTime.action(0.1f), CCCallFuncO.action(this, "take", "beaker")));
		CCDirector.sharedDirector().mainLoop(0.05f);
		// 0.05 s is still inside the 0.1 s delay, so the callback must not have run yet.
		assertEquals(null, got);
		// The total of 0.15 s passes the delay, so the sequence goes on to the call and got
		// becomes "beaker".
		CCDirector.sharedDirector().mainLoop(0.1f);
		assertEquals("beaker", got);
	}
}
