/*
 * One trail sprite of a Liquid. synchronize moves it to a saved trail point and copies the owning
 * drop's colour only when it has changed, and setMaxOpacity shows it at the fixed opacity given at
 * construction.
 */
package com.cymemex.beans.liquid;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class LiquidElement extends CCSprite {

    private final int MAX_OPACITY;

    private Liquid liquid;

    public LiquidElement(CCSpriteSheet batch, Liquid liquid, int maxOpacity) {
        super(batch, CGRect.make(0.0F, 0.0F, batch.getTexture().getWidth(), batch.getTexture().getHeight()));

        this.liquid = liquid;
        // Liquid.initElement passes a lower value for each element further back in the trail.
        this.MAX_OPACITY = maxOpacity;
    }

    public void synchronize(CGPoint p) {
        setPosition(p);
        if (!getColor().isEqualsToColor(liquid.getColor())) {
            setColor(liquid.getColor());
        }
    }

    public void setMaxOpacity() {
        setOpacity(MAX_OPACITY);
    }
}
