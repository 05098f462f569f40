/*
 * Loads ccbi files with CCBReader once an activity is set up, hooks the animation manager's
 * endBlock to record finished sequence names, and ticks the director to play them. The last test
 * writes a small document by hand: the "ibcc" header, numbers written through u, a string table,
 * then the nodes. It checks that the reader stays in step across classes and sub-files.
 */
package com.cymemex.template.CCBReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGSize;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.cymemex.beans.BaseActivity;

@RunWith(RobolectricTestRunner.class)
public class CCBAnimationManagerTest {
	/**
	 * Holds sequence names in the order the end block reports them.
	 */
	private final ArrayList<String> ended = new ArrayList<String>();
	private final ByteArrayOutputStream doc = new ByteArrayOutputStream();

	/** Writes the reader's unsigned ints: n zero bits, then v + 1 in n + 1 bits, each byte low bit first. */
	private void u(int... values) {
		// For example, v 3 gives c 4 and n 2, so bits holds 0,0,1,0,0 from the low bit and is
		// written as the single byte 4; v 0 gives the byte 1. Each value starts on a new byte.
		for (int v : values) {
			int c = v + 1, n = 31 - Integer.numberOfLeadingZeros(c);
			long bits = 0;
			for (int i = 0; i <= n; i++)
				if ((c >> i & 1) != 0) bits |= 1L << (2 * n - i);
			for (int b = 0; b <= 2 * n; b += 8)
				doc.write((int) (bits >> b));
		}
	}

	private CCNode play(String file, String sequence, float seconds) {
		Robolectric.buildActivity(BaseActivity.class).setup();
		CCNode ccb = CCBReader.nodeGraph(file);
		// The reader stores the animation manager as the root's user data.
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
		// Plays seconds × 60 frames of 1/60 s.
		for(int i = 0; i < seconds * 60; i++) {
			CCDirector.sharedDirector().mainLoop(1 / 60f);
		}
		return ccb;
	}

	@Test
	public void prologueTimelineFadesInAndRunsToItsEndBlockOnce() {
		CCSprite sprite = (CCSprite) play("prologue.ccbi", "Default Timeline", 10).getChildren().get(0);
		// After ten seconds the sprite is fully opaque, and the end block ran just once.
		assertEquals(255, sprite.getOpacity());
		assertEquals("[Default Timeline]", ended.toString());
	}

	@Test
	public void aniTimelineChainedToItselfLoops() {
		play("main_char001_eye.ccbi", ".ani", 5);
		// Because .ani is chained to itself, it ends more than once in five seconds.
		assertTrue(ended.size() > 1);
	}

	@Test
	public void otherClassesAndSubFilesReadInStepAndNoGraphIsKept() throws Exception {
		Robolectric.buildActivity(BaseActivity.class).setup();
		// Four zero bytes give no graph.
		assertNull(CCBReader.nodeGraph(new byte[4], this, CGSize.make(800, 480)));
		String[] strings = { "CCNode", "CCControlButton", "opacity", "CCSprite", "CCBFile", "ccbFile", "prologue.ccb" };
		doc.write("ibcc".getBytes());
		// Writes 3 and then the number of strings. Each string follows as a two-byte length and
		// its bytes.
		u(3, strings.length);
		for (String s : strings) {
			doc.write(new byte[] { 0, (byte) s.length() });
			doc.write(s.getBytes());
		}
		u(0, 1); // no timelines, auto-play -1
		// Each node: class, member, timelines, properties, extra properties, then its properties
		// (type, name, platform byte, value) and children.
		u(0, 0, 0, 0, 0, 3); // the root CCNode
		u(1, 0, 0, 1, 0, 12, 2); // a CCControlButton, opacity 128
		doc.write(new byte[] { 0, (byte) 128 });
		u(1, 3, 0, 0, 0, 0, 0); // its child, a CCSprite
		u(4, 0, 0, 1, 0, 23, 5); // a CCBFile holding prologue.ccbi
		doc.write(0);
		u(6, 0);
		u(3, 0, 0, 0, 0, 0); // a last CCSprite
		// The root gets three children: the button with its sprite, the CCBFile whose loaded
		// content has a sprite first, and the last sprite.
		CCNode root = CCBReader.nodeGraph(doc.toByteArray(), this, CGSize.make(800, 480));
		assertEquals(3, root.getChildren().size());
		assertTrue(root.getChildren().get(0).getChildren().get(0) instanceof CCSprite);
		assertTrue(root.getChildren().get(1).getChildren().get(0) instanceof CCSprite);
		assertTrue(root.getChildren().get(2) instanceof CCSprite);
		// No node list stays in CCBReader after the read.
		assertTrue(CCBReader.nodes.isEmpty());
	}
}
