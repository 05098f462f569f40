/*
 * Drives the AudioClipManager singleton through Robolectric's ShadowMediaPlayer and captures every
 * MediaPlayer it creates, in creation order. The test then checks that an effect plays once while
 * background music loops, that replaying a finished effect reuses its player, that stopping music
 * ends its player, and that mute stops any new player being made. The singleton keeps its context,
 * resource map and mute flag between calls, so initContext and setResource come before any play
 * call.
 */
package com.cymemex.template.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import android.media.MediaPlayer;
import android.os.Looper;

import com.cymemex.alienjaya.R;

@RunWith(RobolectricTestRunner.class)
public class AudioClipManagerTest {
	@Test
	public void playsEffectsAndLoopingMusicHonoursMuteAndStops() {
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every data source reports a 100 ms duration, so idling the main looper for 200 ms below
		// is long enough for the effect to finish.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new MediaInfo(100, 0));
		// Players are collected in creation order, so index 0 is the effect player and index 1 is
		// the music player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		Map<String, Integer> res = new HashMap<String, Integer>();
		res.put("fxA", R.raw.snd0001);
		res.put("bgA", R.raw.snd1001);
		res.put("fxB", R.raw.snd0002);
		AudioClipManager am = AudioClipManager.getInstance();
		am.initContext(RuntimeEnvironment.getApplication());
		am.setResource(res);
		am.setMute(false);

		am.playEffect("fxA");
		am.playBackground("bgA");
		assertEquals(2, players.size());
		MediaPlayer fx = players.get(0), bg = players.get(1);
		assertEquals(State.STARTED, shadowOf(fx).getState());
		assertFalse(fx.isLooping());
		assertTrue(bg.isLooping());
		assertEquals(State.STARTED, shadowOf(bg).getState());

		// 200 ms is twice the 100 ms clip, so the non-looping effect completes while the looping
		// music stays STARTED.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(State.PLAYBACK_COMPLETED, shadowOf(fx).getState());
		// A replay restarts the first player instead of creating a third one; the count of two at
		// the end depends on this.
		am.playEffect("fxA");
		assertEquals(State.STARTED, shadowOf(fx).getState());
		assertEquals(State.STARTED, shadowOf(bg).getState());

		am.stopSound("bgA");
		assertEquals(State.END, shadowOf(bg).getState());
		am.setMute(true);
		am.playEffect("fxB");
		am.playBackground("bgA");
		// Still two players: with mute on, neither fxB nor bgA created a player.
		assertEquals(2, players.size());
	}
}
