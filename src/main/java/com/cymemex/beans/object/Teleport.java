/*
 * Relies on GamePlayLayer.getInstance().getTeleportList() holding every door of the stage, because
 * the partner is looked up there on each contact rather than stored. A door whose potal has no
 * other door is ignored, and so is a hidden drop.
 */
package com.cymemex.beans.object;

import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;
import com.cymemex.beans.define.DefinedSound;
import com.cymemex.beans.game.GamePlayLayer;
import com.cymemex.beans.game.GamePlayManager;
import com.cymemex.beans.liquid.Liquid;
import com.cymemex.beans.svg.ObjectCreateDef;

import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

/**
 * Teleport (object type 5). Teleports with the same potal number are the two doors of one portal,
 * told apart by their door number: goo entering either door comes out of the other, one drop
 * height below its image (clear of its sensor, so it is not sent back), at rest. The fixtures are
 * sensors, so goo passes in without bouncing. contactLiquid runs inside the world step, so it only
 * moves the sprite and asks Liquid.synchronizeTheBody to carry the body there after the step.
 */
public class Teleport extends SVGObject {

	public Teleport(ObjectCreateDef def, World world) {
		super(def, world);
		// The world is locked while the fixtures of the body built by SVGObject are turned into
		// sensors.
		synchronized (world) {
			for (Fixture f : body.getFixtureList()) {
				f.setSensor(true);
			}
		}
	}

	public void contactLiquid(Liquid liquid) {
		Teleport partner = getPartner();
		if (partner == null || !liquid.getVisible()) return;
		CGRect r = partner.getBoundingBoxInWorld();
		// The exit point is the partner's horizontal centre and its bottom edge minus the drop's
		// height. For example, a partner at (200, 300) of size 40 x 40 and a 10 px drop give (220,
		// 290).
		liquid.setPosition(CGPoint.ccp(r.origin.x + r.size.width / 2, r.origin.y - liquid.getContentSize().height));
		liquid.setSynchronizedSpriteToBody(true);
		liquid.setContactBound(null);
		GamePlayManager.getInstance().playEffect(DefinedSound.SOUND_EFFECT_WARP_IN);
		GamePlayManager.getInstance().playEffect(DefinedSound.SOUND_EFFECT_WARP_OUT);
	}

	private Teleport getPartner() {
		for (Teleport t : GamePlayLayer.getInstance().getTeleportList()) {
			if (t != this && t.def.potal == def.potal && t.def.door != def.door) return t;
		}
		return null;
	}
}
