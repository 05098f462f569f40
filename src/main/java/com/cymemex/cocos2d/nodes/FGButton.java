package com.cymemex.cocos2d.nodes;

import android.view.MotionEvent;

import com.cymemex.cocos2d.layers.FGTouchLayer;
import com.cymemex.template.utils.MethodInvoker;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

/**
 *==================================================<br>
 * @description : It's just a button<br>
 *  in case you want to put some picture somewhere as button<br>
 *==================================================
 */
public class FGButton extends CCSprite{
	
	protected String selector;
	protected Object target;
	protected FGTouchLayer touchLayer;
	/** set when the touch leaves the button or is cancelled; the touch then no longer triggers the button. */
	private boolean isTouchOut;
	private MethodInvoker methodInvoker;
	protected boolean isEnabled = true;
	
	/**
	 * The invoker is rebuilt on every enter, and only when both target and selector are set.
	 * Without them, touches never fire an action. The touch layer is added on the first enter
	 * only; as a child it registers again by itself on each later enter.
	 */
	@Override
	public void onEnter() {
		super.onEnter();
		if(target != null && selector != null ){
			methodInvoker = new MethodInvoker(target, selector, 0L, this);
		}
		if(touchLayer == null) addTouchLayer();
	}
	private void addTouchLayer(){
		touchLayer = new FGTouchLayer();
		final CCNode button = this;
		touchLayer.setOnTouchListener(new FGTouchLayer.OnTouchListener() {
			
			@Override
			public boolean ccTouchesEnded(MotionEvent e) {
				boolean ret = false;
				if(isEnabled) {
					ccTouchEndDoSomething();
					// The action fires only if the touch never left the button and ends inside it.
					// The visual reset runs either way.
					if(!isTouchOut && button.isContainsPoint(e) && methodInvoker != null) {
						methodInvoker.execute();
						ret = true;
					}
				}
				return ret;
			}
			
			@Override
			public boolean ccTouchesCancelled(MotionEvent e) {
				// Marking the touch out means no later end event can fire the action.
				isTouchOut = true;
				ccTouchEndDoSomething();
				return false;
			}
			
			@Override
			public boolean ccTouchesMoved(MotionEvent e) {
				boolean ret = false;
				if (!isTouchOut) {
					if (button.isContainsPoint(e)) {
						ccTouchMoveDoSomething();
						ret = true;
					} else {
						// Once the finger leaves, the touch stays out until the next began, even
						// if it comes back inside.
						isTouchOut = true;
					}
				}
				return ret;
			}
			
			@Override
			public boolean ccTouchesBegan(MotionEvent e) {
				boolean ret = false;
				// Reset for each touch so an earlier slide-out does not block this one.
				isTouchOut = false;
				if (isEnabled) {
					CCNode node = button;
					// Walks up to the root. Any hidden ancestor makes the button ignore the touch.
					while(node != null){
						if(!node.getVisible()){
							return ret;
						}
						node = node.getParent();
					}
					if (button.isContainsPoint(e)) {
						ccTouchBeganDoSomething();
						ret = true;
					}
				}
				return ret;
			}
		});
		addChild(touchLayer);
	}
	/** call back when ccTouchesBegan returns true */
	protected void ccTouchBeganDoSomething(){}
	/** call back when ccTouchesMoved returns true */
	protected void ccTouchMoveDoSomething(){}
	/** call back when ccTouchesEnded or ccTouchesCancelled */
	protected void ccTouchEndDoSomething(){}
	
	//-----------------------------------------------------------------get&set
	
	public void setImageFile(String normalFile) {}
	public FGTouchLayer getTouchLayer() {
		return touchLayer;
	}
	public boolean isEnabled() {
		return isEnabled;
	}
	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}
	
}
