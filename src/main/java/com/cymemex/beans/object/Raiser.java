/*
 * updateSpark is scheduled every frame from onEnter and works out the on/off phase from the total
 * elapsed time. updateGooColor takes one drop and acts only while the raiser is sparking. The
 * spark is a centred child, so it turns with the raiser.
 */
package com.cymemex.beans.object;

import com.cymemex.beans.liquid.Liquid;
import com.cymemex.beans.svg.ObjectCreateDef;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccColor3B;

/**
 * Raiser (object type 4): a beam over its image that recolours the goo passing through it to the
 * def's colour. After time_delay seconds it sparks for time_spark seconds and idles for time_idle
 * seconds, over and over; without both of these it sparks all the time. While it sparks it shows
 * the frames play/raiser/raiser01.png, 02, … of play/raiser.plist. It has no body.
 */
public class Raiser extends CCSprite {

	private ObjectCreateDef def;
	private CCSprite spark;
	private boolean isSpark;
	private float elapsed;

	public Raiser(ObjectCreateDef def) {
		super(def.file);
		this.def = def;
		setAnchorPoint(0.5f, 0.5f);
		setPosition(def.x + getContentSize().width / 2, def.y + getContentSize().height / 2);
		setRotation(def.angle);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		CCAnimation animation = CCAnimation.animation("", 0.1f);
		CCSpriteFrame frame;
		// Frame numbers are tried from 01 upward, and the loop stops at the first missing name, so
		// a gap in the numbering ends the animation there.
		for (int i = 1; (frame = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame(String.format("play/raiser/raiser%02d.png", i))) != null; i++) {
			animation.addFrame(frame);
		}
		if (animation.frames().size() != 0) {
			spark = new CCSprite(animation.frames().get(0));
			spark.setPosition(getContentSize().width / 2, getContentSize().height / 2);
			spark.setVisible(false);
			addChild(spark);
			spark.runAction(CCRepeatForever.action(CCAnimate.action(animation)));
		}
		schedule("updateSpark");
	}

	public void updateSpark(float dt) {
		elapsed += dt;
		float t = elapsed - def.timeDelay;
		// Example: timeDelay 2, timeSpark 1 and timeIdle 3 give a period of 4. At elapsed 3.5, t =
		// 1.5 and 1.5 % 4 = 1.5 is not under 1, so the raiser idles. At elapsed 6.5, t = 4.5 and
		// 4.5 % 4 = 0.5, so it sparks.
		isSpark = t >= 0 && (def.timeSpark <= 0 || def.timeIdle <= 0 || t % (def.timeSpark + def.timeIdle) < def.timeSpark);
		if (spark != null) {
			spark.setVisible(isSpark);
		}
	}

	public void updateGooColor(Liquid liquid) {
		if (isSpark && def.color != null && liquid.getVisible() && !ccColor3B.isEqualsToColor(liquid.getColor(), def.color)
				&& CGRect.intersects(getBoundingBoxInWorld(), liquid.getRealRect())) {
			liquid.setColor(new ccColor3B(def.color));
		}
	}
}
