package com.cymemex.template.CCBReader;

/**
 * This class describes a keyframe in an animation
 */
public class CCBKeyframe {
	/**
	 * Keyframe position within the sequence, in the same time units as CCBSequence.duration.
	 */
	public float time;
	public Object value;
	public int easingType;
	public float easingOpt;

}
