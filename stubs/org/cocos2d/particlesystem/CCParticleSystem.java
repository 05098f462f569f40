// Stands in for cocos2d-android's org.cocos2d.particlesystem.CCParticleSystem: a node holding the emitter settings; no particles are simulated or drawn.
package org.cocos2d.particlesystem;

import java.util.HashMap;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccBlendFunc;
import org.cocos2d.types.ccColor4F;
import org.cocos2d.utils.PlistParser;

/**
 * Stores emitter settings from setters or from a particle plist and schedules an update that only
 * counts elapsed time. From the plist only particle count, duration, emitter type, angle,
 * lifespan, position variance and texture are read; the engine's class also reads the remaining
 * keys. Other setters just store their values.
 */
public abstract class CCParticleSystem extends CCNode {
	public static final int kCCParticleModeGravity = 0;
	/** A duration of -1 emits for ever. */
	public static final float kCCParticleDurationInfinity = -1;

	protected float angle, angleVar;
	protected float life, lifeVar;
	protected CGPoint posVar = CGPoint.zero();
	protected int totalParticles;
	private float duration = kCCParticleDurationInfinity;
	private float elapsed;
	private boolean autoRemoveOnFinish;
	private int emitterMode;
	private CCTexture2D texture;
	private ccBlendFunc blendFunc = new ccBlendFunc();
	private boolean blendAdditive;
	private CGPoint gravity = CGPoint.zero();
	private float speed, speedVar, radialAccel, radialAccelVar, tangentialAccel, tangentialAccelVar;
	private float startSize, startSizeVar, endSize, endSizeVar, startSpinVar, endSpin, endSpinVar;
	private float emissionRate;
	private ccColor4F startColor, startColorVar, endColor, endColorVar;

	protected CCParticleSystem(int numberOfParticles) {
		totalParticles = numberOfParticles;
	}

	/**
	 * Reads the particle plist from the assets. As in the engine, an unreadable plist (logged by
	 * PlistParser) ends in a NullPointerException here.
	 */
	protected CCParticleSystem(String plistFile) {
		this(PlistParser.parse(plistFile), plistFile);
	}

	private CCParticleSystem(HashMap<String, Object> dict, String plistFile) {
		this((int) number(dict, "maxParticles"));
		duration = number(dict, "duration");
		emitterMode = (int) number(dict, "emitterType");
		angle = number(dict, "angle");
		angleVar = number(dict, "angleVariance");
		life = number(dict, "particleLifespan");
		lifeVar = number(dict, "particleLifespanVariance");
		posVar = CGPoint.ccp(number(dict, "sourcePositionVariancex"), number(dict, "sourcePositionVariancey"));
		Object textureFile = dict.get("textureFileName");
		if (textureFile != null && !textureFile.toString().equals(""))
			texture = CCTextureCache.sharedTextureCache().addImage(plistFile.substring(0, plistFile.lastIndexOf('/') + 1) + textureFile);
	}

	private static float number(HashMap<String, Object> dict, String key) {
		Object v = dict.get(key);
		return v == null ? 0 : Float.parseFloat(v.toString());
	}

	@Override
	public void onEnter() {
		super.onEnter();
		schedule("updateParticleSystem");
	}

	/** Once the duration has passed, a system marked so removes itself. */
	public void updateParticleSystem(float dt) {
		elapsed += dt;
		// The engine waits for its live particles to die before removing the node; here removal
		// follows the duration directly.
		if (autoRemoveOnFinish && duration != kCCParticleDurationInfinity && elapsed >= duration) {
			unschedule("updateParticleSystem");
			removeSelf();
		}
	}

	public void setAutoRemoveOnFinish(boolean autoRemoveOnFinish) {
		this.autoRemoveOnFinish = autoRemoveOnFinish;
	}

	public void setDuration(float duration) {
		this.duration = duration;
	}

	public void setEmitterMode(int emitterMode) {
		this.emitterMode = emitterMode;
	}

	public CCTexture2D getTexture() {
		return texture;
	}

	public void setTexture(CCTexture2D texture) {
		this.texture = texture;
	}

	public ccBlendFunc getBlendFunc() {
		return blendFunc;
	}

	public void setBlendFunc(ccBlendFunc blendFunc) {
		this.blendFunc = blendFunc;
	}

	public void setBlendAdditive(boolean blendAdditive) {
		this.blendAdditive = blendAdditive;
	}

	public int getTotalParticles() {
		return totalParticles;
	}

	public float getLife() {
		return life;
	}

	public void setLife(float life) {
		this.life = life;
	}

	public void setLifeVar(float lifeVar) {
		this.lifeVar = lifeVar;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public void setAngleVar(float angleVar) {
		this.angleVar = angleVar;
	}

	public void setGravity(CGPoint gravity) {
		this.gravity = gravity.copy();
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void setSpeedVar(float speedVar) {
		this.speedVar = speedVar;
	}

	public void setRadialAccel(float radialAccel) {
		this.radialAccel = radialAccel;
	}

	public void setRadialAccelVar(float radialAccelVar) {
		this.radialAccelVar = radialAccelVar;
	}

	public void setTangentialAccel(float tangentialAccel) {
		this.tangentialAccel = tangentialAccel;
	}

	public void setTangentialAccelVar(float tangentialAccelVar) {
		this.tangentialAccelVar = tangentialAccelVar;
	}

	public void setStartSize(float startSize) {
		this.startSize = startSize;
	}

	public void setStartSizeVar(float startSizeVar) {
		this.startSizeVar = startSizeVar;
	}

	public void setEndSize(float endSize) {
		this.endSize = endSize;
	}

	public void setEndSizeVar(float endSizeVar) {
		this.endSizeVar = endSizeVar;
	}

	public void setStartSpinVar(float startSpinVar) {
		this.startSpinVar = startSpinVar;
	}

	public void setEndSpin(float endSpin) {
		this.endSpin = endSpin;
	}

	public void setEndSpinVar(float endSpinVar) {
		this.endSpinVar = endSpinVar;
	}

	public void setEmissionRate(float emissionRate) {
		this.emissionRate = emissionRate;
	}

	public void setStartColor(ccColor4F startColor) {
		this.startColor = startColor;
	}

	public void setStartColorVar(ccColor4F startColorVar) {
		this.startColorVar = startColorVar;
	}

	public void setEndColor(ccColor4F endColor) {
		this.endColor = endColor;
	}

	public void setEndColorVar(ccColor4F endColorVar) {
		this.endColorVar = endColorVar;
	}
}
