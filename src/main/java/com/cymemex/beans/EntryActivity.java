/*
 * Boots the game activity and connects its services: onCreate sets up Facebook, Chartboost, the
 * game data through Starter and in-app billing, then starts the logo scene. Every billing call
 * shares one IabHelper. Each public billing request runs setup first if it is not done, then
 * repeats its work from the setup callback. Lifecycle overrides forward to Chartboost, Flurry and
 * the Facebook session, and pause or focus changes stop or resume background audio. A download
 * path counts the pending stage files and starts the game when the last response arrives.
 */
package com.cymemex.beans;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.chartboost.sdk.Chartboost;
import com.facebook.Session;
import com.facebook.Settings;
import com.flurry.android.FlurryAgent;
import com.cymemex.alienjaya.R;
import com.cymemex.beans.debug.Debugger;
import com.cymemex.beans.facebook.FacebookHandler;
import com.cymemex.beans.facebook.SessionStatusCallback;
import com.cymemex.beans.game.GamePlayLayer;
import com.cymemex.beans.game.GamePlayManager;
import com.cymemex.beans.game.GameScene;
import com.cymemex.beans.logo.LogoScene;
import com.cymemex.beans.mainMenu.MainMenuScene;
import com.cymemex.beans.shop.ShopData;
import com.cymemex.beans.shop.ShopDataItem;
import com.cymemex.beans.svg.SvgLoader;
import com.cymemex.template.google.iab.IabHelper;
import com.cymemex.template.google.iab.IabResult;
import com.cymemex.template.google.iab.Inventory;
import com.cymemex.template.google.iab.Purchase;
import com.cymemex.template.network.URLConnection;

import java.util.ArrayList;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.types.ccColor3B;

public class EntryActivity extends BaseActivity {
	private IabHelper iabHelper;
	public interface OnSetupFinishedListener {
		void onSetupFinished();
	}
	
	public interface OnPurchaseFinishedListener {
		void onPurchaseFinished(IabResult result, Purchase info);
	}
	
	private static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";
	
	/**
	 * Request code passed to launchPurchaseFlow; onActivityResult lets IabHelper claim results
	 * that carry it.
	 */
	private static final int ACTIVITY_RC_PURCHASE 		= 10001;
	
	private ProgressDialog dialog;
	private Chartboost cb;

	
	/**
	 * Order matters here. Starter.init loads the SVG and saved data before runGame shows the first
	 * scene. Billing setup is asynchronous, so the game starts without waiting for it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FacebookHandler.getInstance().initFacebook(savedInstanceState);
		
		initChartBoost();
		Starter.getInstance().init(this);
		initIabHelper();

		runGame();
	}
	
	private void initChartBoost() {
		cb = Chartboost.sharedChartboost();
		String appID = "YOUR_CHARTBOOST_APP_ID";
		String appSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";
		
		cb.onCreate(this, appID, appSignature, null);
		cb.startSession();
	}
	
	private void initFlurry() {
		FlurryAgent.onStartSession( this, FLURRY_KEY );
	}
	
	/**
	 * Once setup succeeds, the inventory query runs so that owned shop items get consumed (see
	 * iabInventoryListener).
	 */
	private void initIabHelper() {
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		iabHelper = new IabHelper(this, base64EncodedPublicKey, new Handler());
		iabHelper.enableDebugLogging(false);
		setupIabHelper(new OnSetupFinishedListener() {
			public void onSetupFinished() {
				requestInventory(iabInventoryListener);
			}
		});
	}
	
	/**
	 * Setup starts only when it is not done yet, and if it is already done the listener is never
	 * called, so callers check isSetupDone first. On failure a toast is shown and the listener is
	 * dropped, so the pending request does not run.
	 */
	private void setupIabHelper(final OnSetupFinishedListener listener) {
		if (!iabHelper.isSetupDone()) {
			iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					Debugger.logDebug("onIabSetupFinished success=" + result.isSuccess());
					if (result.isFailure()) {
						Debugger.toastMessage(getResources().getString(R.string.iab_msg_not_support));
					} else {
						listener.onSetupFinished();
					}
				}
			});			
		}
	}
	
	/**
	 * The method calls itself again from the setup callback with the same arguments. If setup
	 * fails, nothing further happens.
	 */
	public void requestPurchase(final String prodID, final boolean isAutoConsume, final OnPurchaseFinishedListener listener) {
		if (!iabHelper.isSetupDone()) {
			setupIabHelper(new EntryActivity.OnSetupFinishedListener() {
				public void onSetupFinished() {
					requestPurchase(prodID, isAutoConsume, listener);
				}
			});
		} else {
			iabHelper.launchPurchaseFlow(
					this, prodID, ACTIVITY_RC_PURCHASE,
					new IabHelper.OnIabPurchaseFinishedListener() {
				public void onIabPurchaseFinished(IabResult result, Purchase info) {
					Debugger.logDebug("Purchase finished: " + result +
							", purchase: " + info + "\ndesc:" + IabHelper.getResponseDesc(result.getResponse()));
					Debugger.logDebug("Purchase result.isSuccess() -> " + result.isSuccess());
					// The caller hears the result before any consume starts. With isAutoConsume
					// set, a successful purchase is consumed right away so the same product can be
					// bought again.
					listener.onPurchaseFinished(result, info);
					
					if (result.isSuccess() && isAutoConsume) {
						iabHelper.consumeAsync(info, iabConsumeFinishedListener);
					}				
				}
			});
		}
	}
	
	public void requestConsume(final Purchase purchase) {
		if (!iabHelper.isSetupDone()) {
			setupIabHelper(new EntryActivity.OnSetupFinishedListener() {
				public void onSetupFinished() {
					iabHelper.consumeAsync(purchase, iabConsumeFinishedListener);
				}
			});
		} else {
			iabHelper.consumeAsync(purchase, iabConsumeFinishedListener);
		}
	}
	
	/**
	 * Consumes each owned purchase whose product ID matches a shop item. With owned SKUs A and B
	 * and shop items A and C, only A is consumed. Nothing happens on failure or when nothing is
	 * owned.
	 */
	private IabHelper.QueryInventoryFinishedListener iabInventoryListener = 
			new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inv) {
			Debugger.logDebug("Query inventory finished. result=" + result.toString());
		    if (!result.isFailure() && inv.getAllOwnedSkus().size() != 0) {
		    	ArrayList<ShopDataItem> balloonList = 
		    			ShopData.getInstance().getItemInfoList();
		    	for(ShopDataItem item : balloonList) {
		    		if(inv.hasPurchase(item.id)) {
		    			requestConsume(inv.getPurchase(item.id));
		    		}
		    	}
		    }
		}
	};

	private IabHelper.OnConsumeFinishedListener iabConsumeFinishedListener =
			new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Debugger.logDebug("Consumption finished. Purchase: " + purchase + ", result: " + result);
		}		
	};
	
	public void requestInventory(final IabHelper.QueryInventoryFinishedListener listenser) {
		if (!iabHelper.isSetupDone()) {
			setupIabHelper(new EntryActivity.OnSetupFinishedListener() {
				public void onSetupFinished() {
					iabHelper.queryInventoryAsync(listenser);
				}
			});
		} else {
			iabHelper.queryInventoryAsync(listenser);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs before super.onWindowFocusChanged, so the liquid layer's render texture is already
		// removed when the superclass reacts to regained focus.
		if (hasFocus) {
			GamePlayLayer layer = GamePlayLayer.getInstance();
			if (layer.isRunning() && layer.getLiquidLayer() != null) {
				layer.getLiquidLayer().removeRenderTexture();
			}
		}

		super.onWindowFocusChanged(hasFocus);
		
		if (hasFocus) {
			CCScene sce = CCDirector.sharedDirector().getRunningScene();
			// Background music resumes on regained focus in any scene except the game scene and a
			// logo scene. No music starts when there is no running scene.
			if((sce != GameScene.getInstance()) && (sce != null) && !(sce instanceof LogoScene)) {
				GamePlayManager.getInstance().playBackground();
			}
		} 
	}
	
	/**
	 * Leaving while the game scene runs triggers its pause action, and background audio stops in
	 * every scene.
	 */
	@Override
	public void onPause() {
		if(CCDirector.sharedDirector().getRunningScene() == GameScene.getInstance()) {
			GameScene.getInstance().onClickPause();
		}
		GamePlayManager.getInstance().stopBackground();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if (iabHelper != null) {
			iabHelper.dispose();
			iabHelper = null;
		}
		
		super.onDestroy();
		cb.onDestroy(this);
		FlurryAgent.onEndSession( this );
	}
	
	private int requestCount;
	private void requestStageInfo() {
		String url = "stage_info.txt";
		URLConnection.getInstance().addRequestData(
				url, null, false, this, "responseStageInfo");
	}
	
	/**
	 * A null response means the stage list failed to load. Otherwise the count covers the shared
	 * body file plus one file per listed stage. For "1,2,3" it is 4: body_def.svg, stage1.svg,
	 * stage2.svg and stage3.svg.
	 */
	public void responseStageInfo(Object sender) {
		String stageList = (String) sender;
		if(stageList == null) {
			dialog.dismiss();
			URLConnection.getInstance().alertNetworkError();
		} else {
			String[] stages = stageList.split(",");
			String url;
			requestCount = stages.length + 1;
			
			url = "body_def.svg";
			URLConnection.getInstance().addRequestData(
					url, null, false, this, "responseStageXml");
			
			for(String stage : stages) {
				url = "stage" + stage + ".svg";
				URLConnection.getInstance().addRequestData(
						url, null, false, this, "responseStageXml");
			}
		}
	}
	
	/**
	 * Each response lowers the count, and only the one that brings it to zero closes the dialog.
	 * If that last response is null the network alert shows; otherwise the game starts. Earlier
	 * null responses are passed over, and each non-null file is parsed into SvgLoader as it
	 * arrives.
	 */
	public void responseStageXml(Object sender) {
		--requestCount;
		String xmlStr = (String) sender;
		if(xmlStr == null) {
			if(requestCount == 0) {
				dialog.dismiss();
				URLConnection.getInstance().alertNetworkError();
			}
		} else {
			SvgLoader.getInstance().parse(xmlStr);
			if(requestCount == 0) {
				dialog.dismiss();
				runGame();
			}
		}
	}
	
	/**
	 * The logo scene is given this activity and the method name runMainMenuScene. This method is
	 * also called once all stage downloads have arrived.
	 */
	public void runGame() {
		LogoScene logoScene = new LogoScene(this, "runMainMenuScene");
		CCDirector.sharedDirector().runWithScene(logoScene);
		logoScene.run();
	}
	
	/**
	 * The Flurry session starts here rather than in onCreate. The main menu then fades in through
	 * black over 0.3 seconds.
	 */
	public void runMainMenuScene() {
		initFlurry();
		
		CCDirector.sharedDirector().replaceScene(
				CCFadeTransition.transition(0.3f, 
				new MainMenuScene(), ccColor3B.ccBLACK));
	}
	
	/**
	 * The Facebook session callback added here is removed in onStop, so it is attached only while
	 * the activity is started.
	 */
	@Override
	public void onStart() {
		super.onStart();
		cb.onStart(this);
		Session.getActiveSession().addCallback(SessionStatusCallback.getInstance());
	} 

	@Override
	public void onStop() {
		super.onStop();
		cb.onStop(this);
		Session.getActiveSession().removeCallback(SessionStatusCallback.getInstance());
	} 
	
	/**
	 * IabHelper gets the first look at every result, and results it does not handle go to the
	 * superclass. The Facebook session receives every result either way.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();
		Session.saveSession(session, outState);
	}
	
	/**
	 * Back reaches the superclass only when Chartboost reports it did not handle the press.
	 */
	@Override
	public void onBackPressed() {
		if(!cb.onBackPressed()) super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Settings.publishInstallAsync(getApplicationContext(),
				getString(R.string.applicationid));
	}
}
