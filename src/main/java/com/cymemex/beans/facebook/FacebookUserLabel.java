/*
 * Shows the signed-in Facebook user's picture and name on a button, or a login button when no
 * session is open. Each getInstace call rebuilds the single instance, because initFacebook clears
 * its children and picks a branch from the active session. In the signed-in branch it draws the
 * background button first. It then reuses a cached 32x32 picture if the texture cache still holds
 * one; otherwise an FQL query's callback downloads the picture and places it and the name on
 * likeButton. The url and name fields carry the last query result between these steps.
 */
package com.cymemex.beans.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.cymemex.cocos2d.nodes.FGButtonImageFile;
import com.cymemex.template.json.JsonParser;

import java.lang.ref.WeakReference;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Facebookのユーザ名表示ラベルクラス
 */
public class FacebookUserLabel extends CCNode {
	private static FacebookUserLabel instance = null;

	/**
	 * Background button that the picture sprite and the name label are added to; set by addBg.
	 */
	private FGButtonImageFile likeButton;
	private String url;
	private String name;

	/**
	 * Picture size in pixels, used both in checkCached's key and for the texture stored after
	 * download, so the two stay in step.
	 */
	final int w = 32;
	final int h = 32;

	private FacebookUserLabel(){
	}

	public static FacebookUserLabel getInstace(){
		if(instance == null){
			instance = new FacebookUserLabel();
		}
		instance.initFacebook();
		return instance;
	}

	public void initFacebook(){
		// Clearing first keeps repeated calls from stacking a second button or label on top of the
		// old ones.
		removeAllChildren(true);
		Session activeSession = Session.getActiveSession();
		if(activeSession != null && activeSession.isOpened()){
			initFaceInfo();
		}else{
			initFacebookButton();
		}
	}

	private void initFaceInfo(){
		Session activeSession = Session.getActiveSession();
		if(activeSession.getState().isOpened()){
			// addBg must run before checkCached, since addPic and addName attach to likeButton.
			addBg();
			if(checkCached()){
				return;
			}
			String fqlQuery = "SELECT uid, name, pic FROM user WHERE uid = me()";
			Bundle params = new Bundle();
			params.putString("q", fqlQuery);
			// The callback parses the graph object's string form: the first "GraphObject" text is
			// removed, then state.data is read as an array and each row sets name and url and
			// builds the label. A non-200 response or any exception leaves only the background
			// button.
			final Request request = new Request(activeSession,"/fql",params, HttpMethod.GET, new Request.Callback(){
				@Override
				public void onCompleted(Response response){
					try{
						if(response.getConnection().getResponseCode() == 200){
							String jsonInfo = response.getGraphObject().toString();
							JsonParser parser = new JsonParser(jsonInfo.replaceFirst("GraphObject",""));
							JSONArray userInfo = (JSONArray)((JSONObject)parser.get("state")).get("data");
							for(int i = 0; i < userInfo.length(); i++){
								JSONObject user = (JSONObject)userInfo.get(i);
								name = user.getString("name");
								url = user.getString("pic");
								makeLabel(name,url);
							}
						}

					}catch ( Exception e) {}
				}
			});
			// The request is started from a Runnable posted to the OpenGL view's handler rather
			// than executed here directly.
			CCDirector.sharedDirector().getOpenGLView().getHandler().post(
					new Runnable() {
						public void run() {
							request.executeAsync();
						}
					}
			);
		}
	}

	private void initFacebookButton(){

		CCSprite facebookLogin = new CCSprite(
				"facebook/com_btn_fb_login_txt.png");
		facebookLogin.setAnchorPoint(0, 0);
		facebookLogin.setPosition(0, 0);

		String normal = "facebook/com_btn_fb_login_nor.png";
		// Swapping "nor" for "press" gives facebook/com_btn_fb_login_press.png as the pressed
		// image.
		String sellected = normal.replace("nor", "press");
		FGButtonImageFile selectFacebookBtn = new FGButtonImageFile(
				normal,
				sellected,
				FacebookHandler.getInstance(),
				"onClickFacebookLogin");
		selectFacebookBtn.setAnchorPoint(0, 0);
		selectFacebookBtn.setPosition(0, 0);
		selectFacebookBtn.addChild(facebookLogin);
		addChild(selectFacebookBtn);
	}

	/**
	 * Checks the cache again because this runs when the query returns, later than initFaceInfo's
	 * check. The name is added at once; the picture is added only if the download yields a bitmap
	 * while this node is still running.
	 */
	private void makeLabel(String first, final String url){
		if(checkCached()){
			return;
		}
		ImageDownloadAsyncTask task = new ImageDownloadAsyncTask(
				url,
				new ImageDownloadAsyncTask.DownloadCompleteListener(){
					public void onComplete(Bitmap b) {
						if(b != null)
						{
							if(FacebookUserLabel.this.isRunning()){
								CCTextureCache tc = CCTextureCache.sharedTextureCache();
								CCTexture2D bmp = tc.addImage(b, url,w,h);
								addPic(bmp);
							}
						}
					}
				});
		task.execute();

		addName(first);
	}

	private boolean checkCached(){
		// The key appends the size to the URL: a url of "p" gives "p(32,32)".
		String imageName =url + "(" + w + "," + h + ")";
		CCTextureCache tc = CCTextureCache.sharedTextureCache();
		WeakReference<CCTexture2D> ref = tc.getTextureRef(imageName);
		// A collected texture counts as not cached, so the picture is fetched again.
		CCTexture2D tex = (ref != null) ? ref.get() : null;
		if(tex != null){
			addPic(tex);
			addName(name);
			return true;
		}
		return false;
	}

	private void addName(String first){
		CCLabel userName = CCLabel.makeLabel(first, "font/Cookies.ttf", 20);
		userName.setAnchorPoint(0.5f, 0.5f);
		// Centered at (174,23) in likeButton's space, to the right of the 32-wide picture placed
		// at (12,8).
		userName.setPosition(174,23);
		likeButton.addChild(userName);
	}

	private void addBg(){
		String normal = "facebook/com_btn_fb_login_nor.png";
		// Both states use the same image, so the button shows no pressed look; taps go to
		// FacebookHandler's likes method.
		likeButton = new FGButtonImageFile(
				normal,
				normal,
				FacebookHandler.getInstance(),
				"likes");

		likeButton.setAnchorPoint(0, 0);
		likeButton.setPosition(0,0);
		addChild(likeButton);
	}


	public void addPic(CCTexture2D bmp){
		CCSprite pic = new CCSprite(bmp);
		pic.setAnchorPoint ( 0, 0 );
		pic.setPosition( 12, 8 );
		likeButton.addChild(pic);
	}

}
