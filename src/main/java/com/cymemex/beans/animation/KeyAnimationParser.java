/*
 * Builds a KeyAnimationData from an XML asset with SAX: the root element gives the container size,
 * each sprite element creates a positioned sprite from a cached frame, and nested actions and
 * action elements become cocos2d actions. The inner handler carries state across callbacks: the
 * current sprite, the steps of the open actions block, the last sequence number and the action
 * built so far for the sprite. When a sprite element ends, that action is made to loop forever and
 * stored on the sprite.
 */
package com.cymemex.beans.animation;

import android.util.Log;

import com.cymemex.template.utils.FileManager;
import com.cymemex.template.utils.SaxParser;

import java.util.ArrayList;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCFlipX;
import org.cocos2d.actions.interval.CCBlink;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCFadeTo;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRepeat;
import org.cocos2d.actions.interval.CCRotateBy;
import org.cocos2d.actions.interval.CCRotateTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class KeyAnimationParser extends SaxParser {

    /**
     * Values of the type attribute of an action element; initAction switches on them.
     */
    public static final int KEY_ANIMATION_ACTION_ROTATE_TO = 10;
    public static final int KEY_ANIMATION_ACTION_ROTATE_BY = 11;
    public static final int KEY_ANIMATION_ACTION_MOVE_TO = 12;
    public static final int KEY_ANIMATION_ACTION_MOVE_BY = 13;
    public static final int KEY_ANIMATION_ACTION_FADE_IN = 14;
    public static final int KEY_ANIMATION_ACTION_FADE_OUT = 15;
    public static final int KEY_ANIMATION_ACTION_BLINK = 16;
    public static final int KEY_ANIMATION_ACTION_DELAY = 17;
    public static final int KEY_ANIMATION_ACTION_FADE_TO = 18;
    public static final int KEY_ANIMATION_ACTION_FLIP_X = 19;
    public static final int KEY_ANIMATION_ACTION_SCALE_TO = 20;

    /**
     * Result of the latest parse; it is replaced at each document start, so every call gets a
     * fresh object.
     */
    private KeyAnimationData aniData;

    public KeyAnimationParser() {
        handler = new SaxHandler();
    }


    /**
     * Reads the whole asset as a string and parses it synchronously; frames are only looked up in
     * the shared frame cache here, never loaded.
     */
    public KeyAnimationData getKeyAnimationData(String fileName) {
        String xmlData = FileManager.getInstance().getStringAtAsset(fileName);
        parse(xmlData);
        return aniData;
    }

    private class SaxHandler extends DefaultHandler {

        /**
         * Sprite from the latest sprite element; the end of that element attaches the finished
         * action to it.
         */
        private KeyAniSprite sprite;
        /**
         * Steps of the open actions block; each entry is one sequence step, possibly a spawn of
         * several actions.
         */
        private ArrayList<CCFiniteTimeAction> actionList;
        /**
         * Repeat attribute of the open block: -1 means loop forever, any other value is a repeat
         * count.
         */
        private int actionRepeatCount;
        /**
         * Seq of the last accepted action, reset to -1 at each block start.
         */
        private int prevActionSeqNumber;

        /**
         * All finished actions blocks of the current sprite chained together; cleared when the
         * sprite element ends.
         */
        private CCAction resultAction; // final action

        public SaxHandler() {

        }


        @Override
        public void startDocument() throws SAXException {
            super.startDocument();
            aniData = new KeyAnimationData();
        }

        @Override
        public void endDocument() throws SAXException {
            super.endDocument();
        }

        @Override
        public void startElement(String namespaceURI, String localName,
                                 String qName, Attributes attr) throws SAXException {

            // Required numeric attributes go through Float.parseFloat, so a missing one throws and
            // stops the parse.
            if (qName.equals("root")) {
                float width = Float.parseFloat(attr.getValue("width"));
                float height = Float.parseFloat(attr.getValue("height"));
                aniData.setParentSize(CGSize.make(width, height));
            } else if (qName.equals("sprite")) {
                initSprite(attr);
            } else if (qName.equals("actions")) {
                // Parsed as a float and then truncated, so "2" and "2.0" both give 2.
                actionRepeatCount = (int) Float.parseFloat(attr.getValue("repeat"));
                actionList = new ArrayList<CCFiniteTimeAction>();
                prevActionSeqNumber = -1;
            } else if (qName.equals("action")) {
                initAction(attr);
            }
        }


        /**
         * Reads the tag, parent tag, position, anchor and rotation, builds the sprite from its
         * frame and appends it, so sprites keep their file order.
         */
        private void initSprite(Attributes attrs) {

            String fileName = attrs.getValue("file");
            int parentSpriteTag = (int) Float.parseFloat(attrs.getValue("parent"));
            int tagNumber = (int) Float.parseFloat(attrs.getValue("tag"));

            float posX = Float.parseFloat(attrs.getValue("pos_x"));
            float posY = Float.parseFloat(attrs.getValue("pos_y"));


            float anchorPosX = Float.parseFloat(attrs.getValue("anchor_pos_x"));
            float anchorPosY = Float.parseFloat(attrs.getValue("anchor_pos_y"));

            float rotation = Float.parseFloat(attrs.getValue("rotation"));

            sprite = new KeyAniSprite(getSpriteFrame(fileName));
            sprite.setParentTag(parentSpriteTag);
            sprite.setTag(tagNumber); // tag number
            sprite.setAnchorPoint(anchorPosX, anchorPosY);
            sprite.setPosition(posX, posY);
            sprite.setRotation(rotation);

            aniData.addSprite(sprite);
        }


        private CCSpriteFrame getSpriteFrame(String fileName) {
            // The frame key uses the segment after the first underscore: "btn_menu_play.png" gives
            // "menu/btn_menu_play.png". A name with no underscore has no index 1 and throws.
            String collection = fileName.split("_")[1];
            CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().
                    getSpriteFrame((collection + "/" + fileName));
            return frame;
        }


        private void initAction(Attributes attrs) {

            // seq groups actions into steps and type picks the constructor below; both may be
            // written as decimals and are truncated.
            int actionSequenceNumber = (int) Float.parseFloat(attrs.getValue("seq"));
            int actionType = (int)Float.parseFloat(attrs.getValue("type"));

            // Duration is the only optional attribute and defaults to 0; the flip action does not
            // use it.
            float duration = 0;
            if(attrs.getValue("duration") != null){
                duration = Float.parseFloat(attrs.getValue("duration"));
            }

            CCFiniteTimeAction action;

            switch (actionType) {

                case KEY_ANIMATION_ACTION_ROTATE_TO:{
                    float angle = Float.parseFloat(attrs.getValue("angle"));
                    action = CCRotateTo.action(duration, angle);
                    break;
                }
                case KEY_ANIMATION_ACTION_ROTATE_BY:{
                    float angle = Float.parseFloat(attrs.getValue("angle"));
                    action = CCRotateBy.action(duration, angle);
                    break;
                }
                case KEY_ANIMATION_ACTION_MOVE_TO:{
                    float x = Float.parseFloat(attrs.getValue("x"));
                    float y = Float.parseFloat(attrs.getValue("y"));
                    action = CCMoveTo.action(duration, CGPoint.ccp(x, y));
                    break;
                }
                case KEY_ANIMATION_ACTION_MOVE_BY:{
                    float x = Float.parseFloat(attrs.getValue("x"));
                    float y = Float.parseFloat(attrs.getValue("y"));
                    action = CCMoveBy.action(duration, CGPoint.ccp(x, y));
                    break;
                }
                case KEY_ANIMATION_ACTION_FADE_IN:{
                    action = CCFadeIn.action(duration);
                    break;
                }
                case KEY_ANIMATION_ACTION_FADE_OUT:{
                    action = CCFadeOut.action(duration);
                    break;
                }
                case KEY_ANIMATION_ACTION_BLINK:{
                    int blinkTimes = (int)Float.parseFloat(attrs.getValue("blinks"));
                    action = CCBlink.action(duration, blinkTimes);
                    break;
                }
                case KEY_ANIMATION_ACTION_FADE_TO:{
                    int opacity = (int)Float.parseFloat(attrs.getValue("opacity"));
                    action = CCFadeTo.action(duration, opacity);
                    break;
                }
                case KEY_ANIMATION_ACTION_DELAY:{
                    action = CCDelayTime.action(duration);
                    break;
                }
                case KEY_ANIMATION_ACTION_FLIP_X:{
                    boolean flipX = Boolean.parseBoolean(attrs.getValue("flipX"));
                    action = CCFlipX.action(flipX);
                    break;
                }
                case KEY_ANIMATION_ACTION_SCALE_TO:{
                    float scale = Float.parseFloat(attrs.getValue("scale"));
                    action = CCScaleTo.action(duration, scale);
                    break;
                }
                // Unknown types are logged and dropped without updating prevActionSeqNumber, so
                // the next action is compared with the last accepted one.
                default: {
                    Log.e("d1","error -> "+ attrs);
                    return;
                }

            } // end switch


            // actions sharing a sequence number run together
            if(prevActionSeqNumber == actionSequenceNumber){
                // The last list entry is the previous step. For example, seq 0,0,1 gives the list
                // [spawn(a,b), c].
                CCFiniteTimeAction prevAction = actionList.get(actionList.size() - 1);
                // Nesting extends to three or more actions: seq 0,0,0 gives spawn(spawn(a,b),c).
                CCSpawn spawn = CCSpawn.actions(prevAction, action);
                actionList.set(actionList.size() - 1, spawn);
            }else{
                actionList.add(action);
            }
            // Only the directly preceding action is compared, so seq 0,1,0 gives three separate
            // steps.
            prevActionSeqNumber = actionSequenceNumber;
        }



        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {

            // Closing a block turns its steps into one repeated action. For example, repeat="3"
            // with steps [a, spawn(b,c)] gives repeat(sequence(a, spawn(b,c)), 3). A block needs
            // at least one accepted action for get(0).
            if (qName.equals("actions")) {

                CCAction seqAction;

                if(actionList.size() > 1) {
                    seqAction = CCSequence.actions(actionList);
                }else{
                    seqAction = actionList.get(0);
                }

                CCAction repeatAction;
                if(actionRepeatCount == -1){ // repeat forever
                    repeatAction = CCRepeatForever.action((CCIntervalAction)seqAction);
                }else{
                    repeatAction = CCRepeat.action((CCFiniteTimeAction) seqAction, actionRepeatCount);
                }

                // Blocks of one sprite run in file order, so a second block gives sequence(first,
                // second).
                if (resultAction != null) {

                    resultAction = CCSequence.actions(
                            (CCFiniteTimeAction) resultAction,
                            (CCFiniteTimeAction) repeatAction);

                } else { // first action

                    resultAction = repeatAction;
                }

                actionList = null; // delete action list for next sprite
            } else if (qName.equals("sprite")) {
                // A sprite without any actions block keeps a null action.
                if (resultAction != null) {

                    // A finite result is wrapped to loop forever, and one that already loops
                    // forever is used as is.
                    if(resultAction instanceof CCRepeatForever){ // repeat forever action
                        sprite.setAction(resultAction);
                    }else{
                        sprite.setAction(CCRepeatForever.action((CCIntervalAction) resultAction));
                    }
                    resultAction = null; // delete result action for next sprite
                }
            }
        }

        /**
         * Text content is ignored; all data comes from attributes.
         */
        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
        }
    }
}
