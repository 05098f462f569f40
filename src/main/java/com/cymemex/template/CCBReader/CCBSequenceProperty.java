/*
 * Holds one animated property of a sequence: its name, types, keyframe list and a cached built
 * action.
 */
package com.cymemex.template.CCBReader;

import java.util.ArrayList;

import org.cocos2d.actions.interval.CCSequence;

public class CCBSequenceProperty {
	public int type;
	public String name;
	public int propType;
	public ArrayList<CCBKeyframe> keyframes;
	public CCSequence cachedAction;

	public CCBSequenceProperty() {
		keyframes = new ArrayList<CCBKeyframe>();
	}
}
