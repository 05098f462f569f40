/*
 * Feeds drops into the stage through GamePlayLayer.createLiquid from its own scheduled updateFlow.
 * It counts them in createdCount and unschedules itself once liquid_num are out.
 */
package com.cymemex.beans.object;

import com.cymemex.beans.game.GamePlayLayer;
import com.cymemex.beans.svg.ObjectCreateDef;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

/**
 * Valve (object type 3): a pipe that lets out liquid_num drops of the def's colour. After
 * time_delay seconds it lets out flow drops (at least one) every time_idle seconds until all are
 * out or the game is complete. The drops come out at the middle of its lower edge, or of its right
 * or left edge for a positive or negative direction. It has no body and drives itself.
 */
public class Valve extends CCSprite {

	private ObjectCreateDef def;
	private float elapsed;
	private int createdCount;

	public Valve(ObjectCreateDef def) {
		super(def.file);
		this.def = def;
		setAnchorPoint(0.5f, 0.5f);
		setPosition(def.x + getContentSize().width / 2, def.y + getContentSize().height / 2);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		schedule("updateFlow");
	}

	public void updateFlow(float dt) {
		elapsed += dt;
		GamePlayLayer layer = GamePlayLayer.getInstance();
		if (layer.isGameComplete() || elapsed < def.timeDelay) return;
		CGRect r = getBoundingBoxInWorld();
		CGPoint outlet = CGPoint.ccp(r.origin.x + r.size.width / 2, r.origin.y);
		if (def.direction != 0) {
			outlet = CGPoint.ccp(def.direction > 0 ? r.origin.x + r.size.width : r.origin.x, r.origin.y + r.size.height / 2);
		}
		// With flow 3 and liquid_num 7, the bursts give 3, 3 and then 1 drop, because the count
		// check stops the loop. A flow of 0 or less still gives 1.
		for (int i = 0; i < Math.max(1, def.flow) && createdCount < def.liquidNum; i++, createdCount++) {
			// Drops of one burst alternate 5 px to either side so they do not start at one point.
			layer.createLiquid(def.color, CGPoint.ccp(outlet.x + ((createdCount % 2 == 0) ? -5 : 5), outlet.y));
		}
		// Winding elapsed back to timeDelay - timeIdle makes the check above pass again after
		// timeIdle more seconds; for example, delay 2 and idle 0.5 set it to 1.5. With time_idle 0
		// a burst comes every frame.
		elapsed = def.timeDelay - def.timeIdle;
		if (createdCount >= def.liquidNum) {
			unschedule("updateFlow");
		}
	}
}
