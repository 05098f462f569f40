// Stands in for cocos2d-android's org.cocos2d.nodes.CCNode (engine not rebuilt; draws nothing).
// Keeps the node tree, its geometry and transforms, and hands actions and schedules to the
// action manager and the scheduler, paused while the node is not running.
package org.cocos2d.nodes;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.actions.CCActionManager;
import org.cocos2d.actions.CCScheduler;
import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.actions.base.CCAction;
import org.cocos2d.opengl.CCCamera;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

import android.view.MotionEvent;

public class CCNode {
	private final ArrayList<CCNode> children = new ArrayList<CCNode>();
	private CCNode parent;
	private int tag = -1;
	private int zOrder;
	private float x, y;
	private float anchorX, anchorY;
	private float width, height;
	private float scaleX = 1, scaleY = 1;
	private float rotation;
	private boolean visible = true;
	private boolean relativeAnchorPoint = true;
	private boolean isRunning;
	private Object userData;
	private CCCamera camera;

	public CCNode() {
	}

	public static CCNode node() {
		return new CCNode();
	}

	// ---- tree ----

	public CCNode addChild(CCNode child) {
		return addChild(child, child.zOrder, child.tag);
	}

	public CCNode addChild(CCNode child, int z) {
		return addChild(child, z, child.tag);
	}

	/** Inserts child after every child of lower or equal z; enters it at once when this node runs. */
	public CCNode addChild(CCNode child, int z, int tag) {
		// the engine only asserts this (asserts are off on a device): a child added again moves here
		if (child.parent != null)
			synchronized (child.parent.children) {
				child.parent.children.remove(child);
			}
		child.tag = tag;
		child.zOrder = z;
		child.parent = this;
		synchronized (children) {
			insert(child);
		}
		if (isRunning)
			child.onEnter();
		return this;
	}

	private void insert(CCNode child) {
		int i = children.size();
		while (i > 0 && children.get(i - 1).zOrder > child.zOrder)
			i--;
		children.add(i, child);
	}

	public void setZOrder(int z) {
		zOrder = z;
		if (parent != null) {
			synchronized (parent.children) {
				parent.children.remove(this);
				parent.insert(this);
			}
		}
	}

	public CCNode getChildByTag(int tag) {
		synchronized (children) {
			for (CCNode c : children)
				if (c.tag == tag)
					return c;
		}
		return null;
	}

	/** The live child list, ordered by z then insertion; lock it to iterate from another thread. */
	public List<CCNode> getChildren() {
		return children;
	}

	public CCNode getParent() {
		return parent;
	}

	public void removeSelf() {
		removeFromParentAndCleanup(true);
	}

	public void removeFromParentAndCleanup(boolean cleanup) {
		if (parent != null)
			parent.removeChild(this, cleanup);
	}

	public void removeChild(CCNode child, boolean cleanup) {
		synchronized (children) {
			if (!children.contains(child))
				return;
		}
		detach(child, cleanup);
		synchronized (children) {
			children.remove(child);
		}
	}

	public void removeChildByTag(int tag, boolean cleanup) {
		CCNode child = getChildByTag(tag);
		if (child != null)
			removeChild(child, cleanup);
	}

	public void removeAllChildren(boolean cleanup) {
		ArrayList<CCNode> copy;
		synchronized (children) {
			copy = new ArrayList<CCNode>(children);
			children.clear();
		}
		for (CCNode c : copy)
			detach(c, cleanup);
	}

	private void detach(CCNode child, boolean cleanup) {
		if (child.isRunning)
			child.onExit();
		if (cleanup)
			child.cleanup();
		child.parent = null;
	}

	/** Stops this node's actions and schedules and those of its children. */
	public void cleanup() {
		stopAllActions();
		unscheduleAllSelectors();
		for (CCNode c : snapshot())
			c.cleanup();
	}

	private ArrayList<CCNode> snapshot() {
		synchronized (children) {
			return new ArrayList<CCNode>(children);
		}
	}

	// ---- life cycle ----

	public void onEnter() {
		isRunning = true;
		for (CCNode c : snapshot())
			if (!c.isRunning && c.parent == this)
				c.onEnter();
		CCScheduler.sharedScheduler().resumeTarget(this);
		CCActionManager.sharedManager().resumeTarget(this);
	}

	public void onEnterTransitionDidFinish() {
		for (CCNode c : snapshot())
			c.onEnterTransitionDidFinish();
	}

	public void onExit() {
		CCScheduler.sharedScheduler().pauseTarget(this);
		CCActionManager.sharedManager().pauseTarget(this);
		isRunning = false;
		for (CCNode c : snapshot())
			if (c.isRunning)
				c.onExit();
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void draw(GL10 gl) {
	}

	/**
	 * Empty in this stub; the engine's visit applies the node's transform and draws it and its
	 * children in z order.
	 */
	public void visit(GL10 gl) {
	}

	// ---- properties ----

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public Object getUserData() {
		return userData;
	}

	public void setUserData(Object data) {
		userData = data;
	}

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean v) {
		visible = v;
	}

	public CGPoint getPosition() {
		return CGPoint.ccp(x, y);
	}

	public void setPosition(CGPoint p) {
		setPosition(p.x, p.y);
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public CGPoint getAnchorPoint() {
		return CGPoint.ccp(anchorX, anchorY);
	}

	public void setAnchorPoint(CGPoint p) {
		setAnchorPoint(p.x, p.y);
	}

	public void setAnchorPoint(float x, float y) {
		anchorX = x;
		anchorY = y;
	}

	public CGPoint getAnchorPointInPixels() {
		return CGPoint.ccp(anchorX * width, anchorY * height);
	}

	public CGSize getContentSize() {
		return CGSize.make(width, height);
	}

	public void setContentSize(CGSize s) {
		setContentSize(s.width, s.height);
	}

	public void setContentSize(float w, float h) {
		width = w;
		height = h;
	}

	/** false: the position is the node's bottom-left and the anchor is only the pivot. */
	public void setRelativeAnchorPoint(boolean b) {
		relativeAnchorPoint = b;
	}

	public float getRotation() {
		return rotation;
	}

	public void setRotation(float deg) {
		rotation = deg;
	}

	public float getScale() {
		return scaleX;
	}

	public void setScale(float s) {
		scaleX = s;
		scaleY = s;
	}

	public float getScaleX() {
		return scaleX;
	}

	public void setScaleX(float s) {
		scaleX = s;
	}

	public float getScaleY() {
		return scaleY;
	}

	public void setScaleY(float s) {
		scaleY = s;
	}

	public CCCamera getCamera() {
		if (camera == null)
			camera = new CCCamera();
		return camera;
	}

	// ---- transforms: {a, b, c, d, tx, ty} maps (x, y) to (a*x + c*y + tx, b*x + d*y + ty) ----

	private float[] nodeToParent() {
		float ax = anchorX * width, ay = anchorY * height;
		double r = -Math.toRadians(rotation);
		float cos = (float) Math.cos(r), sin = (float) Math.sin(r);
		float a = cos * scaleX, b = sin * scaleX, c = -sin * scaleY, d = cos * scaleY;
		float tx = x, ty = y;
		if (!relativeAnchorPoint) {
			tx += ax;
			ty += ay;
		}
		tx -= a * ax + c * ay;
		ty -= b * ax + d * ay;
		return new float[] { a, b, c, d, tx, ty };
	}

	private float[] nodeToWorld() {
		float[] m = nodeToParent();
		for (CCNode p = parent; p != null; p = p.parent) {
			float[] q = p.nodeToParent();
			m = new float[] { q[0] * m[0] + q[2] * m[1], q[1] * m[0] + q[3] * m[1], q[0] * m[2] + q[2] * m[3],
					q[1] * m[2] + q[3] * m[3], q[0] * m[4] + q[2] * m[5] + q[4], q[1] * m[4] + q[3] * m[5] + q[5] };
		}
		return m;
	}

	private static CGPoint apply(float[] m, float px, float py) {
		return CGPoint.ccp(m[0] * px + m[2] * py + m[4], m[1] * px + m[3] * py + m[5]);
	}

	private CGRect bounds(float[] m) {
		CGPoint[] q = { apply(m, 0, 0), apply(m, width, 0), apply(m, 0, height), apply(m, width, height) };
		float minX = q[0].x, maxX = q[0].x, minY = q[0].y, maxY = q[0].y;
		for (CGPoint p : q) {
			minX = Math.min(minX, p.x);
			maxX = Math.max(maxX, p.x);
			minY = Math.min(minY, p.y);
			maxY = Math.max(maxY, p.y);
		}
		return CGRect.make(minX, minY, maxX - minX, maxY - minY);
	}

	public CGPoint convertToWorldSpace(CGPoint p) {
		return apply(nodeToWorld(), p.x, p.y);
	}

	public CGPoint convertToNodeSpace(CGPoint p) {
		float[] m = nodeToWorld();
		float det = m[0] * m[3] - m[1] * m[2];
		float px = p.x - m[4], py = p.y - m[5];
		return CGPoint.ccp((m[3] * px - m[2] * py) / det, (m[0] * py - m[1] * px) / det);
	}

	/** The parent-space box around (0, 0, content size). */
	public CGRect getBoundingBox() {
		return bounds(nodeToParent());
	}

	/** The world-space box around (0, 0, content size), computed without getBoundingBox(). */
	public CGRect getBoundingBoxInWorld() {
		return bounds(nodeToWorld());
	}

	/** p in world coordinates. */
	public boolean isContainsPoint(CGPoint p) {
		return CGRect.containsPoint(getBoundingBoxInWorld(), p);
	}

	/** The event's view coordinates, converted with the director. */
	public boolean isContainsPoint(MotionEvent e) {
		return isContainsPoint(CCDirector.sharedDirector().convertToGL(CGPoint.ccp(e.getX(), e.getY())));
	}

	// ---- actions and schedules ----

	public CCAction runAction(CCAction action) {
		CCActionManager.sharedManager().addAction(action, this, !isRunning);
		return action;
	}

	public void stopAction(CCAction action) {
		CCActionManager.sharedManager().removeAction(action);
	}

	public void stopAction(int tag) {
		CCActionManager.sharedManager().removeAction(tag, this);
	}

	public void stopAllActions() {
		CCActionManager.sharedManager().removeAllActions(this);
	}

	public void schedule(String selector) {
		schedule(selector, 0);
	}

	/** Calls public void selector(float) every interval seconds until unscheduled. */
	public void schedule(String selector, float interval) {
		CCScheduler.sharedScheduler().schedule(selector, this, interval, !isRunning);
	}

	public void schedule(UpdateCallback callback) {
		CCScheduler.sharedScheduler().schedule(callback, this, 0, !isRunning);
	}

	public void unschedule(String selector) {
		CCScheduler.sharedScheduler().unschedule(selector, this);
	}

	public void unscheduleAllSelectors() {
		CCScheduler.sharedScheduler().unscheduleAllSelectors(this);
	}

	public void pauseSchedulerAndActions() {
		CCScheduler.sharedScheduler().pauseTarget(this);
		CCActionManager.sharedManager().pauseTarget(this);
	}

	public void resumeSchedulerAndActions() {
		CCScheduler.sharedScheduler().resumeTarget(this);
		CCActionManager.sharedManager().resumeTarget(this);
	}
}
