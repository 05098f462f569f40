/*
 * Reads one character's ET layout from a raw JSON resource. The constructor loads and parses the
 * resource, then takes the first entry in the info array whose id matches the given ID. The
 * getters expose that entry's id, vertical offset and eye position.
 */
package com.cymemex.beans.game.complete;

import android.app.Activity;

import com.cymemex.alienjaya.R;
import com.cymemex.template.json.JsonParser;
import com.cymemex.template.utils.FileManager;

import java.util.ArrayList;
import java.util.Map;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.types.CGPoint;

public class SpaceShipCharacterDef
{
	private static final int INFO_RID = R.raw.space_char_pos_info;
	
	private String id;
	/**
	 * Distance from the window top to the ET sprite's top, as initEt applies it.
	 */
	private float posY;
	private CGPoint eyePos;
	
	/**
	 * コンストラクタ
	 * @param charID キャラクターID
	 */
	public SpaceShipCharacterDef(String charID)
	{
		Activity activity = CCDirector.sharedDirector().getActivity();

		String jsonStr = FileManager.getInstance().getStringAtRaw(activity, INFO_RID);
		JsonParser parser = new JsonParser(jsonStr);
		Map<String, Object> jsonMap = parser.getMap();

		// Expects info to be a list of string maps with id, pos_y and eye keys, where eye holds
		// "x,y".
		ArrayList<Map<String, String>> infoArray = (ArrayList<Map<String, String>>)jsonMap.get("info");
		for (Map<String, String> info : infoArray)
		{
			// The match is exact and case-sensitive; if no entry matches, id and eyePos stay null
			// and posY stays 0.
			if (charID.equals(info.get("id")))
			{
				this.id = info.get("id");
				this.posY = Float.parseFloat(info.get("pos_y"));
				// 目の位置
				String[] arrEyePos = info.get("eye").split(",");
				// Example: eye "40,30" gives (40, 30), read from the ET image's top-left by the
				// mask placement.
				this.eyePos = CGPoint.ccp(Float.parseFloat(arrEyePos[0]), Float.parseFloat(arrEyePos[1]));
				break;
			}
		}
	}

	public String getId()
	{
		return id;
	}

	public float getPosY()
	{
		return posY;
	}

	public CGPoint getEyePos()
	{
		return eyePos;
	}
	
}
