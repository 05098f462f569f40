/*
 * Holds one parsed animation: the size of the node it is drawn in, and its sprites in file order,
 * which are later looked up by tag to build the node tree.
 */
package com.cymemex.beans.animation;

import java.util.ArrayList;

import org.cocos2d.types.CGSize;

public class KeyAnimationData {

    private ArrayList<KeyAniSprite> spriteList;
    private CGSize parentSize;

    public KeyAnimationData() {
        spriteList = new ArrayList<KeyAniSprite>();
    }

    public void setParentSize(CGSize size) {
        parentSize = size;
    }

    /**
     * Returns a fresh CGSize, so callers can change it without altering the stored size.
     */
    public CGSize getParentSize() {
        return CGSize.make(parentSize.width, parentSize.height);
    }

    public void addSprite(KeyAniSprite spr) {
        spriteList.add(spr);
    }

    public void removeSprite(KeyAniSprite spr) {
        spriteList.remove(spr);
    }

    public ArrayList<KeyAniSprite> getSpriteList() {
        return spriteList;
    }

    /**
     * Linear search that returns the first sprite with this tag, or null if none matches.
     */
    public KeyAniSprite getSpriteByTag(int tag) {

        KeyAniSprite sp = null;
        for (KeyAniSprite spr : spriteList) {
            if (spr.getTag() == tag) {
                sp = spr;
                break;
            }
        }
        return sp;
    }
}
