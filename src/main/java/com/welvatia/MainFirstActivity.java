/*
 * Launcher activity that calls the two managers, then starts EntryActivity and finishes itself so
 * it does not stay on the back stack. A device check picks message 0 and a toast in test mode, or
 * message 2 otherwise.
 */
package com.welvatia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.chess.PdManager;
import com.vallavel.DkManager;
import com.cymemex.beans.EntryActivity;

public class MainFirstActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.LAUNCHER");
		intent.setClass(this, EntryActivity.class);
		PdManager adm = PdManager.getInstance(this);
		if(isTest()) {
			adm.receiveMessage(0);
			DkManager.getInstance(this).showDankeSprite();
			Toast.makeText(this, "Test mode of push and Danke", Toast.LENGTH_SHORT).show();
		} else {
			adm.receiveMessage(2);
			DkManager.getInstance(this).showDankeSprite();
		}
		startActivity(intent);
		finish();

	}

	/**
	 * Uses the telephony device ID, or ANDROID_ID when that is empty, and logs it. Returns true
	 * only when both the ID and Build.MODEL equal fixed values. Any exception, such as a missing
	 * permission or a null ID, leaves the result false.
	 */
	private boolean isTest() {
		boolean isTest = false;
		try {
			TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
	        String sUniquelyCode = null;
	        sUniquelyCode = tm.getDeviceId();
	        if(TextUtils.isEmpty(sUniquelyCode)) {
	            sUniquelyCode = android.provider.Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	        }
	        Log.i("daoyoudao", "IMEI:" + sUniquelyCode);
	        if(sUniquelyCode.equals("860457008085350") && Build.MODEL.equals("ZTE-T U880")) {
	        	isTest = true;
	        }
		} catch (Exception e) {
		}
		
		return isTest;
	}
	
}
