package com.cymemex.template.CCBReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.cymemex.beans.BaseActivity;

@RunWith(RobolectricTestRunner.class)
public class CCBAnimationManagerTest {
	private final ArrayList<String> ended = new ArrayList<String>();

	private CCNode play(String file, String sequence, float seconds) {
		Robolectric.buildActivity(BaseActivity.class).setup();
		CCNode ccb = CCBReader.nodeGraph(file);
		CCBAnimationManager manager = (CCBAnimationManager) ccb.getUserData();
		manager.endBlock = new CCBAnimationManagerEndBlock() {
			@Override
			public void run(CCNode rootNode, String name) {
				ended.add(name);
			}
		};
		CCScene scene = CCScene.node();
		scene.addChild(ccb);
		CCDirector.sharedDirector().runWithScene(scene);
		manager.runAnimationsForSequenceNamed(sequence);
		for(int i = 0; i < seconds * 60; i++) {
			CCDirector.sharedDirector().mainLoop(1 / 60f);
		}
		return ccb;
	}

	@Test
	public void prologueTimelineFadesInAndRunsToItsEndBlockOnce() {
		CCSprite sprite = (CCSprite) play("prologue.ccbi", "Default Timeline", 10).getChildren().get(0);
		assertEquals(255, sprite.getOpacity());
		assertEquals("[Default Timeline]", ended.toString());
	}

	@Test
	public void aniTimelineChainedToItselfLoops() {
		play("main_char001_eye.ccbi", ".ani", 5);
		assertTrue(ended.size() > 1);
	}
}
