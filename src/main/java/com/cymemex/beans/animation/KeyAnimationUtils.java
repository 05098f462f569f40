/*
 * Puts cached animations into the scene: finds the cached animation that owns a sprite, attaches
 * an animation's sprites under a node by their parent tags, and starts or stops every sprite's
 * action.
 */
package com.cymemex.beans.animation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.cocos2d.nodes.CCNode;

public class KeyAnimationUtils {

    /**
     * Scans each cached animation and returns the first whose sprite list contains this sprite, or
     * null.
     */
    public static KeyAnimationData getKeyAnimationData(KeyAniSprite spr) {

        Map<String, KeyAnimationData> cacheMap = KeyAnimationCache.getInstance().getCacheMap();

        Set<String> keySet = cacheMap.keySet();
        Iterator<String> it = keySet.iterator();
        String key;
        KeyAnimationData data;

        boolean exist;
        while (it.hasNext()) {
            key = it.next();
            data = cacheMap.get(key);
            exist = data.getSpriteList().contains(spr);

            if (exist) {
                return data;
            }
        }
        return null;
    }


    /**
     * Sizes the node from the file's root size, then attaches each sprite: parent tag -1 goes onto
     * the given node, and any other onto the sprite with that tag in the same data. The tag also
     * serves as the z-order, so higher tags draw above their siblings.
     */
    public static void setParent(CCNode parent, KeyAnimationData data) {

        parent.setContentSize(data.getParentSize());

        CCNode parentSprite;
        int parentSpriteTag;
        for (KeyAniSprite sp : data.getSpriteList()) {
            parentSpriteTag = sp.getParentTag();

            if (parentSpriteTag == -1) { // main animation parent
                parent.addChild(sp, sp.getTag(), sp.getTag());
            } else {
                parentSprite = data.getSpriteByTag(parentSpriteTag);
                parentSprite.addChild(sp, sp.getTag(), sp.getTag());
            }
        }

    }

    /**
     * Attaches the sprites first, then restarts each sprite's action.
     */
    public static void runKeyAniSpriteAction(CCNode parent, KeyAnimationData data) {
        setParent(parent, data);
        runKeyAniSpriteAction(data.getSpriteList());
    }

    public static void stopKeyAniSpriteAction(ArrayList<KeyAniSprite> spriteList) {

        for (KeyAniSprite spr : spriteList) {
            spr.stopAllActions();
        }
    }


    public static void runKeyAniSpriteAction(ArrayList<KeyAniSprite> spriteList) {

        for (KeyAniSprite spr : spriteList) {
            spr.runAction();
        }
    }

}
