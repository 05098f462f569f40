// Stands in for cocos2d-android's org.cocos2d.particlesystem.CCQuadParticleSystem: the particle system the project builds in code or from a plist.
package org.cocos2d.particlesystem;

/**
 * Adds nothing; no quads are built.
 */
public class CCQuadParticleSystem extends CCParticleSystem {
	public CCQuadParticleSystem(int numberOfParticles) {
		super(numberOfParticles);
	}

	public CCQuadParticleSystem(String plistFile) {
		super(plistFile);
	}
}
