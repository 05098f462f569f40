/*
 * Decides when to ask the player for a store review, shows the prompt and records the answer in
 * shared preferences. isReviewTiming reads three keys: isWrittenReview, laterReviewCount and
 * lastCurrentTime. A caller that gets true is expected to call showDialog, whose buttons lead to
 * btnOk or btnCancel, and those write the same keys back. Every method looks up the current
 * Activity through CCDirector, so the director must already have one when any of them is called.
 */
package com.cymemex.beans.review;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.cymemex.alienjaya.R;
import com.cymemex.beans.BaseActivity;
import com.cymemex.beans.game.GamePlayManager;
import com.cymemex.beans.shop.ShopData;
import com.cymemex.template.utils.SharedPreferencesWrapper;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCGLSurfaceView;

public class ReviewManager {
	
	/**
	 * Lazily created single instance; all review state lives in preferences, so the object holds
	 * nothing beyond the constant.
	 */
	private static ReviewManager instance = null;

	public static ReviewManager getInstance() {
		if (instance == null) {
			instance = new ReviewManager();
		}
		return instance;
	}
	
	private ReviewManager() {}
	
	private final int MINIMUM_STAGE = 10;
	
	/**
	 * Stores the time stamp that isReviewTiming measures the waiting period from; btnCancel sets
	 * it to the moment of the refusal.
	 */
	public void setCurrentTime(long currMillies) {
		Activity activity = CCDirector.sharedDirector().getActivity();
		SharedPreferencesWrapper pref = SharedPreferencesWrapper.getInstance(activity);
		pref.putLong("lastCurrentTime", currMillies);
	}
	
	public long getCurrentTime() {
		Activity activity = CCDirector.sharedDirector().getActivity();
		SharedPreferencesWrapper pref = SharedPreferencesWrapper.getInstance(activity);
		return pref.getLong("lastCurrentTime");
	}
	
	public void showDialog() {
		final Activity activity = CCDirector.sharedDirector().getActivity();
		CCGLSurfaceView view = CCDirector.sharedDirector().getOpenGLView();
		// The dialog is built inside a Runnable posted to the GL view's handler, so it runs on the
		// thread that owns the view rather than on whichever thread calls showDialog.
		view.getHandler().post(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity)
				.setMessage(R.string.review_desc)
				.setTitle(R.string.review_title)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						btnOk();
					}
				})
				.setNegativeButton("Later", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						btnCancel();					
					}
				})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						return false;
					}
				})
				.show();
			}
		});
	}
	
	public void btnOk() {
		ShopData.getInstance().addMyItem(3);
		Activity activity = CCDirector.sharedDirector().getActivity();
		SharedPreferencesWrapper pref = SharedPreferencesWrapper.getInstance(activity);
		// Marks the review as done before opening the store page, so isReviewTiming stays false
		// from now on even when no store app can be opened.
		pref.putBoolean("isWrittenReview", true);
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + activity.getPackageName())); 
		BaseActivity baseActivity = (BaseActivity) CCDirector.sharedDirector().getActivity();
		try {
			baseActivity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No store app on the device: the game goes on.
		}
	}
	
	public void btnCancel() {
		Activity activity = CCDirector.sharedDirector().getActivity();
		SharedPreferencesWrapper pref = SharedPreferencesWrapper.getInstance(activity);
		// Counts refusals; getLaterDay turns this count into the number of days to wait before
		// asking again.
		int laterNumber = pref.getInt("laterReviewCount");
		pref.putInt("laterReviewCount", ++laterNumber);
		
		long currMillies = System.currentTimeMillis();
		setCurrentTime(currMillies);
	}
	
	public boolean isReviewTiming() {
		boolean isReview = false;
		
		Activity activity = CCDirector.sharedDirector().getActivity();
		SharedPreferencesWrapper pref = SharedPreferencesWrapper.getInstance(activity);
		boolean writtenReview = pref.getBoolean("isWrittenReview");
		// Only asks players who have not reviewed and whose current stage is at least
		// MINIMUM_STAGE (10).
		if(!writtenReview && GamePlayManager.getInstance().getCurrStageInfo().getStage() >= MINIMUM_STAGE) {
			long lastCurrentTime = pref.getLong("lastCurrentTime");
			long currMillies = System.currentTimeMillis();
			long diff = currMillies - lastCurrentTime;
			
			// Example: after one earlier Later the wait is 2 days; 36 hours since the stamp gives
			// 1 whole day, 1 < 2, so there is no prompt yet.
			int pastDay = calculateDay(diff);
			if (pastDay >= getLaterDay()) {
				isReview = true;
			}
		}
		return isReview;
	}
	
	private int getLaterDay() {
		int[] laterDays = new int[] {0, 2, 4};

		Activity activity = CCDirector.sharedDirector().getActivity();
		SharedPreferencesWrapper pref = SharedPreferencesWrapper.getInstance(activity);
		int laterReviewCount = pref.getInt("laterReviewCount");
		
		int result = 0;
		// Maps refusals to wait days: 0 refusals gives 0, 1 gives 2, and any other count gives 4.
		switch (laterReviewCount) {
		case 0:
			result = laterDays[0];
			break;
		case 1:
			result = laterDays[1];
			break;
		default:
			result = laterDays[2];
			break;
		}
		
		return result;
	}
	
	private int calculateDay(long diff) {
        // Whole days rounded down at 86,400,000 ms per day, so 172,799,999 ms still counts as 1
        // day.
        long diffDays = diff / (24 * 60 * 60 * 1000);
        
        return (int)diffDays;			
	}

}
