/*
 * Overlay drawn in front of a bumper: a node the bumper's size, centered on it, holding a ring for
 * movable or auto-rotating bumpers and, when requested, a particle that travels toward this
 * bumper.
 */
package com.cymemex.beans.object;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.particlesystem.CCQuadParticleSystem;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class BoundAfterDraw extends CCNode {
	private static final int TAG_SPRITE_CIRCLE = 0;
	private static final int TAG_PARTICLE = 2;
	
	public BoundAfterDraw(Bound bound) {
		CGSize s = bound.getContentSize();
		setAnchorPoint(0.5f, 0.5f);
		// Anchor 0.5 at the parent's center with the same content size makes this node's local
		// coordinates match the bumper's.
		setPosition(s.width/2, s.height/2);
		setContentSize(s);
		
		//移動可能、自動回転の時は周辺に円を表示する
		if(bound.isMovePossible() || bound.isRotateTypeAuto()) {
			initCircle();
		}
	}

	private void initCircle() {
		CGSize s = getContentSize();
		CCSprite circle = new CCSprite("play/object_bounce_circle.png");
		circle.setTag(TAG_SPRITE_CIRCLE);
		circle.setAnchorPoint(0.5f, 0.5f);
		circle.setPosition(s.width/2, s.height/2);
		addChild(circle, TAG_SPRITE_CIRCLE);
	}
	
	private void initParticle() {
		CGSize s = getContentSize();
		
		String file = "effect_bound_pointer.plist";
		CCQuadParticleSystem particle = new CCQuadParticleSystem(file);
		particle.setAnchorPoint(0.5f, 0.5f);
		particle.setPosition(s.width/2, s.height/2);
		particle.setAutoRemoveOnFinish(true);
	}
	
	/**
	 * エフェクトを作動させる。作動完了後、指定されたメソッドを呼び出す
	 * @param target
	 * @param seletor
	 * @param preBound パーティクルの開始位置となるバンパー
	 */
	public void runSelectEffect(Object target, String seletor, Bound preBound) {
		String file = "effect_bound_pointer.plist";
		// Converting into this node's space makes the particle start over the previous bumper. The
		// move target getPosition() equals this node's local center, because both position and
		// size came from the bumper.
		CGPoint p = this.convertToNodeSpace(preBound.getPosition());
		CCQuadParticleSystem particle = new CCQuadParticleSystem(file);
		particle.setAnchorPoint(0.5f, 0.5f);
		particle.setPosition(p);
		particle.setAutoRemoveOnFinish(true);
		addChild(particle, TAG_PARTICLE, TAG_PARTICLE);
		CCMoveTo move = CCMoveTo.action(1f, getPosition());
		// The named callback runs on the given target after the 1 s move. The particle also
		// removes itself once its system finishes.
		CCCallFunc actionEnd = CCCallFunc.action(target, seletor);

		particle.runAction(CCSequence.actions(move, actionEnd));
	}
	
	public void actionEnd() {
		return;
	}
}
