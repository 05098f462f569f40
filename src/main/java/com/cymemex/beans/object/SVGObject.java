/*
 * Gives each movable stage object one sprite and one static body that must stay together. Every
 * change of place goes through moveDiff, which clamps the position against the move bar and sets
 * both sprite and body. tick then copies one side onto the other, as synchronizeFlag says. Touch
 * handling is built once, on the first onEnter, after subclasses add their children in
 * initChildren. The world object serves as the lock around body creation and drag moves.
 */
package com.cymemex.beans.object;

import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.cymemex.beans.define.Define;
import com.cymemex.beans.game.GamePlayManager;
import com.cymemex.beans.object.beaker.BeakerLinePath;
import com.cymemex.beans.svg.BodyCreateDef;
import com.cymemex.beans.svg.ObjectCreateDef;
import com.cymemex.cocos2d.layers.FGTouchLayer;

import org.cocos2d.config.ccMacros;
import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

/**
 * Stage object read from the stage SVG (beaker, bumper, teleport): a sprite centred on its def's
 * rectangle with a static Box2D body (32 px per metre, itself as user data, one polygon per
 * body_def path of its file). synchronizeFlag 1 = the sprite drives the body, 2 = the body drives
 * the sprite. Touches come through an FGTouchLayer child; a drag moves the object along its move
 * bar when its def allows dragging (move 1), move 2 makes it go back and forth along the bar by
 * itself, taking def.time seconds per run (1 s when unset). The rotate direction is -1 for a
 * negative def.direction, else 1.
 */
public class SVGObject extends CCSprite {

	protected World world;
	protected Body body;
	protected MoveBar moveBar;
	/**
	 * Defaults to 2, so the sprite follows the body unless a subclass switches it to 1.
	 */
	protected int synchronizeFlag = 2;

	protected ObjectCreateDef def;
	private FGTouchLayer touchLayer;
	private boolean isInitChildren;
	private CGPoint touchStartPoint;
	private CGPoint prevTouchPoint;
	/**
	 * +1 moves toward the bar's max end and -1 toward its min end; autoMove flips it at each end.
	 */
	private int autoMoveSign = 1;

	public SVGObject(ObjectCreateDef def, World world) {
		super();
		this.def = def;
		this.world = world;
		initTexture(def.file);
		CGSize s = getContentSize();
		setAnchorPoint(0.5f, 0.5f);
		// The def's x and y are the image's bottom-left, so adding half the size puts the centred
		// anchor in the middle of the image; for example, x 100 and width 40 give 120.
		setPosition(def.x + s.width / 2, def.y + s.height / 2);
		initBody(s);
	}

	protected void initTexture(String file) {
		setTexture(file, true);
	}

	/**
	 * One polygon per body_def path, measured from the centre of the body_def image; a plain box
	 * when the file has no body_def entry.
	 */
	private void initBody(CGSize s) {
		synchronized (world) {
			BodyDef bodyDef = new BodyDef();
			bodyDef.type = BodyDef.BodyType.StaticBody;
			// Box2D works in metres, so pixels are divided by PTM_RATIO (32 px per metre); for
			// example, x 120 px becomes 3.75 m.
			bodyDef.position.set(getPosition().x / Define.PTM_RATIO, getPosition().y / Define.PTM_RATIO);
			body = world.createBody(bodyDef);
			body.setUserData(this);
			BodyCreateDef svgBodyDef = GamePlayManager.getInstance().getBodyDef(def.file);
			if (svgBodyDef == null) {
				PolygonShape shape = new PolygonShape();
				// setAsBox takes half extents, so a 40 x 20 image gives a box reaching 0.625 m and
				// 0.3125 m either side of the centre.
				shape.setAsBox(s.width / 2 / Define.PTM_RATIO, s.height / 2 / Define.PTM_RATIO);
				body.createFixture(shape, 0);
				shape.dispose();
				return;
			}
			for (String linePath : svgBodyDef.linePathList) {
				BeakerLinePath bodyPath = new BeakerLinePath(linePath);
				Vector2[] vertices = new Vector2[bodyPath.pathList.size()];
				for (int i = 0; i < vertices.length; i++) {
					CGPoint p = bodyPath.pathList.get(i);
					// Points are shifted so the centre of the body_def image becomes the origin,
					// matching a body placed at the sprite's centre. For example, a point at 50 in
					// an image at x 10 of width 60 gives (50 - 10 - 30) / 32 = 0.3125 m.
					vertices[i] = new Vector2((p.x - svgBodyDef.x - svgBodyDef.width / 2) / Define.PTM_RATIO,
							(p.y - svgBodyDef.y - svgBodyDef.height / 2) / Define.PTM_RATIO);
				}
				PolygonShape shape = new PolygonShape();
				shape.set(vertices);
				body.createFixture(shape, 0);
				shape.dispose();
			}
		}
	}

	protected void initChildren() {}

	@Override
	public void onEnter() {
		super.onEnter();
		// onEnter runs each time the node enters a running scene; the flag builds the children and
		// the touch layer only once, so entering again does not add a second listener.
		if (!isInitChildren) {
			isInitChildren = true;
			initChildren();
			addTouchLayer();
		}
	}

	private void addTouchLayer() {
		touchLayer = new FGTouchLayer();
		touchLayer.setOnTouchListener(new FGTouchLayer.OnTouchListener() {
			public boolean ccTouchesBegan(MotionEvent e) {
				CGPoint p = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(e.getX(), e.getY()));
				// The touch is refused if this object or any ancestor is hidden, so a hidden
				// object never starts a drag.
				for (CCNode n = SVGObject.this; n != null; n = n.getParent()) {
					if (!n.getVisible()) return false;
				}
				if (GamePlayManager.getInstance().isPause() || !isContainsPoint(p)) return false;
				// A non-null prevTouchPoint marks the touch as owned by this object for the moved,
				// ended and cancelled callbacks.
				touchStartPoint = p;
				prevTouchPoint = p;
				touchesBegan(p);
				return true;
			}

			public boolean ccTouchesMoved(MotionEvent e) {
				if (prevTouchPoint == null) return false;
				CGPoint p = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(e.getX(), e.getY()));
				// diff is the step since the last event, not since the touch began, so each move
				// adds only the new motion.
				CGPoint diff = CGPoint.ccpSub(p, prevTouchPoint);
				prevTouchPoint = p;
				// An object that can't be dragged, or has no bar, still keeps the touch (returns
				// true) but does not move.
				if (isMovePossible() && moveBar != null) {
					synchronized (world) {
						touchesMoved(p, diff);
					}
				}
				return true;
			}

			public boolean ccTouchesEnded(MotionEvent e) {
				if (prevTouchPoint == null) return false;
				CGPoint p = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(e.getX(), e.getY()));
				prevTouchPoint = null;
				touchesEnded(p);
				// A touch that stayed within 10 px of where it began and ends on the object is a tap.
				if (CGPoint.ccpDistance(touchStartPoint, p) < 10 && isContainsPoint(p)) {
					click();
				}
				return true;
			}

			public boolean ccTouchesCancelled(MotionEvent e) {
				if (prevTouchPoint == null) return false;
				prevTouchPoint = null;
				touchesEnded(CCDirector.sharedDirector().convertToGL(CGPoint.ccp(e.getX(), e.getY())));
				return true;
			}
		});
		addChild(touchLayer);
	}

	public void removeTouchLayer() {
		if (touchLayer != null) {
			CCTouchDispatcher.sharedDispatcher().removeDelegate(touchLayer);
			touchLayer.removeSelf();
			touchLayer = null;
		}
	}

	protected void touchesBegan(CGPoint p) {}

	protected void touchesMoved(CGPoint p, CGPoint diff) {
		moveDiff(diff);
	}

	protected void touchesEnded(CGPoint p) {}

	protected void click() {}

	public boolean isContainsPoint(CGPoint p) {
		return CGRect.containsPoint(getBoundingBoxInWorld(), p);
	}

	public void moveDiff(CGPoint diff) {
		CGPoint pos = tuningPosition(CGPoint.ccpAdd(getPosition(), diff));
		setPosition(pos);
		// The body angle is the sprite's rotation negated and converted to radians, because
		// cocos2d rotates clockwise in degrees and Box2D counter-clockwise in radians; 90 becomes
		// about -1.571.
		body.setTransform(pos.x / Define.PTM_RATIO, pos.y / Define.PTM_RATIO, -ccMacros.CC_DEGREES_TO_RADIANS(getRotation()));
	}

	/**
	 * Clamps each component of newPos to [getMinPosition(), getMaxPosition()]; unchanged without
	 * a move bar.
	 */
	protected CGPoint tuningPosition(CGPoint newPos) {
		if (moveBar == null) return newPos;
		CGPoint min = getMinPosition();
		CGPoint max = getMaxPosition();
		// Each component is clamped on its own: with min x 100 and max x 300, 320 becomes 300 and
		// 50 becomes 100. The other axis stays at its current value, because min and max both copy
		// it.
		return CGPoint.ccp(Math.max(min.x, Math.min(max.x, newPos.x)), Math.max(min.y, Math.min(max.y, newPos.y)));
	}

	/** The bar's far end along its axis; the other component is the current one. */
	public CGPoint getMaxPosition() {
		CGRect r = moveBar.getBoundingBoxInWorld();
		CGPoint p = getPosition();
		if (moveBar.getDirection() == 0) {
			// The object's centre can reach the bar's far edge, so half the object may hang past
			// the bar.
			p.x = r.origin.x + r.size.width;
		} else {
			p.y = r.origin.y + r.size.height;
		}
		return p;
	}

	/** The bar's near end along its axis; the other component is the current one. */
	public CGPoint getMinPosition() {
		CGRect r = moveBar.getBoundingBoxInWorld();
		CGPoint p = getPosition();
		if (moveBar.getDirection() == 0) {
			p.x = r.origin.x;
		} else {
			p.y = r.origin.y;
		}
		return p;
	}

	public boolean isMoveTypeAuto() {
		return def.move == Define.OBJECT_MOVE_TYPE_AUTO && moveBar != null;
	}

	/**
	 * One physics step of the back-and-forth run along the bar, turning at either end.
	 */
	public void autoMove() {
		boolean isHorizontal = moveBar.getDirection() == 0;
		CGPoint min = getMinPosition();
		CGPoint max = getMaxPosition();
		float from = isHorizontal ? min.x : min.y;
		float to = isHorizontal ? max.x : max.y;
		float curr = isHorizontal ? getPosition().x : getPosition().y;
		float interval = (float) CCDirector.sharedDirector().getAnimationInterval();
		// The speed is the bar length over def.time seconds. For example, a 200 px bar with time 4
		// and an interval of 1/60 moves 200 / 4 / 60 ≈ 0.83 px per call.
		float next = curr + autoMoveSign * (to - from) / (def.time > 0 ? def.time : 1) * interval;
		// Overshoot is cut to the end and the direction reversed, so the position never leaves
		// [from, to].
		if (next >= to) {
			next = to;
			autoMoveSign = -1;
		} else if (next <= from) {
			next = from;
			autoMoveSign = 1;
		}
		moveDiff(isHorizontal ? CGPoint.ccp(next - curr, 0) : CGPoint.ccp(0, next - curr));
	}

	public void tick(float dt) {
		if (isMoveTypeAuto()) {
			autoMove();
		}
		if (synchronizeFlag == 1) {
			synchronizeSpriteToBody(getPosition(), -ccMacros.CC_DEGREES_TO_RADIANS(getRotation()));
		} else if (synchronizeFlag == 2) {
			synchronizeBodyToSprite();
		}
	}

	protected void synchronizeBodyToSprite() {
		Vector2 v = body.getPosition();
		setPosition(v.x * Define.PTM_RATIO, v.y * Define.PTM_RATIO);
		setRotation((float) -Math.toDegrees(body.getAngle()));
	}

	protected void synchronizeSpriteToBody(CGPoint p, float angle) {
		body.setTransform(p.x / Define.PTM_RATIO, p.y / Define.PTM_RATIO, angle);
	}

	public void initMoveBar(MoveBar bar) {
		moveBar = bar;
	}

	public MoveBar getMoveBar() {
		return moveBar;
	}

	public Body getBody() {
		return body;
	}

	public String getFile() {
		return def.file;
	}

	public String getClearTerms() {
		return def.clearTerms;
	}

	public String getLimitLine() {
		return def.limitLine;
	}

	public boolean isMine() {
		return def.isMine;
	}

	public boolean isHide() {
		return def.isHide;
	}

	public int getDefineAngle() {
		return def.angle;
	}

	public boolean isMovePossible() {
		return def.move == Define.OBJECT_MOVE_TYPE_DRAG;
	}

	public boolean isRotateTypeAuto() {
		return def.isSpin;
	}

	public int getRotateDirection() {
		return def.direction < 0 ? -1 : 1;
	}

	public ccColor3B getLiquidColor() {
		return def.color;
	}

	public int getCreateLiquidCount() {
		return def.liquidNum;
	}
}
