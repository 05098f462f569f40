/*
 * Drives the game's Facebook features through the Facebook SDK Session API. It restores or opens a
 * login session, loads friends who are not yet invited with an FQL query, posts stage-clear and
 * invite stories to the user's feed, and sends app requests that reward the player. It is a lazily
 * created singleton. Its static friends list is filled by getFriends and shrinks as app requests
 * succeed, and the preference facebookInviteList records invited uids so later friend queries
 * exclude them. Requests and dialogs are posted to the cocos2d GL view's handler, and their
 * callbacks update InviteBar, ShopData and the game-complete layer.
 */
package com.cymemex.beans.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.internal.SessionAuthorizationType;
import com.facebook.internal.Utility;
import com.facebook.widget.WebDialog;
import com.flurry.android.FlurryAgent;
import com.cymemex.alienjaya.R;
import com.cymemex.beans.BaseActivity;
import com.cymemex.beans.game.GameScene;
import com.cymemex.beans.game.complete.GameCompleteLayer;
import com.cymemex.beans.shop.ShopChracterCellDog;
import com.cymemex.beans.shop.ShopData;
import com.cymemex.template.json.JsonParser;
import com.cymemex.template.utils.SharedPreferencesWrapper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookHandler {
	private static FacebookHandler instance;

	/**
	 * Number of invite message and picture pairs. initInviteMsgPic loads resources numbered 1 to
	 * this value, and feedInvite picks an index below it.
	 */
	private final int DESC_COUNT = 3;
	
	/**
	 * When set, login opens from this fragment instead of from the activity.
	 */
	private Fragment parentFragment;
	private LoginButtonProperties properties;

	/**
	 * Shared by every caller: getFriends appends to it, getFriend and getNextFriend read it, and
	 * successful app requests remove the invited friend.
	 */
	public static ArrayList<FriendDAO> friends = new ArrayList<FriendDAO>();
	/**
	 * Parallel to invitePic: index i holds invite_desc_(i+1) and invite_pic_(i+1), so one index
	 * selects a matching pair.
	 */
	ArrayList<String> inviteMsg = new ArrayList<String>();
	ArrayList<String> invitePic = new ArrayList<String>();

	public static FacebookHandler getInstance() {
		// The first call must come after the director has an activity, because the constructor
		// loads invite strings from that activity's resources.
		if (instance == null) instance = new FacebookHandler();
		
		return instance;

	}
	private FacebookHandler() {
		properties = new LoginButtonProperties();
		initInviteMsgPic();
	}
	/**
	 * Acts only when no session is active. It restores a session from the saved state if there is
	 * one, otherwise creates one, makes it active, and opens it for reading only when a cached
	 * token was loaded.
	 */
	public void initFacebook(Bundle savedInstanceState) {
		
		Session session = Session.getActiveSession();
		if (session == null) {
			if(savedInstanceState != null) {
				session = Session.restoreSession(CCDirector.sharedDirector()
						.getActivity(), null, 
						SessionStatusCallback.getInstance(), 
						savedInstanceState);
			}
			if(session == null) {
				session = new Session(CCDirector.sharedDirector().getActivity());
			}
			Session.setActiveSession(session);
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(CCDirector
						.sharedDirector().getActivity()).setCallback(
								SessionStatusCallback.getInstance()));
			}
		}
	} 
	
	public void onClickFacebookLogin(Object sender) {

		Session currentSession;
		Context context = CCDirector.sharedDirector().getActivity();
		String applicationId = Utility.getMetadataApplicationId(context);

		currentSession = Session.getActiveSession();

		properties.setPublishPermissions(Arrays.asList("publish_actions"), currentSession);
		properties.setSessionStatusCallback(SessionStatusCallback.getInstance());
		
		// A missing or closed session is replaced by a new one, built with the application id from
		// the app's metadata and made active.
		if (currentSession == null || currentSession.getState().isClosed()) {
			Session session = new Session.Builder(context).setApplicationId(applicationId).build();
            Session.setActiveSession(session);
            currentSession = session;
		}
		
		// An open session is left untouched. Otherwise the request comes from parentFragment, else
		// from the context if it is an Activity; with neither, nothing is opened.
		if (!currentSession.isOpened()) {
            Session.OpenRequest openRequest = null;
            if (parentFragment != null) {
                openRequest = new Session.OpenRequest(parentFragment);
            } else if (context instanceof Activity) {
                openRequest = new Session.OpenRequest((Activity) context);
            }

            if (openRequest != null) {
            	openRequest.setDefaultAudience(properties.getDefaultAudience());
                openRequest.setPermissions(properties.getPermissions());
                openRequest.setLoginBehavior(properties.getLoginBehavior());

                if (SessionAuthorizationType.PUBLISH.equals(properties.getAuthorizationType())) {
                    currentSession.openForPublish(openRequest);
                } else {
                	currentSession.openForRead(openRequest);
                }	
            }
		}
	}

	public void getFriends() {
		Session session = Session.getActiveSession();

		// If the session is not open, no query is sent and InviteBar is not initialised.
		if (session.getState().isOpened()) {
			Activity a = CCDirector.sharedDirector().getActivity();
			// The stored value is a comma-separated list of quoted uids. Its default of two quotes
			// gives NOT (uid2 in ('')), which excludes nobody and keeps the query valid.
			String inviteList = SharedPreferencesWrapper.getInstance(a).getString("facebookInviteList", "''"); 
				
			String fqlQuery = "SELECT uid, name, pic FROM user WHERE is_app_user=0 AND uid IN (SELECT uid2 FROM friend WHERE uid1 = me() AND NOT (uid2 in (" + inviteList +")))";

			Bundle bundle = new Bundle();
			bundle.putString("q", fqlQuery);

			final Request request = new Request(session, "/fql", bundle,
					HttpMethod.GET, new Request.Callback() {

						@Override
						public void onCompleted(Response response) {
							try {
								// A non-OK status returns before InviteBar.init, while a parse
								// exception is swallowed and still reaches it.
								if (response.getConnection().getResponseCode() != HttpURLConnection.HTTP_OK) 
									return;

								// The graph object's text form starts with a GraphObject prefix.
								// Stripping it leaves JSON whose state.data array holds one row
								// per friend.
								JsonParser parser = new JsonParser(response
										.getGraphObject().toString().replaceFirst("GraphObject", ""));

								JSONObject json = (JSONObject) parser
										.get("state");
								JSONArray data = (JSONArray) json
										.get("data");

								for (int i = 0; i < data.length(); i++) {
									json = (JSONObject) data
											.get(i);
									// Appends without clearing, so the rows are added to whatever
									// the list already holds.
									friends.add(new FriendDAO(json.getString("uid"), json.getString("name"), json.getString("pic")));
								}
							} catch (Exception e) {
							}
							
							InviteBar.getInstance().init();
						}
					});

			// Execution is posted to the GL view's handler rather than started on the calling
			// thread; stageClear and feedInvite do the same.
			CCDirector.sharedDirector().getOpenGLView().getHandler()
					.post(new Runnable() {
						@Override
						public void run() {
							request.executeAsync();
						}
					});
		}
	}

	/**
	 * Returns null when the list is empty. Otherwise Math.random() lies in [0, 1), so the product
	 * floors to a valid index: 0.99 with five friends gives 4.
	 */
	public FriendDAO getFriend() {
		FriendDAO ret = null;

		if (friends == null || friends.size() == 0) return ret;
		int index = (int)(Math.random() * friends.size());
		ret = friends.get(index);

		return ret;
	}
	
	public FriendDAO getNextFriend(FriendDAO current) {
		FriendDAO ret = null;
		int index = 0;
		
		if (friends == null || friends.size() == 0) return ret;
		
		// Cycles through the list. A null current starts at 0, the last friend wraps to 0, and a
		// friend no longer in the list gives indexOf -1, plus 1, which is also 0.
		if (current != null) index = friends.indexOf(current) + 1;
		if (index >= friends.size()) index = 0;
		ret = friends.get(index);
		
		return ret;
	}

	public void stageClear(int stage, int star, int score) {
		Session session = Session.getActiveSession();

		if (session.getState().isOpened()) {
			Activity a = CCDirector.sharedDirector().getActivity();
			Resources res = a.getResources();

			Bundle bundle = new Bundle();

			// The name is prefix, stage, suffix, one star and space per star, label, then score.
			// For stage 3, star 2 and score 1200 it reads "<prefix> 3 <suffix>★ ★ <label>1200".
			String stageName = String.format("%s %d %s", 
					res.getString(R.string.facebook_clear_stage_name_1_1),
					stage, res.getString(R.string.facebook_clear_stage_name_1_2));
			for(int i = 0; i < star; i++) stageName += "\u2605 ";
			stageName += res.getString(R.string.facebook_clear_stage_name_2) + score; 
			
			bundle.putString("name", stageName);
			bundle.putString("caption", res.getString(R.string.facebook_clear_stage_caption));
			bundle.putString("description", res.getString(R.string.facebook_clear_stage_description));
			bundle.putString("link", res.getString(R.string.facebook_clear_stage_link));
			bundle.putString("picture", res.getString(R.string.facebook_clear_stage_picture));
			
			final Request request = new Request(session, "me/feed", bundle, HttpMethod.POST,  
					new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					try {
							if (response.getConnection().getResponseCode() == HttpURLConnection.HTTP_OK) {

								FlurryAgent.logEvent("stage clear - share on facebook");
								
								// On success, every GameCompleteLayer among the running
								// GameScene's children changes its Facebook button and shows a
								// toast. Any other scene gets neither.
								CCScene current = CCDirector.sharedDirector().getRunningScene();
								if (current instanceof GameScene) {
									GameScene gameScene = (GameScene)current;
									for (CCNode n : gameScene.getChildren()) {
										if (n instanceof GameCompleteLayer) {
											GameCompleteLayer gameCompletLayer = (GameCompleteLayer)n;
											gameCompletLayer.changeFacebookBtn();
											Toast.makeText(CCDirector.sharedDirector().getActivity(), R.string.share_success, Toast.LENGTH_LONG).show();
										}
									}
								}
								
							}
					} catch (Exception e) {
					}
				}
			});

			CCDirector.sharedDirector().getOpenGLView().getHandler()
					.post(new Runnable() {
						@Override
						public void run() {
							request.executeAsync();
						}
					});
		}
	}

	public void feedInvite(Object sender) {
		Session session = Session.getActiveSession();

		if (session.getState().isOpened()) {
			Activity a = CCDirector.sharedDirector().getActivity();

			Resources res = a.getResources();

			Bundle bundle = new Bundle();

			// One random index picks both the message and the picture so they stay paired; with
			// DESC_COUNT 3 it falls in 0 to 2.
			int idx = (int)(Math.random() * DESC_COUNT);
			if (idx == 3) idx = 2;
			bundle.putString("name", inviteMsg.get(idx));
			bundle.putString("caption", res.getString(R.string.facebook_feed_invite_caption));
			bundle.putString("description", res.getString(R.string.facebook_feed_invite_description));
			bundle.putString("link", res.getString(R.string.facebook_feed_invite_link));
			bundle.putString("picture", invitePic.get(idx));
			
			final Request request = new Request(session, "me/feed", bundle, HttpMethod.POST,  
					new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					try {
						if (response.getConnection().getResponseCode() == HttpURLConnection.HTTP_OK) {
							// A successful post updates the invite button and grants shop items
							// through addItem.
							InviteBar.getInstance().changeInviteBtn();
							addItem();
							
							FlurryAgent.logEvent("feed invite friend on facebook");

						}
					} catch (Exception e) {
					}
				}
			});

			CCDirector.sharedDirector().getOpenGLView().getHandler()
					.post(new Runnable() {
						@Override
						public void run() {
							request.executeAsync();
						}
					});
		}
	}

	/**
	 * friend is a uid. The dialog is built inside the posted Runnable and is skipped if the
	 * session is not open at that time.
	 */
	public void apprequests(final String friend) {
		CCDirector.sharedDirector().getOpenGLView().getHandler()
				.post(new Runnable() {

					@Override
					public void run() {
						Session session = Session.getActiveSession();
						
						if (session.getState().isOpened()) {
							Activity a = CCDirector.sharedDirector().getActivity();
							Resources res = a.getResources();

							Bundle bundle = new Bundle();
							bundle.putString("to", friend);
							bundle.putString("message", res.getString(R.string.facebook_apprequest));
							bundle.putString("access_token", "");
							
							WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(
									CCDirector.sharedDirector().getActivity(),
									Session.getActiveSession(), bundle))
									.setOnCompleteListener(new WebDialog.OnCompleteListener() {
											@Override
											public void onComplete(Bundle values, FacebookException error) {
												try {
													// Only a result carrying a request id counts as
													// sent. Without one, or on any exception, nothing is
													// recorded or rewarded.
													String request = values.getString("request");
													if (request != null) {
														Activity a = CCDirector.sharedDirector().getActivity();
														SharedPreferencesWrapper sp = SharedPreferencesWrapper.getInstance(a);
														String inviteList = sp.getString("facebookInviteList", "''"); 
														// Appends in the quoted, comma-separated form that
														// getFriends puts into its query: '' becomes '123',
														// then '123','456'.
														if (inviteList.equals("''")) inviteList = "'" + friend + "'"; 
														else inviteList += ",'" + friend + "'";
														sp.putString("facebookInviteList", inviteList);
														
														// Removes the friend InviteBar currently holds from
														// the shared list, then refreshes the button and
														// grants items.
														FriendDAO f = InviteBar.getInstance().getFriendDAO(); 
														if (f != null) friends.remove(f);
														InviteBar.getInstance().changeInviteBtn();
														addItem();

														FlurryAgent.logEvent("invite friend on facebook");

													}
												} catch (Exception e) {
												}
											}
									}).build();
							requestsDialog.show();
						}
					}
				});
	}
	
	/**
	 * Follows the same flow as apprequests for one FriendDAO. On success it increments a stored
	 * dog counter instead of adding shop items and passes the new count to the cell.
	 */
	public void apprequestsDog(final FriendDAO friend, final ShopChracterCellDog cell) {
		CCDirector.sharedDirector().getOpenGLView().getHandler()
				.post(new Runnable() {

					@Override
					public void run() {
						Session session = Session.getActiveSession();
						
						if (session.getState().isOpened()) {
							Activity a = CCDirector.sharedDirector().getActivity();
							Resources res = a.getResources();

							Bundle bundle = new Bundle();
							bundle.putString("to", friend.getUid());
							bundle.putString("message", res.getString(R.string.facebook_apprequest));
							bundle.putString("access_token", "");
							
							WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(
									CCDirector.sharedDirector().getActivity(),
									Session.getActiveSession(), bundle))
									.setOnCompleteListener(new WebDialog.OnCompleteListener() {
											@Override
											public void onComplete(Bundle values, FacebookException error) {
												try {
													String request = values.getString("request");
													if (request != null) {
														Activity a = CCDirector.sharedDirector().getActivity();
														SharedPreferencesWrapper sp = SharedPreferencesWrapper.getInstance(a);
														String inviteList = sp.getString("facebookInviteList", "''"); 
														if (inviteList.equals("''")) inviteList = "'" + friend.getUid() + "'"; 
														else inviteList += ",'" + friend.getUid() + "'";
														sp.putString("facebookInviteList", inviteList);
														
														// The counter starts at 0, and the incremented value
														// is both saved and shown: a stored 2 becomes 3 in
														// each place.
														int dogCnt = sp.getInt("facebookDogCnt", 0);
														sp.putInt("facebookDogCnt", dogCnt + 1);

														FlurryAgent.logEvent("invite friend to get waldog on facebook");

														if (friend != null) friends.remove(friend);
														cell.updateCell(dogCnt + 1);
													}
												} catch (Exception e) {
												}
											}
									}).build();
							requestsDialog.show();
						}
					}
				});
	}
	
	
	@SuppressWarnings("unused")
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string))
				return false;
		}
		return true;
	}
	
	/**
	 * Adds InviteBar's item count to the player's shop items.
	 */
	public void addItem() {
		int cnt = InviteBar.getInstance().getItemCnt();
		ShopData.getInstance().addMyItem(cnt);
	}
	
	/**
	 * Opens the like-page address from resources in an ACTION_VIEW intent. The director's activity
	 * must be a BaseActivity, or the cast throws.
	 */
	public void likes(Object sender) {
		Activity a = CCDirector.sharedDirector().getActivity();
		Resources res = a.getResources();
		
		Session.getActiveSession();

		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(res.getString(R.string.facebook_likes)));
		BaseActivity activity = (BaseActivity)CCDirector.sharedDirector().getActivity();
		activity.startActivity(i);

	}
	
	/**
	 * Finds the strings by resource name. A name that does not exist resolves to id 0, so
	 * getString throws and construction fails.
	 */
	private void initInviteMsgPic() {
		Activity a = CCDirector.sharedDirector().getActivity();
		Resources res = a.getResources();
		
		for (int i = 1; i <= DESC_COUNT; i++) {
			inviteMsg.add(res.getString(res.getIdentifier("invite_desc_" + i, "string", a.getPackageName())));
			invitePic.add(res.getString(res.getIdentifier("invite_pic_" + i, "string", a.getPackageName())));
		}
	}
	
}
