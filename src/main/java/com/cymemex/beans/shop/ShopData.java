/*
 * Holds the shop catalog and the player's shop state behind one lazily created instance. init must
 * run before the getters. It parses the character and item catalogs from raw JSON resources and
 * loads the unlocked character ids from shared preferences. addUnlockCharacter keeps that
 * in-memory list and the stored JSON in step. The purchased item count lives only in preferences
 * and is read and written on each call.
 */
package com.cymemex.beans.shop;

import android.content.Context;

import com.cymemex.alienjaya.R;
import com.cymemex.template.json.JsonParser;
import com.cymemex.template.json.JsonWriter;
import com.cymemex.template.utils.FileManager;
import com.cymemex.template.utils.SharedPreferencesWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.cocos2d.nodes.CCDirector;

public class ShopData {
	private static final int CHARACTER_INFO	= R.raw.character_info;
	private static final int ITEM_INFO		= R.raw.item_info;
	
	private ArrayList<ShopDataCharacter> charInfoList;
	private ArrayList<ShopDataItem> itemInfoList;
	
	private ArrayList<String> myUnlockList;

	/**
	 * Catalog entry for one character; its fields are package-private and shop cells read them
	 * directly.
	 */
	public class ShopDataCharacter {
		String id;
		String price;
	}
	
	/*****************************************
	 * シングルトン
	******************************************/
	private static ShopData instance;
	public static ShopData getInstance() {
		if(instance == null) {
			instance = new ShopData();
		}
		return instance;
	}
	
	private ShopData() {}

	/*****************************************
	 * 初期化
	******************************************/
	public void init(Context context) {
		charInfoList 	= new ArrayList<ShopDataCharacter>();
		itemInfoList 	= new ArrayList<ShopDataItem>();
		
		// キャラクター情報
		ArrayList<Map<String, String>> charList = getInfoList(context, CHARACTER_INFO);
		for(Map<String, String> map : charList) {
			ShopDataCharacter data = new ShopDataCharacter();
			data.id 	= map.get("id");
			data.price 	= map.get("price");
			charInfoList.add(data);
		}
		
		// アイテム情報
		ArrayList<Map<String, String>> itemList = getInfoList(context, ITEM_INFO);
		for(Map<String, String> map : itemList) {
			ShopDataItem data = new ShopDataItem();
			data.id = map.get("id");
			// balloon must be a decimal integer string, because Integer.parseInt throws
			// NumberFormatException otherwise.
			data.balloon = Integer.parseInt(map.get("balloon"));
			data.price = map.get("price");
			itemInfoList.add(data);
		}
		
		SharedPreferencesWrapper pref 	= SharedPreferencesWrapper.getInstance(context);
		String sMap						= pref.getString("unlockCharacter");
		Map<String , Object> jsonMap	= (new JsonParser(sMap)).getMap();
		// Keeps the list object taken from the parsed JSON; addUnlockCharacter appends to this
		// same list.
		myUnlockList					= (ArrayList<String>)jsonMap.get("list");
	}
	
	// json一覧取得
	@SuppressWarnings("unchecked")
	private ArrayList<Map<String, String>> getInfoList(Context context, int resID) {
		// Each resource is expected to be a JSON object whose "info" member is an array of
		// string-to-string maps.
		String json = FileManager.getInstance().getStringAtRaw(context, resID);
		
		Map<String , Object> map	= (new JsonParser(json)).getMap();
		ArrayList<Map<String, String>> list	= (ArrayList<Map<String, String>>)map.get("info");
		
		return list;
	}
	
	/*****************************************
	 * キャラクター
	******************************************/
	public boolean isUnlockCharacter(String id) {
		
		// Uses an exact, case-sensitive match against the ids loaded in init or added since.
		for(String s : myUnlockList) {
			if(s.equals(id)) return true;
		}
		
		return false;
	}
	
	public void addUnlockCharacter(String id) {
		// The id is appended with no duplicate check, then the whole list is written back to
		// preferences as {"list": [...]}, replacing the stored value.
		myUnlockList.add(id);
		
		Map<String , Object> map = new HashMap<String , Object>();
		map.put("list", myUnlockList);
		
		SharedPreferencesWrapper prefs = SharedPreferencesWrapper.getInstance(CCDirector.sharedDirector().getActivity());
		prefs.putString("unlockCharacter", (new JsonWriter(map)).toString());
	}
	
	/*****************************************
	 * アイテム
	******************************************/
	public void addMyItem(int item) {
		SharedPreferencesWrapper prefs = SharedPreferencesWrapper.getInstance(CCDirector.sharedDirector().getActivity());
		// Read-modify-write of the stored count: for example, 3 stored plus 7 bought stores 10.
		int useItem = prefs.getInt("item") + item;
		
		prefs.putInt("item", useItem);

	}
	
	/*****************************************
	 * ゲッター
	******************************************/
	public ArrayList<ShopDataCharacter> getCharInfoList() {
		// Returns the live list, not a copy, and it stays null until init has run.
		return charInfoList;
	}
	
	public ArrayList<ShopDataItem> getItemInfoList() {
		return itemInfoList;
	}
	
	public int getItemCount() {
		SharedPreferencesWrapper prefs = SharedPreferencesWrapper.getInstance(CCDirector.sharedDirector().getActivity());
		int useItem = prefs.getInt("item");
		
		return useItem;
	}
}
