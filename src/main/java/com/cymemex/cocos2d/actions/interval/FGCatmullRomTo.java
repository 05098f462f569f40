package com.cymemex.cocos2d.actions.interval;

/**
 * An action that moves the target with a CatmullRom curve to a destination
 * point.
 * 
 * A Catmull Rom is a Cardinal Spline with a tension of 0.5.
 */
public class FGCatmullRomTo extends FGCardinalSplineTo {
	public static FGCatmullRomTo action( float dt, FGPointArray points) {
        // Fixed tension 0.5, giving s = (1 - 0.5) / 2 = 0.25 in the spline weights.
        return new FGCatmullRomTo(dt,points, 0.5f);
    }
    protected FGCatmullRomTo(float dt, FGPointArray points, float t) {
        super(dt, points, t);
    }
    
}
