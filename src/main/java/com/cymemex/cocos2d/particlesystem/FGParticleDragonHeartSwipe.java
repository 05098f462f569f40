/*
 * Preconfigured gravity-mode emitter of up to 20 particles that shoot downward within 45 degrees
 * either side, fall under gravity and shrink. They are drawn additively in one fixed colour, and
 * the system removes itself when finished.
 */
package com.cymemex.cocos2d.particlesystem;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.particlesystem.CCQuadParticleSystem;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor4F;

public class FGParticleDragonHeartSwipe extends CCQuadParticleSystem {
	
	public FGParticleDragonHeartSwipe(CCTexture2D tex, float duration) {
		super(20);
		this.setTexture(tex);
		this.setDuration(duration);
		this.setEmitterMode(CCQuadParticleSystem.kCCParticleModeGravity);
		this.setSpeed(100);
		this.setGravity(CGPoint.ccp(0.0f, -100));
		this.setLife(1.0f);
		this.setStartSize(30);
		this.setStartSizeVar(25);
		this.setEndSize(20);
		this.setEndSizeVar(15);
		this.setAngle(270);
		this.setAngleVar(45);
        // totalParticles / life is 20 / 1, so 20 particles per second replace the ones that die
        // after their one-second life.
        this.setEmissionRate(this.totalParticles / this.life);
		this.setStartColor(new ccColor4F(1.0f, 1.0f, .5f, 1));
		this.setStartColorVar(new ccColor4F(0.0f, 0.0f, 0.0f, 0.0f));
		this.setEndColor(new ccColor4F(1.0f, 1.0f, .5f, 1));		
		this.setEndColorVar(new ccColor4F(0.0f, 0.0f, 0.0f, 0.0f));
		this.setBlendAdditive(true);
		this.setAutoRemoveOnFinish(true);
	}


}
