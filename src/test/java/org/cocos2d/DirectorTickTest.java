package org.cocos2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;

/** The director's main-looper tick drives actions, schedules and scene changes. */
@RunWith(RobolectricTestRunner.class)
public class DirectorTickTest {
	static final List<String> log = new ArrayList<String>();

	public static class Probe extends CCScene {
		final String name;
		int calls;

		Probe(String name) {
			this.name = name;
		}

		public void done() {
			log.add(name + " done");
		}

		public void tick(float dt) {
			calls++;
		}

		@Override
		public void onEnter() {
			super.onEnter();
			log.add(name + " enter");
		}

		@Override
		public void onExit() {
			log.add(name + " exit");
			super.onExit();
		}
	}

	/** n ticks of 1/60 s, each posted 16 ms after the one before. */
	private static void ticks(int n) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16L * n));
	}

	@After
	public void end() {
		CCDirector.sharedDirector().end();
		log.clear();
	}

	@Test
	public void callFuncInSequenceFiresOnlyAfterTheDelay() {
		Probe scene = new Probe("a");
		CCNode child = new CCNode();
		scene.addChild(child);
		CCDirector.sharedDirector().runWithScene(scene);
		child.runAction(CCSequence.actions(CCDelayTime.action_3(0.5f), CCCallFunc.action(scene, "done")));
		ticks(29);
		assertEquals(Arrays.asList("a enter"), log);
		ticks(3);
		assertEquals(Arrays.asList("a enter", "a done"), log);
	}

	@Test
	public void unscheduledSelectorStops() {
		Probe scene = new Probe("a");
		CCDirector.sharedDirector().runWithScene(scene);
		scene.schedule("tick", 0.1f);
		ticks(31);
		assertEquals(5, scene.calls);
		scene.unschedule("tick");
		ticks(30);
		assertEquals(5, scene.calls);
	}

	@Test
	public void replaceSceneExitsTheOldBeforeEnteringTheNew() {
		Probe a = new Probe("a"), b = new Probe("b");
		CCDirector.sharedDirector().runWithScene(a);
		CCDirector.sharedDirector().replaceScene(b);
		ticks(1);
		assertEquals(Arrays.asList("a enter", "a exit", "b enter"), log);
		assertSame(b, CCDirector.sharedDirector().getRunningScene());
	}
}
