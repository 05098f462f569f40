/*
 * Burst emitter centred on the window: particles leave in every direction at speed 400, but a
 * radial acceleration of -450 pulls them back while a small tangential acceleration curls their
 * paths. The two shorter constructors chain into the full one, defaulting to 40 particles and
 * sizes 20 to 30, and every particle fades toward black.
 */
package com.cymemex.cocos2d.particlesystem;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.particlesystem.CCQuadParticleSystem;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccBlendFunc;
import org.cocos2d.types.ccColor4F;

public class FGParticleFlower extends CCQuadParticleSystem {

	public FGParticleFlower(int num, CCTexture2D tex, float startSize, float endSize, float duration) {
		super(num);
		this.setTexture(tex);
		
		this.setDuration(duration);
		this.setEmitterMode(CCQuadParticleSystem.kCCParticleModeGravity);

		this.setGravity(CGPoint.ccp(0.0f,0.0f));
		this.setSpeed(400);
		this.setSpeedVar(10);
		this.setRadialAccel(-450);
		this.setRadialAccelVar(0);
		this.setTangentialAccel(15);
		this.setTangentialAccelVar(0);
		this.angle = 90;
		this.angleVar = 360;
		CGSize winSize = CCDirector.sharedDirector().winSize();
		this.setPosition(CGPoint.ccp(winSize.width/2, winSize.height/2));
		this.posVar = CGPoint.zero();
		// life must be set before the emission rate below divides by it; with 40 particles that
		// gives 40 per second.
		this.life = 1;
		this.lifeVar = 0;
		this.setStartSize(startSize);
		this.setStartSizeVar(5);
		this.setEndSize(endSize);
		this.setEndSizeVar(0);

		this.setEmissionRate(this.totalParticles / this.life);

		
		this.setStartColor(new ccColor4F(.5f, 0.5f, 0.5f, 1.0f));
		// Each colour channel starts at 0.5 plus or minus 0.5, so anywhere from 0 to 1, and moves
		// toward the black end colour.
		this.setStartColorVar(new ccColor4F(0.5f, 0.5f, 0.5f, 0.5f));
		this.setEndColor(new ccColor4F(0.0f, 0.0f, 0.0f, 1.0f));		
		this.setEndColorVar(new ccColor4F(0.0f, 0.0f, 0.0f, 0.0f));
		
		this.setBlendAdditive(true);
		
		this.setAutoRemoveOnFinish(true);

	}

	public FGParticleFlower(int num, CCTexture2D tex, float duration) {
		this(num, tex, 20, 30, duration);
	}

	public FGParticleFlower(CCTexture2D tex, float duration) {
		this(40, tex, duration);
	}

	@Override
	public void setBlendFunc(ccBlendFunc blendFunc) {
		// do nothing
	}

	@Override
	public ccBlendFunc getBlendFunc() {
		return null;
	}

}
