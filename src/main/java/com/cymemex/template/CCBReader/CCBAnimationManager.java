/*
 * Keeps the animation data in identity maps, so nodes are matched by instance and not by equals.
 * The sequences, addNode and setBaseValue are filled while the tree is built; a caller then starts
 * a timeline by name or id. Each run first stops all actions on the root and on every animated
 * node, so starting one timeline cuts off any other. The end callback is itself an action on
 * rootNode, so rootNode must be set and running.
 */
package com.cymemex.template.CCBReader;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;

import org.cocos2d.actions.ease.CCEaseBackIn;
import org.cocos2d.actions.ease.CCEaseBackInOut;
import org.cocos2d.actions.ease.CCEaseBackOut;
import org.cocos2d.actions.ease.CCEaseBounceIn;
import org.cocos2d.actions.ease.CCEaseBounceInOut;
import org.cocos2d.actions.ease.CCEaseBounceOut;
import org.cocos2d.actions.ease.CCEaseElasticIn;
import org.cocos2d.actions.ease.CCEaseElasticInOut;
import org.cocos2d.actions.ease.CCEaseElasticOut;
import org.cocos2d.actions.ease.CCEaseIn;
import org.cocos2d.actions.ease.CCEaseInOut;
import org.cocos2d.actions.ease.CCEaseOut;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCHide;
import org.cocos2d.actions.instant.CCShow;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeTo;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCTintTo;
import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.protocols.CCRGBAProtocol;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

/**
 * Runs the timelines of one .ccbi document. CCBReader hands over the sequences, each node's
 * keyframes (per sequence id, then property name) and the base values of animated properties. A
 * timeline sets its first keyframes, runs one action sequence per property, resets the other
 * animated properties to their base values, calls endBlock at its end and then runs its chained
 * timeline.
 */
public class CCBAnimationManager {
	public ArrayList<CCBSequence> sequences = new ArrayList<CCBSequence>();
	public int autoPlaySequenceId = -1;
	public CCNode rootNode;
	public CGSize rootContainerSize;
	public CCBAnimationManagerEndBlock endBlock;

	/**
	 * Maps node to sequence id (as a string) to property name to keyframes; because the key is a
	 * string, lookups use "" + seqId.
	 */
	private final IdentityHashMap<CCNode, HashMap<String, HashMap<String, CCBSequenceProperty>>> nodeSequences = new IdentityHashMap<CCNode, HashMap<String, HashMap<String, CCBSequenceProperty>>>();
	/**
	 * Maps node to property name to base value. Position and scale values are lists whose third
	 * entry, when present, is the positioning type that baseType reads.
	 */
	private final IdentityHashMap<CCNode, HashMap<String, Object>> baseValues = new IdentityHashMap<CCNode, HashMap<String, Object>>();
	/**
	 * The timeline whose end callback is still pending; sequenceCompleted reads it and clears it.
	 */
	private CCBSequence runningSequence;

	public CGSize containerSize(CCNode parent) {
		return parent == null ? rootContainerSize : parent.getContentSize();
	}

	public void addNode(CCNode node, HashMap<String, HashMap<String, CCBSequenceProperty>> seqs) {
		nodeSequences.put(node, seqs);
	}

	public void setBaseValue(Object value, CCNode node, String propName) {
		HashMap<String, Object> props = baseValues.get(node);
		if(props == null) {
			props = new HashMap<String, Object>();
			baseValues.put(node, props);
		}
		props.put(propName, value);
	}

	/**
	 * Moves the entries of both maps, so a node replaced after loading keeps its timelines and
	 * base values. A node with no entries leaves the target untouched.
	 */
	public void moveAnimationsFromNode(CCNode fromNode, CCNode toNode) {
		HashMap<String, HashMap<String, CCBSequenceProperty>> seqs = nodeSequences.remove(fromNode);
		if(seqs != null) nodeSequences.put(toNode, seqs);
		HashMap<String, Object> props = baseValues.remove(fromNode);
		if(props != null) baseValues.put(toNode, props);
	}

	public void runAnimationsForSequenceNamed(String name) {
		for(CCBSequence seq : sequences) {
			if(seq.name.equals(name)) {
				runAnimationsForSequenceId(seq.sequenceId, 0);
				return;
			}
		}
		Log.e("CCBAnimationManager", "no sequence named " + name);
	}

	public void runAnimationsForSequenceId(int seqId, float tweenDuration) {
		CCBSequence seq = null;
		for(CCBSequence s : sequences) {
			if(s.sequenceId == seqId) seq = s;
		}
		if(seq == null) {
			Log.e("CCBAnimationManager", "no sequence with id " + seqId);
			return;
		}

		rootNode.stopAllActions();
		for(CCNode node : nodeSequences.keySet()) {
			node.stopAllActions();
			// props is null when this node is not animated in this timeline; then the node only
			// gets its base values back.
			HashMap<String, CCBSequenceProperty> props = nodeSequences.get(node).get("" + seqId);
			HashMap<String, Object> base = baseValues.get(node);
			if(base != null) {
				for(String name : base.keySet()) {
					// Properties this timeline does not animate are reset to their base values, so
					// leftovers from an earlier timeline don't show. Animated ones are set from
					// their first keyframe below instead.
					if(props == null || !props.containsKey(name)) setValue(node, name, base.get(name), tweenDuration);
				}
			}
			if(props == null) continue;
			for(CCBSequenceProperty prop : props.values()) {
				if(prop.keyframes.isEmpty()) continue;
				// The first keyframe is applied, or tweened to over tweenDuration, before its
				// action sequence starts, so the node starts there even when that keyframe's time
				// is above 0.
				setValue(node, prop.name, prop.keyframes.get(0).value, tweenDuration);
				CCFiniteTimeAction action = actionForKeyframes(node, prop);
				if(action != null) node.runAction(action);
			}
		}

		runningSequence = seq;
		// The end callback waits for the timeline's length plus the tween lead-in; a 2 s timeline
		// entered with a 0.5 s tween calls sequenceCompleted after 2.5 s. The keyframe actions
		// start at once, alongside any tween.
		rootNode.runAction(CCSequence.actions(CCDelayTime.action(seq.duration + tweenDuration), CCCallFunc.action(this, "sequenceCompleted")));
	}

	/**
	 * Called by name at the end of a timeline: tells endBlock, then runs the chained timeline.
	 */
	public void sequenceCompleted() {
		// The finished sequence is held in a local and the field is cleared first, so endBlock can
		// start another timeline without the chained lookup losing seq.
		CCBSequence seq = runningSequence;
		runningSequence = null;
		if(endBlock != null) endBlock.run(rootNode, seq.name);
		if(seq.chainedSequenceId != -1) runAnimationsForSequenceId(seq.chainedSequenceId, 0);
	}

	private CCFiniteTimeAction actionForKeyframes(CCNode node, CCBSequenceProperty prop) {
		ArrayList<CCFiniteTimeAction> actions = new ArrayList<CCFiniteTimeAction>();
		ArrayList<CCBKeyframe> keyframes = prop.keyframes;
		if(keyframes.size() < 2) return null;
		if(keyframes.get(0).time > 0) actions.add(CCDelayTime.action(keyframes.get(0).time));
		for(int i = 1; i < keyframes.size(); i++) {
			CCBKeyframe kf0 = keyframes.get(i - 1);
			// Each segment runs from keyframe i-1 to keyframe i over the difference of their
			// times, eased by the earlier keyframe's easing. Keyframes at 0.5 s and 2 s give a 1.5
			// s action after a 0.5 s delay.
			CCIntervalAction action = action(node, prop.name, keyframes.get(i).value, keyframes.get(i).time - kf0.time);
			if(action != null) actions.add(ease(action, kf0.easingType, kf0.easingOpt));
		}
		return actions.isEmpty() ? null : CCSequence.actions(actions);
	}

	@SuppressWarnings("unchecked")
	private CCIntervalAction action(CCNode node, String name, Object value, float d) {
		if(value == null) return null;
		// Scalar values arrive as strings, pairs as lists of strings, and colours and sprite
		// frames as ready objects; each cast depends on the property name.
		if(name.equals("rotation")) return CCBRotateTo.action(d, Float.parseFloat((String) value));
		if(name.equals("opacity")) return CCFadeTo.action(d, Integer.parseInt((String) value));
		if(name.equals("color")) return CCTintTo.action(d, (ccColor3B) value);
		// visible and displayFrame jump at the end of the segment: a delay of d, then an instant
		// change.
		if(name.equals("visible")) return CCSequence.actions(CCDelayTime.action(d), Boolean.parseBoolean((String) value) ? CCShow.action() : CCHide.action());
		if(name.equals("displayFrame")) return CCSequence.actions(CCDelayTime.action(d), CCBSetSpriteFrame.action((CCSpriteFrame) value));
		// Any other name is read as a two-value pair; it becomes a move for position and a scale
		// for every remaining name.
		ArrayList<String> xy = (ArrayList<String>) value;
		float x = Float.parseFloat(xy.get(0));
		float y = Float.parseFloat(xy.get(1));
		if(name.equals("position")) return CCMoveTo.action(d, CCBRelativePositioning.absolutePositionFromRelative(CGPoint.ccp(x, y), baseType(node, name), containerSize(node.getParent()), name));
		// With the multiply-resolution scale type, both factors are multiplied by the resolution
		// scale; a keyframe of 0.5 at scale 2 gives 1.
		float s = baseType(node, name) == CCBRelativePositioning.kCCBScaleTypeMultiplyResolution ? CCBRelativePositioning.resolutionScale() : 1;
		return CCScaleTo.action(d, x * s, y * s);
	}

	private CCIntervalAction ease(CCIntervalAction action, int type, float opt) {
		if(action instanceof CCSequence) return action;
		switch(type) {
		case CCBReader.kCCBKeyframeEasingInstant: return new CCEaseInstant(action);
		case CCBReader.kCCBKeyframeEasingCubicIn: return CCEaseIn.action(action, opt);
		case CCBReader.kCCBKeyframeEasingCubicOut: return CCEaseOut.action(action, opt);
		case CCBReader.kCCBKeyframeEasingCubicInOut: return CCEaseInOut.action(action, opt);
		case CCBReader.kCCBKeyframeEasingElasticIn: return CCEaseElasticIn.action(action, opt);
		case CCBReader.kCCBKeyframeEasingElasticOut: return CCEaseElasticOut.action(action, opt);
		case CCBReader.kCCBKeyframeEasingElasticInOut: return CCEaseElasticInOut.action(action, opt);
		case CCBReader.kCCBKeyframeEasingBounceIn: return CCEaseBounceIn.action(action);
		case CCBReader.kCCBKeyframeEasingBounceOut: return CCEaseBounceOut.action(action);
		case CCBReader.kCCBKeyframeEasingBounceInOut: return CCEaseBounceInOut.action(action);
		case CCBReader.kCCBKeyframeEasingBackIn: return CCEaseBackIn.action(action);
		case CCBReader.kCCBKeyframeEasingBackOut: return CCEaseBackOut.action(action);
		case CCBReader.kCCBKeyframeEasingBackInOut: return CCEaseBackInOut.action(action);
		}
		return action;
	}

	/**
	 * Sets a property at once, or tweens to it when tweenDuration is above 0.
	 */
	@SuppressWarnings("unchecked")
	private void setValue(CCNode node, String name, Object value, float tweenDuration) {
		if(value == null) return;
		// A positive tweenDuration turns every set into an action over that time, including the
		// delayed instant change for visible and displayFrame.
		if(tweenDuration > 0) {
			CCIntervalAction action = action(node, name, value, tweenDuration);
			if(action != null) node.runAction(action);
		} else if(name.equals("rotation")) {
			node.setRotation(Float.parseFloat((String) value));
		} else if(name.equals("opacity")) {
			((CCRGBAProtocol) node).setOpacity(Integer.parseInt((String) value));
		} else if(name.equals("color")) {
			((CCRGBAProtocol) node).setColor((ccColor3B) value);
		} else if(name.equals("visible")) {
			node.setVisible(Boolean.parseBoolean((String) value));
		} else if(name.equals("displayFrame")) {
			((CCSprite) node).setDisplayFrame((CCSpriteFrame) value);
		} else if(name.equals("position") || name.equals("scale")) {
			ArrayList<String> xy = (ArrayList<String>) value;
			float x = Float.parseFloat(xy.get(0));
			float y = Float.parseFloat(xy.get(1));
			// Position is resolved against the parent's content size, or rootContainerSize for the
			// root; scale needs only the type.
			if(name.equals("position")) CCBRelativePositioning.setRelative(node, CGPoint.ccp(x, y), baseType(node, name), containerSize(node.getParent()));
			else CCBRelativePositioning.setRelative(node, x, y, baseType(node, name));
		}
	}

	/**
	 * The position or scale type kept with the base value; keyframes carry none.
	 */
	private int baseType(CCNode node, String name) {
		HashMap<String, Object> props = baseValues.get(node);
		Object value = props == null ? null : props.get(name);
		// A value with at least three entries carries the type as its third string. Anything else,
		// or a node without base values, gives type 0.
		return value instanceof ArrayList && ((ArrayList<?>) value).size() > 2 ? Integer.parseInt((String) ((ArrayList<?>) value).get(2)) : 0;
	}
}
