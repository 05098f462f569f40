/*
 * Ease that snaps its inner action to the end at once.
 */
package com.cymemex.template.CCBReader;

import org.cocos2d.actions.ease.CCEaseAction;
import org.cocos2d.actions.interval.CCIntervalAction;

//
// Ease Instant
//
public class CCEaseInstant extends CCEaseAction {
	protected CCEaseInstant(CCIntervalAction action) {
		super(action);
	}

	@Override
	public void update(float t) {
		// Any t of zero or more maps to 1; only a negative t gives 0.
		if (t < 0) {
			other.update(0);
		} else {
			other.update(1);
		}
	}
}
