/*
 * Handles physics contacts between Box2D bodies whose user data are game objects. preSolve turns
 * off any contact with a missing fixture or with a body that has no user data. beginContact
 * dispatches on the pair of user data types, checking both orders: liquids mix, teleports take
 * liquid, the wall removes liquid, and bounds mark liquid as landed. After each enabled begin
 * contact it asks the play layer to check whether the stage is complete.
 */
package com.cymemex.beans.game;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.cymemex.beans.define.DefinedSound;
import com.cymemex.beans.liquid.Liquid;
import com.cymemex.beans.object.Bound;
import com.cymemex.beans.object.Teleport;
import com.cymemex.beans.object.beaker.Beaker;

import org.cocos2d.types.ccColor3B;

public class GamePlayContactListener implements ContactListener {

	@Override
	public void preSolve(Contact c, Manifold oldManifold) {
		Fixture fixture1 = c.getFixtureA();
		Fixture fixture2 = c.getFixtureB();
		
		if(fixture1 != null && fixture2 != null) {
			Body body1 = fixture1.getBody();
			Body body2 = fixture2.getBody();
			
			Object userData1 = body1.getUserData();
			Object userData2 = body2.getUserData();
			
			// A body with no user data matches no game object, so its contact is disabled rather
			// than solved.
			if(userData1 == null || userData2 == null) {
				c.setEnabled(false);
			}
						
		} else {
			c.setEnabled(false);
		}
	}

	@Override
	public void postSolve(Contact c, ContactImpulse impulse) {}

	@Override
	public void beginContact(Contact c) {
		// Every contact branch and the completion check below run only when the contact is still
		// enabled.
		if (c.isEnabled()) {
			Fixture fixture1 = c.getFixtureA();
			Fixture fixture2 = c.getFixtureB();
			
			Body body1 = fixture1.getBody();
			Body body2 = fixture2.getBody();
			
			Object userData1 = body1.getUserData();
			Object userData2 = body2.getUserData();
			
			if(userData1 instanceof Liquid && userData2 instanceof Liquid) {
				contactLiquidAndLiquid((Liquid)userData1, (Liquid)userData2);
			}
			
			if (userData1 instanceof Liquid && userData2 instanceof Teleport) {
				// Disabling the contact keeps the liquid from bouncing off the teleport while the
				// teleport handles it.
				c.setEnabled(false);
				contactLiquidAndTeleport((Liquid)userData1, (Teleport)userData2);
			}
			if (userData2 instanceof Liquid && userData1 instanceof Teleport) {
				c.setEnabled(false);
				contactLiquidAndTeleport((Liquid)userData2, (Teleport)userData1);
			}
			
			if (userData1 instanceof GamePlayWall && userData2 instanceof Liquid) {
				contactWallAndLiquid((GamePlayWall)userData1, (Liquid)userData2);
			}
			
			if (userData2 instanceof GamePlayWall && userData1 instanceof Liquid) {
				contactWallAndLiquid((GamePlayWall)userData2, (Liquid)userData1);
			}
			
			if (userData1 instanceof Liquid && userData2 instanceof Bound) {
				contactLiquidAndBound((Liquid)userData1, (Bound)userData2);
			}
			if (userData2 instanceof Liquid && userData1 instanceof Bound) {
				contactLiquidAndBound((Liquid)userData2, (Bound)userData1);
			}
			
			// Runs after every enabled begin contact, whether or not any of the pairs above
			// matched.
			GamePlayLayer.getInstance().checkGameComplete();
		}
	}

	@Override
	public void endContact(Contact c) {}
	
	/**
	 * Passes the contact bound from one liquid to the other, so liquid touching liquid that
	 * already landed counts as landed too. When both have one, liquid1's bound wins.
	 */
	private void contactLiquidAndLiquid(Liquid liquid1, Liquid liquid2) {
		if(liquid1.getContactBound() != null) {
			liquid2.setContactBound(liquid1.getContactBound());
		} else if(liquid2.getContactBound() != null) {
			liquid1.setContactBound(liquid2.getContactBound());
		}
		
		// Colours are mixed only when they differ. If either liquid is in a beaker, the beaker
		// mixes its whole content; otherwise the two liquids mix directly.
		if(!ccColor3B.isEqualsToColor(liquid1.getColor(), liquid2.getColor())) {
			// 물감이 컵에 있을 때
			Beaker beaker = liquid1.getContactBeaker();
			if(beaker == null) {
				beaker = liquid2.getContactBeaker();
			}
			
			if(beaker != null) {
				beaker.mixColorInBeaker();
			}
			// 물감이 컵에 없을 때
			else {
				mixColorOutBeaker(liquid1, liquid2);
			}
		}
	}
	
	private void mixColorOutBeaker(Liquid liquid1, Liquid liquid2) {
		liquid1.mixColor(liquid2);
	}
	
	/**
	 * Liquid touching the wall has left the play area, so it is taken out of the layer.
	 */
	private void contactWallAndLiquid(GamePlayWall wall, Liquid liquid) {
		GamePlayLayer.getInstance().removeLiquid(liquid);
	}
	
	private void contactLiquidAndBound(Liquid liquid, Bound bound) {
		GamePlayManager.getInstance().playEffect(DefinedSound.SOUND_EFFECT_GOO_DROP);
		liquid.setContactBound(bound);
	}
	
	private void contactLiquidAndTeleport(Liquid liquid, Teleport teleport) {
		teleport.contactLiquid(liquid);
	}
}
