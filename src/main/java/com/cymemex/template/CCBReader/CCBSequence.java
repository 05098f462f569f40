package com.cymemex.template.CCBReader;

/**
 * This class describes a sequence in an animation
 */

public class CCBSequence {
	/**
	 * Default speed 1 plays the sequence at its recorded duration.
	 */
	public int sequenceId;
	public String name;
	public float duration;
	public float speed = 1;
	public int chainedSequenceId;
}
