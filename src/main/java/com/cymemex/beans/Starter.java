/*
 * Lazily created singleton that prepares game data. init loads SVG assets and then runs initData.
 * initData sets up sound, writes first-run defaults into shared preferences, and initializes
 * GamePlayManager and ShopData, in that order. Values already saved are left as they are, so
 * repeated calls keep existing progress.
 */
package com.cymemex.beans;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.cymemex.beans.game.GamePlayManager;
import com.cymemex.beans.review.ReviewManager;
import com.cymemex.beans.shop.ShopData;
import com.cymemex.beans.svg.SvgLoader;
import com.cymemex.template.audio.AudioClipManager;
import com.cymemex.template.json.JsonWriter;
import com.cymemex.template.utils.SharedPreferencesWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.cocos2d.nodes.CCDirector;

public class Starter {
	private static Starter instance = null;
	
	public static Starter getInstance() {
		if(instance == null) instance = new Starter();
		return instance;
	}
	private Starter() { }
	
	public void init(Context context) {
		SvgLoader.getInstance().load(context);
		initData(context);
	}
	
	public void initData(Context context) {
		initSound(context);
		initFirstRun(context);
		GamePlayManager.getInstance().init(context);
		ShopData.getInstance().init(context);
	}
	
	/**
	 * Sound effects default to on when no "soundEffect" value is saved, and the clip manager is
	 * muted when they are off.
	 */
	private void initSound(Context context) {
		boolean isSoundEffectOn = SharedPreferencesWrapper.
				getInstance(context).getBoolean("soundEffect", true);
		AudioClipManager audioMgr = AudioClipManager.getInstance();
		audioMgr.initContext(context);
		audioMgr.setResource(getAudioResource());
		audioMgr.setMute(!isSoundEffectOn);
	}
	
	/**
	 * Maps each resource name to its raw resource ID in the running activity's package. Names with
	 * no matching resource get ID 0 and are left out, so a missing file yields no entry.
	 */
	private Map<String, Integer> getAudioResource() {
		/* sound resource names, looked up in res/raw */
		String[] res = new String[] {
			"snd0001", "snd0002", "snd0003", "snd0004",
			"snd0005", "snd0006", "snd0007", "snd0008", 
			"snd0009", "snd0010", "snd0011", "snd0012", 
			"snd0013", "snd0014", "snd0015", "snd0016", 
			"snd0019", "snd0020", "snd0021", "snd0024", 
			"snd0025", "snd0026", "snd0040", "snd0041", 
			"snd0029", "snd0030", "snd0031", "snd0032",
			"snd0033", 
			
			"snd1001", "snd1002", "snd1003",
		};
		
		Map<String, Integer> map = new HashMap<String, Integer>();
		Activity activity = CCDirector.sharedDirector().getActivity();
		Resources resource = activity.getResources();
		
		for(String str : res) {
			int rid = resource.getIdentifier(
					str, "raw", activity.getPackageName());
			if(rid != 0)
				map.put(str, rid);
		}
		return map;
	}
	
	private void initFirstRun(Context context) {
		SharedPreferencesWrapper sp = SharedPreferencesWrapper.getInstance(context);
		/* init select character&unlock Character ID */
		String selectCharacterID = sp.getString("character", null);
		if(selectCharacterID == null) {
			sp.putString("character", "char001");
		}
		
		String unlockData = sp.getString("unlockCharacter", null);
		if(unlockData == null) {
			ArrayList<String> list = new ArrayList<String>();
			list.add("char001");
			
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("list", list);
			sp.putString("unlockCharacter", new JsonWriter(map).toString());
		}
		
		/* init item count */
		int itemCount = sp.getInt("item", -1);
		if(itemCount == -1) {
			int iteminitCount = 1;
			sp.putInt("item", iteminitCount);
		}
		
		/* init each stage result */
		int maxStage = GamePlayManager.getInstance().getMaxStage();
		if(sp.getString("stageStarInfo", null) == null) {
			Map<String, Object> map = new HashMap<String, Object>();
			for(int i = 1; i <= maxStage; ++i) {
				map.put(i + "", "-1");
			}
			sp.putString("stageStarInfo", new JsonWriter(map).toString());
		}
		/* init review data */
		if (sp.getBoolean("isfirstgameOver", true)) {
			sp.putBoolean("isfirstgameOver", true);
		}
		if (!sp.getBoolean("isWrittenReview", false)) {
			sp.putBoolean("isWrittenReview", false);
		}
		if (sp.getLong("lastCurrentTime", -1L) == -1L) {
			ReviewManager.getInstance().setCurrentTime(System.currentTimeMillis());
		}
		if (sp.getInt("laterReviewCount", -1) == -1) {
			sp.putInt("laterReviewCount", 0);
		}
	}
}
