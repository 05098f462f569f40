/*
 * Emitter that throws particles straight up at about 600 with the spread given by angleVar, while
 * the caller's gravityY pulls on them. Sizes vary widely, colours stay opaque white, blending is
 * normal rather than additive, and the system removes itself once done.
 */
package com.cymemex.cocos2d.particlesystem;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.particlesystem.CCQuadParticleSystem;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor4F;

public class FGParticleFountain extends CCQuadParticleSystem {

		public FGParticleFountain(int numberOfParticles,CCTexture2D tex, float gravityY, float angleVar, float duration) {
		super(numberOfParticles);
		this.setTexture(tex);
		
		this.setDuration(duration);

        this.setEmitterMode(CCQuadParticleSystem.kCCParticleModeGravity);

        // A negative gravityY makes particles fall back after rising; zero leaves them flying
        // straight out for their one-second life.
        this.setGravity(CGPoint.ccp(0.0f,gravityY));

        this.setSpeed( 600.0f );
        this.setSpeedVar(10);

        this.setRadialAccel(0);
        this.setRadialAccelVar(0);

        this.setTangentialAccel(0);
        this.setTangentialAccelVar(0);

        this.setAngle(90.0f);
        this.setAngleVar( angleVar );

        this.setStartSize(70);
        this.setStartSpinVar(800);

        this.setEndSpin(0);
        this.setEndSpinVar(0);

        this.setLife(1);
        this.setStartSize(50);
        this.setStartSizeVar(50);
        this.setEndSize(50);
        this.setEndSizeVar(50);
        
        // With a life of one second, emitting totalParticles per second keeps the pool roughly
        // full.
        this.setEmissionRate(this.getTotalParticles());

        
        this.setStartColor(new ccColor4F(1.0f, 1.0f, 1.0f, 1.0f));
        this.setStartColorVar(new ccColor4F(0.0f, 0.0f, 0.0f, 0.0f));

        this.setEndColor(new ccColor4F(1.0f, 1.0f, 1.0f, 1.0f));
        this.setEndColorVar(new ccColor4F(0.0f, 0.0f, 0.0f, 0.0f));

        
        this.setBlendAdditive(false);
        
        this.setAutoRemoveOnFinish(true);
	}

}
