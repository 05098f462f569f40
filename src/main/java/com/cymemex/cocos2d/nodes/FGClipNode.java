/*
 * A node that limits OpenGL drawing to a rectangle given in window points. When the rectangle is
 * set, it is converted once into device pixels using the ratio of window size to display size.
 * begin turns on the scissor test with the pixel rectangle and end turns it off, so callers must
 * pair the two calls around the drawing they want clipped.
 */
package com.cymemex.cocos2d.nodes;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

/**
 *==================================================<br>
 * @description : Clipping node.<br>
 * 		Using {@linkplain FGClipNode#begin(GL10)} to start clipping, <br>
 * 		and call {@linkplain FGClipNode#end(GL10)} to end clipping.<br>
 *==================================================
 */
public class FGClipNode extends CCNode {

	private CGRect clipRect;
	private CGRect clipApplyRect;
	
	public FGClipNode(CGRect clipRect) {
		setClipRect(clipRect);
		//create a whole coverd ContentSize
		CGSize s = CCDirector.sharedDirector().winSize();
		// The content size covers the whole window. With the relative anchor point turned off, the
		// anchor does not shift the node's position.
		setContentSize(s);
		setRelativeAnchorPoint(false);
		setAnchorPoint(0.5f, 0.5f);
	}

	//-----------------------------------------------------------------get&set
	public void setClipRect(CGRect clipRect){
		// Copies are kept because setClipApplyRect divides the origin and size of the rect it is
		// given in place.
		this.clipRect = clipRect.copy();
		setClipApplyRect(clipRect.copy());
	}
	public CGRect getClipRect(){
		// Returns a copy, so the stored rect can only change through setClipRect, which also
		// recomputes the pixel rect.
		return clipRect.copy();
	}
	
	private void setClipApplyRect(CGRect clipRect){
		CGSize winSize = CCDirector.sharedDirector().winSize(); // in winsize;
		CGSize dispSize = CCDirector.sharedDirector().displaySize(); // in device's pixel size
		// For example, a 1280x800 window on a 2560x1600 display gives ratios of 0.5. A rect at
		// (100,50) with size 200x100 then becomes (200,100) with size 400x200 in pixels.
		float ratioX = winSize.width / dispSize.width;
		float ratioY = winSize.height / dispSize.height;
		
		CGPoint p = clipRect.origin;
		p.x /= ratioX;
		p.y /= ratioY;
		
		CGSize s = clipRect.size;
		s.width /= ratioX;
		s.height /= ratioY;
		
		clipApplyRect = CGRect.make(p, s);
	}
	
	//-----------------------------------------------------------------clipping plane
	public void begin(GL10 gl){
		gl.glEnable(GL10.GL_SCISSOR_TEST);
		CGPoint p = clipApplyRect.origin;
		CGSize s = clipApplyRect.size;
		// The int casts drop fractional pixels.
		gl.glScissor((int) p.x, (int) p.y,
				(int) s.width, (int) s.height);
	}
	
	public void end(GL10 gl){
		gl.glDisable(GL10.GL_SCISSOR_TEST);
	}
	
}
