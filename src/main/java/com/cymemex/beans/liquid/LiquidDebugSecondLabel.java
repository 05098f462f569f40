/*
 * A black text label that follows a drop and shows, in whole seconds, how long the drop has been
 * outside any beaker, wrapping to 0 after passing 16; inside a beaker it goes blank and resets.
 * synchronizeTheLiquid must receive each frame's delta.
 */
package com.cymemex.beans.liquid;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.types.ccColor3B;

public class LiquidDebugSecondLabel extends CCLabel {

    private Liquid liquid;
    private float elapsed;

    public LiquidDebugSecondLabel(Liquid liquid) {
        super(" ", liquid.getContentSize(), TextAlignment.CENTER, "DroidSans", 18);
        setColor(ccColor3B.ccBLACK);

        this.liquid = liquid;

        setAnchorPoint(0.5F, 0.5F);
    }

    public void synchronizeTheLiquid(float dt) {
        if (liquid.getContactBeaker() != null) {
            setString(" ");
            elapsed = 0;
            return;
        }

        elapsed += dt;

        if (elapsed > 16.0F) {
            elapsed = 0;
        }
        setPosition(liquid.getPosition());
        setString(String.valueOf((int) elapsed));
    }

    public Liquid getLiquid() {
        return liquid;
    }
}
