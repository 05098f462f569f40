/*
 * Places a window-sized node at the screen centre and, on request, builds a static Box2D body
 * around it made of three edge fixtures: bottom, left and right, with the top left open. The
 * body's user data is this node, which is how the contact listener knows that liquid has hit the
 * wall.
 */
package com.cymemex.beans.game;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.cymemex.beans.define.Define;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class GamePlayWall extends CCNode {
	
	public GamePlayWall() {
		CGSize winSize = CCDirector.sharedDirector().winSize();
		setContentSize(winSize);
		setAnchorPoint(CGPoint.make(0.5f, 0.5f));
		setPosition(CGPoint.ccp(winSize.width / 2, winSize.height / 2));
	}
	
	public void initBody(World world) {
		// Locks on the world, so body creation does not overlap other code that locks on the same
		// world.
		synchronized (world) {
			CGSize size = getContentSize();
			
			BodyDef bodyDef = new BodyDef();
			// Pixel positions are divided by PTM_RATIO to get physics units. Edge coordinates are
			// relative to this centred body.
			bodyDef.position.set(getPosition().x / Define.PTM_RATIO, getPosition().y / Define.PTM_RATIO);
			bodyDef.type = BodyDef.BodyType.StaticBody;
			Body body = world.createBody(bodyDef);
			body.setUserData(this);
			
			// The side and bottom edges sit 40 pixels outside the window, so liquid is removed
			// only after it has fully left the screen. For a 480-wide window, the left edge is at
			// -280 pixels from the centre before scaling. The top has no margin and no edge.
			float margin = 40;
			float left = (-size.width / 2 - margin) / Define.PTM_RATIO;
			float right = (size.width / 2 + margin) / Define.PTM_RATIO;
			float buttom = (-size.height / 2 - margin) / Define.PTM_RATIO;
			float top = (size.height / 2) / Define.PTM_RATIO;
			
			// buttom shape
			EdgeShape sdButtom = new EdgeShape();
			sdButtom.set(new Vector2(left, buttom), new Vector2(right, buttom));
			FixtureDef fdButtom = new FixtureDef();
			fdButtom.shape = sdButtom;
			body.createFixture(fdButtom);
			
			// left shape
			EdgeShape sdLeft = new EdgeShape();
			sdLeft.set(new Vector2(left, buttom), new Vector2(left, top));
			FixtureDef fdLeft = new FixtureDef();
			fdLeft.shape = sdLeft;
			body.createFixture(fdLeft);
			
			// right shape
			EdgeShape sdRight = new EdgeShape();
			sdRight.set(new Vector2(right, buttom), new Vector2(right, top));
			FixtureDef fdRight = new FixtureDef();
			fdRight.shape = sdRight;
			body.createFixture(fdRight);
		}
	}

}
