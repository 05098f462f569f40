/*
 * A layer that passes each of the four touch callbacks to one optional listener and returns false
 * when no listener is set. Touch is turned on in the constructor. By default the layer registers
 * as a targeted delegate at priority Integer.MIN_VALUE + 1 on the shared dispatcher. Constructing
 * it with true uses CCLayer's standard registration instead.
 */
package com.cymemex.cocos2d.layers;

import android.view.MotionEvent;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCLayer;

/**
 *==================================================<br>
 * @description : Layer that process touch event.<br>
 *  - ccTouchesBegan<br>
 *  - ccTouchesMoved<br>
 *  - ccTouchesEnded<br>
 *  - ccTouchesCancelled<br>
 *==================================================
 */
public class FGTouchLayer extends CCLayer {
	
	private OnTouchListener listener;
	/**
	 * Stays false unless the one-argument constructor is given true.
	 */
	private boolean isStandard;
	
	public FGTouchLayer(){
		super();
		setIsTouchEnabled(true);
	}
	public FGTouchLayer(boolean isStandard){
		this();
		this.isStandard = isStandard;
	}
	
	@Override
	protected void registerWithTouchDispatcher() {
		if(isStandard){
			super.registerWithTouchDispatcher();
		}else{
			// Non-standard layers use the front priority, so they get touches before delegates
			// with higher priority values.
			bringToFrontAtTouchDispatcher();
		}
	}
	@Override
	public boolean ccTouchesBegan(MotionEvent e) {
		return listener!=null ? listener.ccTouchesBegan(e) : false;
	}
	@Override
	public boolean ccTouchesMoved(MotionEvent e) {
		return listener!=null ? listener.ccTouchesMoved(e) : false;
	}
	@Override
	public boolean ccTouchesEnded(MotionEvent e) {
		return listener!=null ? listener.ccTouchesEnded(e) : false;
	}
	@Override
	public boolean ccTouchesCancelled(MotionEvent e) {
		return listener!=null ? listener.ccTouchesCancelled(e) : false;
	}
	
	public void setOnTouchListener(OnTouchListener listener){
		this.listener = listener;
	}
	
	public void bringToFrontAtTouchDispatcher(int prio) {
		// Removing the delegate first means a priority change replaces the registration instead of
		// adding a second one.
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		// The true argument makes the layer swallow the touches it claims.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, prio, true);
	}
	public void bringToFrontAtTouchDispatcher() {
		// One above the smallest int puts this layer ahead of every delegate except one registered
		// at exactly Integer.MIN_VALUE.
		bringToFrontAtTouchDispatcher(Integer.MIN_VALUE + 1);
	}
	public interface OnTouchListener{
		public boolean ccTouchesBegan(MotionEvent e);
		public boolean ccTouchesMoved(MotionEvent e);
		public boolean ccTouchesEnded(MotionEvent e);
		public boolean ccTouchesCancelled(MotionEvent e);
	}
}
