/*
 * Sprite that circles a rectangle's outline while trailing a swirling particle emitter. run places
 * the sprite at the rectangle's top-left corner and repeats a loop: a move right, a bulging curve
 * down the right side, a move left and a curve up the left side. A Timer adds a fresh emitter
 * child every duration seconds and hands that change to the GL thread. Every stop call removes the
 * tagged emitter, cancels the timer and hides the sprite, so each new run starts from a cleared
 * state.
 */
package com.cymemex.cocos2d.particlesystem;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.interval.CCBezierBy;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.particlesystem.CCQuadParticleSystem;
import org.cocos2d.types.CCBezierConfig;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor4F;

public class FGParticleHighLight extends CCSprite {
	/**
	 * Created on each run and cancelled by removeParticle; null when no run is active.
	 */
	private Timer timer;
	/**
	 * Emitter added as a child of the sprite: particles circle inward through negative radial and
	 * positive tangential acceleration, emit particleCount per second over a one-second life and
	 * remove themselves when finished.
	 */
	private class HighLight extends CCQuadParticleSystem {

		private HighLight(int numberOfParticles,
				CCTexture2D tex, float duration) {
			super(numberOfParticles);
			this.setTexture(tex);

			this.setDuration(duration);

	        this.setEmitterMode(CCQuadParticleSystem.kCCParticleModeGravity);

	        this.setGravity(CGPoint.zero());

	        this.setSpeed( 120.0f );
	        this.setSpeedVar(10);

	        this.setRadialAccel(-420);
	        this.setRadialAccelVar(60);

	        this.setTangentialAccel(280);
	        this.setTangentialAccelVar( 30 );

	        this.setAngle(120.0f);
	        this.setAngleVar( 240.0f );

	        this.setLife( 1.0f );
	        this.setLifeVar( 0.0f );

	        this.setStartSize( 20.0f );
	        this.setEndSize( 40.0f );

	        this.setEmissionRate(this.getTotalParticles() / this.getLife());

	        
	        this.setStartColor(new ccColor4F(0.5f, 0.5f, 0.5f, 1.0f));
	        this.setStartColorVar(new ccColor4F(0.5f, 0.5f, 0.5f, 0.5f));

	        this.setEndColor(new ccColor4F(0.0f, 0.0f, 0.0f, 1.0f));
	        this.setEndColorVar(new ccColor4F(0.0f, 0.0f, 0.0f, 0.0f));

	        
	        this.setBlendAdditive(true);
	        
	        this.setAutoRemoveOnFinish(true);
		}
		
	}
	private final int TAG_PARTICLE = 0;
	/**
	 * Number of particles given to each emitter that the timer task builds.
	 */
	private int particleCount = 0;
	
	/**
	 * The sprite stays hidden until run positions it.
	 */
	public FGParticleHighLight(int numberOfParticles, CCTexture2D tex) {
		this.setTexture(tex);
		this.setAnchorPoint(CGPoint.ccp(0.5f, 0.5f));
		this.setVisible(false);
		particleCount = numberOfParticles;
	}
	
	private CCRepeatForever getRepeatAction(CGRect targetRect, float duration) {
		// The start point is the rectangle's origin raised by its height, i.e. the top-left
		// corner.
		CGPoint position = targetRect.origin.copy();
		position.y += targetRect.size.height;
		this.setPosition(position);

		this.setVisible(true);

		CGSize size = targetRect.size;
		
		// time per unit of perimeter length
		float perimeter = 2 * (size.width + size.height);
		// Splits duration across the perimeter, e.g. 100x50 and 3 s gives perimeter 300, t 0.01, wt 1,
		// ht 0.5; one loop takes 2*1 + 2*0.5 = 3 s.
		float t = duration / perimeter;
		float wt = size.width * t;
		float ht = size.height * t;

        CCMoveBy move1 =  getMoveByAction(size, wt);
        // The reverse goes left by the width in the same time, bringing the sprite back to the
        // left side along the bottom edge.
        CCMoveBy move2 = move1.reverse();

        CCBezierBy rotate1 = getRightRotateAction(size,ht);
        CCBezierBy rotate2 = getLeftRotateAction(size, ht);
 
        CCSequence sequence = CCSequence.actions(move1, rotate1, move2, rotate2);

        return CCRepeatForever.action(sequence);
        
	}
	
	private CCMoveBy getMoveByAction(CGSize size, float duration) {
        return CCMoveBy.action(duration, CGPoint.ccp(size.width, 0));
    }
 
    private CCBezierBy getRightRotateAction(CGSize size, float duration) {
        float MARGIN =  size.height / 2;
        CCBezierConfig config = new CCBezierConfig();
        config.controlPoint_1 = CGPoint.zero();
        config.controlPoint_2 = CGPoint.ccp(MARGIN, - size.height / 2);
        config.endPosition = CGPoint.ccp(0, - size.height);
        return CCBezierBy.action(duration, config);
    }
 
    private CCBezierBy getLeftRotateAction(CGSize size, float duration) {
        float MARGIN = size.height / 2;
        CCBezierConfig config = new CCBezierConfig();
        config.controlPoint_1 = CGPoint.zero();
        config.controlPoint_2 = CGPoint.ccp(-MARGIN, size.height / 2);
        config.endPosition = CGPoint.ccp(0, size.height);
        return CCBezierBy.action(duration, config);
    }
 
	public void run(CCNode target, final float duration) {
		// Does nothing if the target is not running; otherwise the highlight follows the target's
		// bounding box in world coordinates.
		if (target.isRunning()) {
			final CGRect targetRect = target.getBoundingBoxInWorld();
			run(targetRect, duration);
		}
	}
	
	public void run(final CGRect targetRect, final float duration) {
		removeParticle();

		// stopAllActions also hides the sprite, so it must come before getRepeatAction, which
		// shows it again.
		stopAllActions();

        final CCRepeatForever act = getRepeatAction(targetRect, duration);
        runAction(act);

        timer = new Timer();
        TimerTask task = new TimerTask() {
			
			@Override
			public void run() {
				// The children are changed on the engine's GL thread, which draws them, not on
				// the timer's thread.
				CCDirector.sharedDirector().getOpenGLView().queueEvent(new Runnable() {
					@Override
					public void run() {
						HighLight p = new HighLight(particleCount,FGParticleHighLight.this.getTexture(),duration);
						
						p.setTag(TAG_PARTICLE);
						addChild(p);	
					}
				});
			}
		};
		
		// The first emitter is added at once, then one per duration; the period is in
		// milliseconds, so 2.5 s gives 2500. A duration under one millisecond makes the period
		// zero, which Timer.schedule rejects with IllegalArgumentException.
		timer.schedule(task,0, (long)(1000*duration));
	}
	
	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	private void removeParticle() {
		CCNode p = getChildByTag(TAG_PARTICLE);
		if (p != null) {
			p.removeSelf();
		}
		cancelTimer();
	}
	
	@Override
	public void stopAllActions() {
		super.stopAllActions();
		removeParticle();
		setVisible(false);
	}
	
	@Override
	public void stopAction(CCAction action) {
		super.stopAction(action);
		removeParticle();		
		setVisible(false);		
	}
	
	@Override
	public void stopAction(int tag) {
		super.stopAction(tag);
		removeParticle();		
		setVisible(false);		
	}
	
}
