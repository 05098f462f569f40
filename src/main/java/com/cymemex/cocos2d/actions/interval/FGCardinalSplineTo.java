package com.cymemex.cocos2d.actions.interval;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

/**
 * An action that moves the target with a cardinal spline to a given
 * position.
 *
 */

public class FGCardinalSplineTo extends CCIntervalAction{

	protected FGPointArray points_;

	/**
	 * Share of normalized time per control point, set in start.
	 */
	protected float				deltaT_;

	protected float				tension_;
	
	//
	// Initializers
	//
	public static FGCardinalSplineTo action(float d,FGPointArray points,float t)
	{
		return new FGCardinalSplineTo(d,points,t);
	}
	
	protected FGCardinalSplineTo( float d,FGPointArray points,float t) {
		super(d);
		assert(points != null) :"Invalid configuration. It must at least have one control point";
		points_=points;
		tension_=t; 
	}

	/*
	 * ========================================================================
	 * Override methods
	 * ========================================================================
	 */
	@Override
	public void start( CCNode aTarget ) {
        super.start(aTarget);
        // Each segment between control points gets an equal slice: with 4 points deltaT_ is 1/3.
        deltaT_ = 1f / (points_.size() - 1);
   }
   @Override
   public CCIntervalAction copy(){
       // The copy shares the same point array.
       return new FGCardinalSplineTo(duration, points_,tension_);
   }
   @Override
   public void update( float time ) {
        int p;
        float lt;
        
        // border
		if( time == 1){
			p = points_.size() - 1;
			lt=1;
        } else {
        	// Example: 5 points, time 0.6 gives p = 2 and lt = (0.6 - 0.5) / 0.25 = 0.4.
        	p = (int)(time/deltaT_);
            lt = (time- deltaT_*p) / deltaT_;
        }

        // Indices below 0 or past the end are clamped, so the end segments reuse the end points as
        // their outer neighbours.
        CGPoint pp0 = points_.getControlPointAtIndex(p-1);
        CGPoint pp1 = points_.getControlPointAtIndex(p+0);
        CGPoint pp2 = points_.getControlPointAtIndex(p+1);
        CGPoint pp3 = points_.getControlPointAtIndex(p+2);
        updatePosition(fgCardinalSplineAt(pp0, pp1, pp2, pp3, tension_, lt));
    }
   
   /**
    * Overridden by the relative subclass to add its start offset.
    */
   public void updatePosition( CGPoint newPos ) {
        target.setPosition(newPos);
    }
   @Override
   public FGCardinalSplineTo reverse() {
        FGPointArray reverse = points_.reverse();
        return new FGCardinalSplineTo(duration, reverse, tension_);
    }
    
	/**
	 * Evaluates the segment between p1 and p2: t = 0 returns p1 and t = 1 returns p2, while p0 and
	 * p3 shape the tangents. Tension 0.5 gives s = 0.25.
	 */
	public static CGPoint fgCardinalSplineAt( CGPoint p0, CGPoint p1, CGPoint p2, CGPoint p3, float tension, float t ) {
		float t2 =(float) Math.pow(t, 2.0);
		float t3 = (float) Math.pow(t, 3.0);
		
		/*
		 * Formula: p(u) = p * (2u^3-3u^2+1) + p2 (-2u^3+3u^2) + p0 * (u^3 - 2u^2 + u) + p3 * (u^3-u^2)
		 */
		float s = (1f - tension) / 2f;
		float b1 = s * ((-t3 + (2 * t2)) - t);					// s(-t3 + 2 t2 - t)P1
		float b2 = s * (-t3 + t2) + (2 * t3 - 3 * t2 + 1);		// s(-t3 + t2)P2 + (2 t3 - 3 t2 + 1)P2
		float b3 = s * (t3 - 2 * t2 + t) + (-2 * t3 + 3 * t2);	// s(t3 - 2 t2 + t)P3 + (-2 t3 + 3 t2)P3
		float b4 = s * (t3 - t2);								// s(t3 - t2)P4
		
		float x = (p0.x * b1 + p1.x * b2 + p2.x * b3  + p3.x * b4);
		float y = (p0.y * b1 + p1.y * b2 + p2.y * b3  + p3.y * b4);
		
		return CGPoint.ccp(x,y);
	}
}
