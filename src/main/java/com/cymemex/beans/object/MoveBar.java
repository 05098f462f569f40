/*
 * Acts as the rail that SVGObject clamps a movable object to: getMinPosition and getMaxPosition
 * read this sprite's world bounding box, and getDirection picks the axis. Beakers are registered
 * with addContainsBeaker and then sorted with alignContainsBeaker before the index lookups are
 * used, because until then the list keeps insertion order.
 */
package com.cymemex.beans.object;

import com.cymemex.beans.object.beaker.Beaker;
import com.cymemex.beans.svg.ObjectCreateDef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.cocos2d.nodes.CCSprite;

/**
 * Track of a stage (object type 1): its image with the bottom-left at the def's (x, y). Beakers,
 * bumpers and teleports lying on it move along it, horizontally for direction 0, vertically
 * otherwise. It has no body and is not ticked. The beakers on it are kept in order along its axis
 * (left to right, or bottom to top), so index + 1 is the right or upper neighbour.
 */
public class MoveBar extends CCSprite {

	private ObjectCreateDef def;
	private ArrayList<Beaker> beakerList = new ArrayList<Beaker>();

	public MoveBar(ObjectCreateDef def) {
		super(def.file);
		this.def = def;
		setAnchorPoint(0, 0);
		setPosition(def.x, def.y);
	}

	public int getDirection() {
		return def.direction;
	}

	public void addContainsBeaker(Beaker beaker) {
		beakerList.add(beaker);
	}

	public void alignContainsBeaker() {
		// The sort reads current positions, so calling it again after beakers move reorders them.
		// Beakers with equal coordinates keep their insertion order because Collections.sort is
		// stable.
		Collections.sort(beakerList, new Comparator<Beaker>() {
			public int compare(Beaker a, Beaker b) {
				return def.direction == 0 ? Float.compare(a.getPosition().x, b.getPosition().x)
						: Float.compare(a.getPosition().y, b.getPosition().y);
			}
		});
	}

	public int getBeakerIndex(Beaker beaker) {
		return beakerList.indexOf(beaker);
	}

	public boolean isFirstBeaker(int index) {
		return index == 0;
	}

	public boolean isLastBeaker(int index) {
		return index == beakerList.size() - 1;
	}

	public Beaker getBeaker(int index) {
		return beakerList.get(index);
	}
}
