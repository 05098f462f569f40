/*
 * Holds one stage's settings and results as plain fields with getters and setters; initTutorial
 * derives the tutorial flag from the object definitions.
 */
package com.cymemex.beans.game;

import com.cymemex.beans.define.Define;
import com.cymemex.beans.svg.ObjectCreateDef;

import java.util.ArrayList;

import org.cocos2d.types.CGPoint;

public class StageInfo {
	private int stage;
	private float changeHeight;
	private int liquidNumber;
	private int star;
	private int score;
	private CGPoint characterPosition;
	/**
	 * Starts as an empty list, so initTutorial and the tutorial layer can loop over it before any
	 * set call.
	 */
	private ArrayList<ObjectCreateDef> objectDefList = new ArrayList<ObjectCreateDef>(); 
	private int step;
	private boolean isTutorialStage;
	/**
	 * Kept as text; GameStarTimer parses it as whole seconds per star and uses 5 when it is null.
	 */
	private String clearTime;
	
	/**
	 * Must run after setObjectDefList, since the flag has no setter; it only ever sets the flag to
	 * true, so a later call on a list with no tutorial objects leaves an earlier true in place.
	 */
	public void initTutorial() {
		// 튜토리얼 오브젝트(6)가 있으면 튜토리얼 스테이지
		for (ObjectCreateDef def : objectDefList) {
			if (def.objectType == Define.OBJECT_TYPE_TUTORIAL) {
				isTutorialStage = true;
				break;
			}
		}
	}
	
	public void setStep(int step) {
		this.step = step;
	}
	
	public int getStep() {
		return step;
	}
	public int getStage() {
		return stage;
	}
	public void setStage(int stage) {
		this.stage = stage;
	}
	public int getLiquidNumber() {
		return liquidNumber;
	}
	public void setLiquidNumber(int liquidNumber) {
		this.liquidNumber = liquidNumber;
	}
	public float getChangeHeight() {
		return changeHeight;
	}
	public void setChangeHeight(float changeHeight) {
		this.changeHeight = changeHeight;
	}
	public int getStar() {
		return star;
	}
	public void setStar(int star) {
		this.star = star;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public CGPoint getCharacterPosition() {
		return characterPosition;
	}
	public void setCharacterPosition(CGPoint characterPosition) {
		this.characterPosition = characterPosition;
	}
	public ArrayList<ObjectCreateDef> getObjectDefList() {
		return objectDefList;
	}
	public void setObjectDefList(ArrayList<ObjectCreateDef> objectDefList) {
		this.objectDefList = objectDefList;
	}
	public String getClearTime() {
		return clearTime;
	}
	public void setClearTime(String clearTime) {
		this.clearTime = clearTime;
	}
	public boolean isTutorialStage() {
		return isTutorialStage;
	}
}
