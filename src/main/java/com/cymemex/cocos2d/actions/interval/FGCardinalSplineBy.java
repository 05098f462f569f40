/*
 * Runs a cardinal spline whose control points are offsets from wherever the target sits when the
 * action starts. start records that position, and updatePosition adds it to each computed point
 * before the parent moves the target. reverse builds a path that retraces this one backward,
 * measured from its end point.
 */
package com.cymemex.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

/**
 * An action that follows a cardinal spline path, relative to the
 * target's start position.
 *
 */
public class FGCardinalSplineBy extends FGCardinalSplineTo {
    CGPoint startPosition_;
    
    public static FGCardinalSplineBy action( float d, FGPointArray points, float t)
    {
    	return new FGCardinalSplineBy(d,points,t);
    }
    protected FGCardinalSplineBy( float dt,FGPointArray points,float t ) {
		super(dt,points,t);
		// Stays (0,0) until start replaces it with the target's position.
		startPosition_=CGPoint.make(0, 0);
	}
    @Override
    public void start( CCNode aTarget ) {
        // super.start assigns target, so it must run before the position is read.
        super.start(aTarget);
        startPosition_ = target.getPosition();
    }
    @Override
    public void updatePosition( CGPoint newPos ) {
        super.updatePosition(CGPoint.ccpAdd(newPos, startPosition_));
    }
    @Override
    public FGCardinalSplineBy copy() {
        // The copy shares the same point array object.
        return action(duration, points_, tension_);
    }
    @Override
    public FGCardinalSplineBy reverse() {
        FGPointArray copyConfig = points_.copy();
        
        //
        // convert "absolutes" to "diffs"
        //
        CGPoint p = copyConfig.getControlPointAtIndex(0);
        // Each point becomes its step from the previous one, so (0,0),(10,0),(10,10) gives
        // (0,0),(10,0),(0,10).
        for( int i=1;i < copyConfig.size();i++) {
            CGPoint current = copyConfig.getControlPointAtIndex(i);
            CGPoint diff = CGPoint.ccpSub(current, p);
            copyConfig.replaceControlPoint(diff,i);
            
            p = current;
        }
        
        // convert to "diffs" to "reverse absolute"
        
        FGPointArray reverse = copyConfig.reverse();
        
        // 1st element (which should be 0,0) should be here too
        
        p = reverse.getControlPointAtIndex(reverse.size()-1);
        // The reversed list ends with the first point's entry, which is removed and reinserted
        // negated at the front; the example becomes (0,0),(0,10),(10,0).
        reverse.removeControlPointAtIndex(reverse.size()-1);
        
        p = CGPoint.ccpNeg(p);
        reverse.insertControlPoint(p, 0);
        
        // Negated steps are summed back into offsets, giving (0,0),(0,-10),(-10,-10), which from
        // the end (10,10) retraces (10,10),(10,0),(0,0).
        for( int i=1;i<reverse.size();i++) {
            CGPoint current = reverse.getControlPointAtIndex(i);
            current = CGPoint.ccpNeg(current);
            CGPoint abs = CGPoint.ccpAdd(current, p);
            reverse.replaceControlPoint(abs,i);
            
            p = abs;
        }
        
        return action(duration, reverse, tension_);
    }
}
