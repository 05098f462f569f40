package com.cymemex.cocos2d.actions.interval;

/**
 * An action that moves the target with a CatmullRom curve to a destination point.
 * A Catmull Rom is a Cardinal Spline with a tension of 0.5.
 *
 */
public class FGCatmullRomBy extends FGCardinalSplineBy {
	// create Action with a duration and the control points
	public static FGCatmullRomBy action(float dt, FGPointArray points)
	{
		// Fixed tension 0.5, giving s = 0.25 in the spline weights, offset from the start
		// position.
		return new FGCatmullRomBy(dt,points, 0.5f);
	}
	protected FGCatmullRomBy(float dt,FGPointArray points, float t)
	{
		super(dt,points,t);
	}
}
