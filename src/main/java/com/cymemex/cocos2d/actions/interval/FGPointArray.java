/*
 * Holds an ordered, growable list of CGPoint control points, with indexed insert, replace and
 * remove, clamped reads, and copies or reversals. copy and reverse build new lists that hold the
 * same CGPoint objects, while reverseInline reorders this list in place.
 */
package com.cymemex.cocos2d.actions.interval;

import java.util.ArrayList;

import org.cocos2d.types.CGPoint;

public class FGPointArray {

	private ArrayList<CGPoint> controlPoints_;

	public FGPointArray(int capacity) {
		controlPoints_ = new ArrayList<CGPoint>(capacity);
	}

	public FGPointArray() {
		// Starts with room for 50 points; the list still grows past that.
		this(50);
	};

	public void addControlPoint(CGPoint controlPoint) {
		controlPoints_.add(controlPoint);
	}

	public void insertControlPoint(CGPoint controlPoint, int index) {
		// ArrayList.get throws for an index outside 0..size-1, so passing size here cannot append;
		// a null slot leaves the list unchanged.
		if (controlPoints_.get(index) != null) {
			controlPoints_.add(index, controlPoint);
		}
	}

	public void replaceControlPoint(CGPoint controlPoint, int index) {
		if (controlPoints_.get(index) != null) {
			controlPoints_.set(index, controlPoint);
		}
	}

	public void removeControlPointAtIndex(int index) {
		if (controlPoints_.get(index) != null) {
			controlPoints_.remove(index);
		}
	}

	public void removeControlPoint(CGPoint controlPoint) {
		// Removes only the first matching point.
		if (controlPoints_.contains(controlPoint)) {
			controlPoints_.remove(controlPoint);
		}
	}

	public int size() {
		return controlPoints_.size();
	}

	public FGPointArray copy() {
		FGPointArray newArray = new FGPointArray(controlPoints_.size());

		for (int i = 0; i < controlPoints_.size(); i++) {
			newArray.addControlPoint(controlPoints_.get(i));
		}

		return newArray;
	}

	// index is clamped to the valid range
	public CGPoint getControlPointAtIndex(int index) {
		// With 4 points, index -1 reads point 0 and index 5 reads point 3; an empty list gives
		// index -1, and get throws.
		int clampedIndex = Math.min(controlPoints_.size() - 1, Math.max(index, 0));
		return controlPoints_.get(clampedIndex);
	}

	public FGPointArray reverse() {

		FGPointArray reverse = new FGPointArray();

		for (int i = 0; i < controlPoints_.size(); i++) {
			reverse.addControlPoint(controlPoints_.get(
					controlPoints_.size() - 1 - i));
		}
		return reverse;
	}

	public void reverseInline() {

		int l = controlPoints_.size();
		CGPoint temp;
		// Swaps from both ends toward the middle; with an odd count the middle point stays put.
		for (int i = 0; i < l / 2; i++) {
			temp = controlPoints_.get(i);
			controlPoints_.set(i, controlPoints_.get(l - i - 1));
			controlPoints_.set(l - i - 1, temp);
		}
	}

}
