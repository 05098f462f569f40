/*
 * Process-wide singleton that plays named sounds by mapping each name to a resource id through
 * resMap and caching one AudioClip per name. initContext and setResource must be called before the
 * first play. Effects and background music have separate mute flags, and these only block new
 * plays, not sounds already running.
 */
package com.cymemex.template.audio;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AudioClipManager {

	private static AudioClipManager instance;

	private volatile HashMap<String, AudioClip> clipCache = new HashMap<String, AudioClip>();

	private AudioClip clip;

	private boolean isEffectMute;

	private boolean isBackgroundMute;

	protected Context context;

	private Map<String, Integer> resMap;

	public static AudioClipManager getInstance() {
		if (instance == null) {
			instance = new AudioClipManager();
		}
		return instance;
	}

	private AudioClipManager() {

	}

	public void initContext(Context context) {
		this.context = context;
	}

	public void setResource(Map<String, Integer> resMap) {
		this.resMap = resMap;
	}

	public void setMute(boolean mute) {
		isEffectMute = mute;
		isBackgroundMute = mute;
	}

	public void setEffectMute(boolean isEffectMute) {
		this.isEffectMute = isEffectMute;
	}

	public void setBackgroundMute(boolean isBackgroundMute) {
		this.isBackgroundMute = isBackgroundMute;
	}

	synchronized public void playEffect(String file) {
		if (!isEffectMute) {
			// Effects and background share one cache, so a name first played as background keeps
			// looping when played as an effect.
			clip = clipCache.get(file);
			if (clip == null) {
				clip = new AudioClip(context, resMap.get(file));
				clipCache.put(file, clip);
			}
			clip.play();
		}
	}

	synchronized public void playBackground(String file) {
		if (!isBackgroundMute) {
			clip = clipCache.get(file);
			if (clip == null) {
				clip = new AudioClip(context, resMap.get(file), true);
				clipCache.put(file, clip);
			}
			clip.play();

		}
	}

	/**
	 * Releases and evicts the clip, so the next play of that name builds a fresh one.
	 */
	synchronized public void stopSound(String file) {
		if (clipCache.containsKey(file)) {
			AudioClip clip = clipCache.get(file);
			clip.release();
			clipCache.remove(file);
		}
	}

}
