/*
 * Wraps one MediaPlayer created from a resource and tracks a playing flag. play sets the flag,
 * while completion, reset and release clear it. play starts only when the flag is clear, so
 * repeated calls don't restart a sound that is still running.
 */
package com.cymemex.template.audio;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

public class AudioClip {

	private MediaPlayer player;

	private boolean isPlaying = false;

	public AudioClip(Context ctx, int resID) {
		try {
			player = MediaPlayer.create(ctx, resID);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					isPlaying = false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public AudioClip(Context ctx, int resID, boolean isLooping) {
		try {
			player = MediaPlayer.create(ctx, resID);
			// With looping on, completion does not fire, so isPlaying stays true until reset or
			// release.
			player.setLooping(isLooping);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					isPlaying = false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when it actually started playback.
	 */
	public boolean play() {
		boolean result = false;
		if (player != null && !isPlaying) {
			isPlaying = true;
			player.start();
			result = true;
		}
		return result;
	}

	public void play(int vol) {
		if (player != null && !isPlaying) {
			isPlaying = true;
			// Volume goes through log10: 10 gives 1.0 and 1 gives 0.0.
			player.setVolume((float) Math.log10(vol), (float) Math.log10(vol));
			player.start();
		}
	}

	public void reset() {
		if (player != null) {
			isPlaying = false;
			player.stop();
			// A stopped player must be prepared again before the next start.
			try {
				player.prepare();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void release() {
		if (player != null) {
			isPlaying = false;
			player.stop();
			player.release();
		}
	}

	public void setVolume(int vol) {
		if (player != null) {
			player.setVolume((float) Math.log10(vol), (float) Math.log10(vol));

		}
	}

	public boolean isPlaying() {
		return isPlaying;
	}
}
