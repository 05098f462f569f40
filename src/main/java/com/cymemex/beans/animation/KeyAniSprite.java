/*
 * A cocos2d sprite that also stores one prepared action and the tag of the sprite it should hang
 * under, so the builder in KeyAnimationUtils can place it and later restart its action.
 */
package com.cymemex.beans.animation;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;

public class KeyAniSprite extends CCSprite {

    private CCAction action;
    private int parentTag;
    private String file;
    private CCSpriteFrame frame;

    public KeyAniSprite(String filename){

        super(filename);

        file = filename;
    }


    public KeyAniSprite(CCSpriteFrame spriteFrame) {
        super(spriteFrame);

        frame = spriteFrame;
    }


    /**
     * Restarts playback by clearing running actions and restoring full opacity, so a fade left
     * over from an earlier run does not hide the sprite; with no action set, it only stops.
     */
    public void runAction() {

        stopAllActions();

        if (action != null) {
            setOpacity(255);
            runAction(action);
        }
    }

    public String getFile() {
        return file;
    }


    public void setFile(String file) {
        this.file = file;
    }

    public CCSpriteFrame getFrame() {
        return frame;
    }


    public void setFrame(CCSpriteFrame frame) {
        this.frame = frame;
    }


    public int getParentTag() {
        return parentTag;
    }


    public void setParentTag(int parentSpriteTag) {
        this.parentTag = parentSpriteTag;
    }


    public CCAction getAction() {
        return action;
    }


    public void setAction(CCAction action) {
        this.action = action;
    }
}
