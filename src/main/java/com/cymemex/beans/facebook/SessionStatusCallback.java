/*
 * Reacts to every Facebook session change by refreshing the game's views from the active session.
 * When the session is open, it grants a first-login reward once, reloads the friend list, rebuilds
 * the shared user label and removes login buttons from any game-complete layer on screen.
 */
package com.cymemex.beans.facebook;

import android.app.Activity;
import android.content.res.Resources;

import com.facebook.Session;
import com.facebook.SessionState;
import com.flurry.android.FlurryAgent;
import com.cymemex.alienjaya.R;
import com.cymemex.beans.common.CommonAlertDialog;
import com.cymemex.beans.game.GameScene;
import com.cymemex.beans.game.complete.GameCompleteLayer;
import com.cymemex.beans.shop.ShopData;
import com.cymemex.beans.shop.ShopScene;
import com.cymemex.beans.shop.ShopTopNode;
import com.cymemex.template.utils.SharedPreferencesWrapper;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;

public class SessionStatusCallback implements Session.StatusCallback {

	private static SessionStatusCallback instance;

    public static SessionStatusCallback getInstance(){
    	if(instance == null){
    		instance = new SessionStatusCallback();
    	}
    	return instance;
    }

	private SessionStatusCallback(){
	}

    @Override
    public void call(Session session, SessionState state, Exception exception) {
        updateView();
    }

    public void updateView() {
        Session session = Session.getActiveSession();
        Activity ctx = CCDirector.sharedDirector().getActivity();
        SharedPreferencesWrapper sp = SharedPreferencesWrapper.getInstance(ctx);

        CCScene scene = CCDirector.sharedDirector().getRunningScene();

        // For a session that is not open nothing changes, and the views keep their current
        // contents.
        if (session.isOpened()) {
        		// The flag defaults to true and is set false before the reward is given, so the
        		// reward and dialog come once per stored preferences.
        		boolean firstLogin = sp.getBoolean("facebookFirstLogin",true);
        		//初回ログインのときのみ
        		if(firstLogin){
        			sp.putBoolean("facebookFirstLogin", false);
        			// Calls addMyItem with 3 and logs the event to Flurry.
        			ShopData.getInstance().addMyItem(3);
        			FlurryAgent.logEvent("facebook FirstLogin");
        			if(scene instanceof ShopScene){
        				ShopScene shopScene = (ShopScene)scene;
        				// Assumes the child tagged TAG_TOP_NODE is a ShopTopNode, or the cast fails; it
        				// refreshes the shown item after the grant.
        				ShopTopNode shopTopNode =(ShopTopNode)shopScene.getChildByTag(ShopScene.TAG_TOP_NODE);
						shopTopNode.changeCurrentItem();
        			}
        			Resources r = ctx.getResources();
    				CommonAlertDialog dialog = new CommonAlertDialog();
    				dialog.setContent(
    						r.getString(R.string.facebook_first_login),
    						this, null);
    				dialog.show();

        		}

        		//友達リスト更新
        		FacebookHandler.getInstance().getFriends();

        		// Called for its side effect: getInstace runs initFacebook, which replaces the
        		// login button with the user's name and picture.
        		FacebookUserLabel.getInstace();


        		if(scene instanceof GameScene){
        			GameScene gameScene = (GameScene)scene;
        			GameCompleteLayer gameCompletLayer = null;
        			// Scans every child so each GameCompleteLayer present drops its login button.
        			for(CCNode n : gameScene.getChildren()){
        				if(n instanceof GameCompleteLayer){
        					gameCompletLayer = (GameCompleteLayer)n;
        					gameCompletLayer.removeLoginBtn();
        				}
        			}
        		}
        }
    }

}
