/*
 * Animates a beaker's cap closing and gives the cap a static Box2D body in the physics world.
 * runActionClear waits one second, then actionStart places the cap above the beaker, builds its
 * body and shows it at quarter scale. The cap then grows, settles and drops onto the beaker top.
 * actionEnd moves the body to match, flashes a lux overlay and invokes the caller's callback by
 * name. The body's shape comes from the line paths of the SVG body definition looked up by the
 * cap's file name.
 */
package com.cymemex.beans.object.beaker;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.cymemex.beans.define.Define;
import com.cymemex.beans.define.DefinedSound;
import com.cymemex.beans.game.GamePlayManager;
import com.cymemex.beans.svg.BodyCreateDef;
import com.cymemex.template.utils.MethodInvoker;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class BeakerCap extends CCSprite {

	private Beaker beaker;
	private String file;
	private World world;
	private Body body;
	private Object actionTarget;
	private String actionCallback;
	/**
	 * Set by the first runActionClear and never cleared, so the close action and body creation
	 * happen at most once per cap.
	 */
	private boolean isRunningAction;
	
	public BeakerCap(Beaker beaker, String file, World world) {
		super(file);
		this.beaker = beaker;
		this.file = file;
		this.world = world;
		isRunningAction = false;
	}

	public void initBody() {
		// Holds the world's monitor while the body and fixtures are created, so code that
		// synchronizes on the same world waits until this is done.
		synchronized (world) {
			CGPoint p = getPosition();
			// Needs a parent. The body starts at the cap's world position divided by PTM_RATIO,
			// which turns points into Box2D units.
			p = getParent().convertToWorldSpace(p);
			CGSize s = getContentSize();		
			BodyDef bodyDef = new BodyDef();
			bodyDef.position.set(p.x/Define.PTM_RATIO, p.y/Define.PTM_RATIO);
			bodyDef.type = BodyDef.BodyType.StaticBody;
			body = world.createBody(bodyDef);
			// The user data points back to this cap so a Body can be mapped to its sprite.
			body.setUserData(this);
			BodyCreateDef svgBodyDef = GamePlayManager.getInstance().getBodyDef(this.file);		
			// Creates one polygon fixture per line path in the SVG definition.
			for (String linePath : svgBodyDef.linePathList) {
				BeakerLinePath bodyPath = new BeakerLinePath(linePath);
				Vector2[] vertices = new Vector2[bodyPath.pathList.size()];
				for (int i=0; i<bodyPath.pathList.size(); i++) {
					CGPoint point = bodyPath.pathList.get(i).copy();
					// Each vertex is shifted from the definition's origin (svgBodyDef.x,
					// svgBodyDef.y) to the cap's world position less its size, then converted into
					// the cap's node space and scaled by PTM_RATIO.
					point.x = point.x-svgBodyDef.x+p.x-s.width;
					point.y = point.y-svgBodyDef.y+p.y-s.height;
					point = convertToNodeSpace(point);
					vertices[i] = new Vector2(point.x/Define.PTM_RATIO, point.y/Define.PTM_RATIO);
				}
				PolygonShape shape = new PolygonShape();		
				shape.set(vertices);   
				FixtureDef fixtureDef = new FixtureDef();
				fixtureDef.shape = shape;
				body.createFixture(fixtureDef);
			}
		}
	}
	
	public void runActionClear(Object actionTarget, String actionCallback) {
		if (isRunningAction) return;
		
		isRunningAction = true;
		this.actionTarget = actionTarget;
		this.actionCallback = actionCallback;
		CGSize s = beaker.getContentSize();
		// The sequence is a 1 s delay, then actionStart (scale 0.25), a grow to 1.02 and back to 1
		// over 0.14 s each, a 0.07 s move to the beaker's top center, and finally actionEnd. The
		// close sound plays at once, before the delay.
		CCDelayTime delay = CCDelayTime.action(1f);
		CCCallFunc actionStart = CCCallFunc.action(this, "actionStart");
		CCScaleTo scale1 = CCScaleTo.action(0.14f, 1.02f);
		CCScaleTo scale2 = CCScaleTo.action(0.14f, 1);
		CCMoveTo move = CCMoveTo.action(0.07f, CGPoint.ccp(s.width/2f, s.height));
		CCCallFunc actionEnd = CCCallFunc.action(this, "actionEnd");
		runAction(CCSequence.actions(delay, actionStart, scale1, scale2, move, actionEnd));
		
		GamePlayManager.getInstance().playEffect(DefinedSound.SOUND_EFFECT_BEAKER_CLOSE);
	}
	public void actionStart() {
		CGSize s = beaker.getContentSize();
		// The cap starts 92 above the beaker's center.
		CGPoint p = CGPoint.ccp(s.width/2f, s.height/2f+92);
		setPosition(p);
		initBody();
		setVisible(true);
		setScale(0.25f);
	}	
	public void actionEnd() {	
		CGPoint p = getPosition();
		p = getParent().convertToWorldSpace(p);
		// The body was made at the start position and the move action doesn't carry it along, so
		// it is set here to the final world position with angle 0.
		body.setTransform(new Vector2(p.x/Define.PTM_RATIO, p.y/Define.PTM_RATIO), 0);
		runLuxAction();
		// 캡 액션이 끝나면 콜백 호출
		new MethodInvoker(this.actionTarget, this.actionCallback).execute();
	}
	private void runLuxAction() {
		// The overlay name swaps ".png" for "_lux.png", and the overlay fades out over 0.14 s.
		String luxFile = file.replace(".png", "_lux.png");
		CCSprite sp = new CCSprite(luxFile);		
		sp.setAnchorPoint(0.5f, 0.5f);
		sp.setPosition(getContentSize().width/2f, getContentSize().height/2f);
		addChild(sp);
		CCFadeOut fade = CCFadeOut.action(0.14f);		
		sp.runAction(fade);
	}
}
