/*
 * Plain data holder for one image element of a stage document. Every field is public and mutable,
 * and an attribute missing from the element leaves its field at the Java default (0, 0f, false or
 * null).
 */
package com.cymemex.beans.svg;

import org.cocos2d.types.ccColor3B;

/**
 * 종류에 따라 다양한 정보를 가지고 있음
 */
public class ObjectCreateDef {
	
	public int objectType;
	
	public float x; // x
	/**
	 * The loader stores this already flipped so it measures up from the bottom of the window to
	 * the bottom of the image.
	 */
	public float y; // y
	public float width; // width
	public float height; // height
	public String file; // file name
	
	public int direction;
	public int liquidNum;
	public int flow;

	/**
	 * Holds the raw d attribute of a limit-line path element that comes after the image. It is not
	 * a parsed shape.
	 */
	public String limitLine;
	public String length;
	public int angle;
	
	public int move;
	public float time;
	
	public boolean isMine; // 지뢰인지
	public boolean isSpin; // 움직일때 회전하는지
	public boolean isHide;
	
	public String clearTerms;

	public ccColor3B color;
	
	public int actionCount;
	public int actionType;
	public float actionDuration;
	
	public int rotateTo;
	public float moveByX;
	public float moveByY;
	
	public float timeDelay;
	public float timeIdle;
	public float timeSpark; // 스파크 시간
	
	public int tutorialStep;
	
	public int potal;
	public int door;
	
	public String text;
	public float textX;
	public float textY;
	public int textSize;

}
