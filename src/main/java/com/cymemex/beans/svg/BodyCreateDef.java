package com.cymemex.beans.svg;

import java.util.ArrayList;

/**
 * 종류와 관계 없이 계산에 쓰이는 정보 파일
 */
public class BodyCreateDef {

	public String file; // file name

	public float x; // x
	public float y; // y
	public float width; // width
	public float height; // height
	
	/**
	 * Holds the "d" data of every path_type 0 path parsed after this body's image.
	 */
	public ArrayList<String> linePathList;

	public BodyCreateDef() {
		linePathList = new ArrayList<String>();
	}

}
