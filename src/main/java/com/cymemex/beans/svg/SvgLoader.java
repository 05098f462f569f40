/*
 * Reads the bundled body definition and every numbered stage document from raw resources through
 * one SAX handler. The handler turns g, image and path elements into stage, body and object
 * definitions. Each parsed document gets a new StageInfo, and that StageInfo is passed to
 * GamePlayManager when the document ends. Body images go to GamePlayManager as soon as they are
 * read. The handler remembers the last body and object definition it created, so that path
 * elements after them can attach line paths or a limit line. Loading runs at most once, guarded by
 * a flag on the lazily created singleton.
 */
package com.cymemex.beans.svg;

import android.content.Context;
import android.content.res.Resources;

import com.cymemex.beans.define.Define;
import com.cymemex.beans.game.GamePlayManager;
import com.cymemex.beans.game.StageInfo;
import com.cymemex.template.utils.FileManager;
import com.cymemex.template.utils.SaxParser;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * svg 파일 로더.
 */
public class SvgLoader extends SaxParser {
	
	private static SvgLoader instance;
	
	/**
	 * Set before any parsing starts, so later calls to load return at once.
	 */
	private boolean isLoaded;
	
	public static SvgLoader getInstance() {
		if(instance == null) {
			instance = new SvgLoader();
		}
		return instance;
	}
	
	private SvgLoader() {
        // Stored in the inherited parser field, so every parse call below reports to this one
        // handler.
        handler = new SaxHandler();
	}
	
	public void load(Context c) {
		if(isLoaded) return;
		
		isLoaded = true;
		
		Resources res = c.getResources();
		
		int bodyResId = res.getIdentifier("body_def", "raw", c.getPackageName());
		String bodyXml = FileManager.getInstance().getStringAtRaw(c, bodyResId);
		parse(bodyXml);
		
		// Stage resources are looked up as stage1, stage2 and so on, and the loop stops at the
		// first number that is missing. With stage1, stage2 and stage4 present, stage4 is never
		// loaded.
		int i = 1;
		int stageResId = 0;
		// getIdentifier returns 0 when no resource of that name exists, which ends the loop.
		while((stageResId = res.getIdentifier("stage" + i, "raw", c.getPackageName())) != 0) {
			String stageXml = FileManager.getInstance().getStringAtRaw(c, stageResId);
			parse(stageXml);
			i++;
		}
	}

	/**
	 * svg parser
	 */
	private class SaxHandler extends DefaultHandler {
		
		/**
		 * Replaced at the start of each document, so objects and header values never carry over
		 * between stages.
		 */
		private StageInfo stageInfo;
		/**
		 * These two always point at the most recently created definitions, and following path
		 * elements modify them in place.
		 */
		private BodyCreateDef bodyDef;
		private ObjectCreateDef def;
		
		public SaxHandler() {
			
		}
		
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			stageInfo = new StageInfo();
		}
		
		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		
			// 스테이지 튜토리얼 초기화
			stageInfo.initTutorial();
			
			// game play manager 에 마지막에 추가
			GamePlayManager.getInstance().addStageInfo(stageInfo);
		}
		
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attr) throws SAXException {
			
			if(qName.equals("g")) {
				
				String strType = attr.getValue("body_def");
				
				// A g element without body_def is a stage header. Here id and liquid_number are
				// required, because Integer.parseInt throws on a missing value. clear_time and
				// character_pos are optional.
				if(strType == null) {
					stageInfo.setStage(Integer.parseInt(attr.getValue("id")));
					stageInfo.setLiquidNumber(Integer.parseInt(attr.getValue("liquid_number")));
					setCharacterPosition(attr.getValue("character_pos"));
					
					String strClearTime = attr.getValue("clear_time");
					
					if(strClearTime != null) {
						stageInfo.setClearTime(strClearTime);
					}
				}
				
			} else if(qName.equals("image")) {
				
				// An image with object_type becomes an object definition. Any other image becomes
				// a body definition.
				String strType = attr.getValue("object_type");
				if(strType != null) {
					createObject(attr);
				} else {
					createBody(attr);
				}
				
			} else if (qName.equals("path")) {
				
				String strType = attr.getValue("path_type");
				
				// A path must come after the image it belongs to. BODY paths are appended to the
				// last body, LIMIT_LINE paths overwrite the last object's limit line, and other
				// types are ignored.
				if(strType != null) {
					int type = Integer.parseInt(strType);
					switch(type) {
					case Define.PATH_TYPE_BODY:
						bodyDef.linePathList.add(attr.getValue("d"));
						break;
					case Define.PATH_TYPE_LIMIT_LINE:
						def.limitLine = attr.getValue("d");
						break;
					}
				}
				
			}
		}
		
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
		}
		
		/**
		 * create objectCreateDef for object type
		 * @param attr
		 */
		private void createObject(Attributes attr) {
			
			CGSize winSize = CCDirector.sharedDirector().winSize();
			
			def = new ObjectCreateDef();
			
			// object id 와 x, y, w, h
			def.objectType = Integer.parseInt(attr.getValue("object_type"));
			def.width = Float.parseFloat(attr.getValue("width"));
			def.height = Float.parseFloat(attr.getValue("height"));
			def.x = Float.parseFloat(attr.getValue("x"));
			
			// SVG measures y down from the top edge, while this code stores the bottom edge
			// measured from the window bottom. For example, with a window height of 480, an image
			// height of 50 and y of 100, the stored y is 480 - 50 - 100 = 330.
			def.y = winSize.height - def.height - Float.parseFloat(attr.getValue("y"));
			
			def.file = attr.getValue("xlink:href");
			
			String strLiquidNum = attr.getValue("liquid_num");
			String strDirection = attr.getValue("direction");
			String clearTerms = attr.getValue("clear_terms");
			String strAngle = attr.getValue("angle");
			String strMine = attr.getValue("mine");
			String strHide = attr.getValue("hide");
			String strSpin = attr.getValue("spin");
			String strMove = attr.getValue("move");
			String strTime = attr.getValue("time");
			String strPort = attr.getValue("potal");
			String strDoor = attr.getValue("door");
			String strFlow = attr.getValue("flow");
			// The color is expected as a comma-separated "r, g, b" string.
			String color = attr.getValue("color");
			String timeDelay = attr.getValue("time_delay");
			String timeIdle = attr.getValue("time_idle");
			String timeSpark = attr.getValue("time_spark");
			String tutorialStep = attr.getValue("tutorial_step");
			String actionType = attr.getValue("action_type");
			String actionCount = attr.getValue("action_count");
			String actionDuration = attr.getValue("action_duration");
			String rotateTo = attr.getValue("action_rotate_to");
			String moveByX = attr.getValue("action_move_by_x");
			String moveByY = attr.getValue("action_move_by_y");
			String text = attr.getValue("text");
			String textX = attr.getValue("text_x");
			String textY = attr.getValue("text_y");
			String textSize = attr.getValue("text_size");
			
			String[] strRGB = null;
			if(color != null) {
				// Spaces are removed first, so "255, 128, 0" becomes "255,128,0" and then splits
				// into three integers.
				color = color.replaceAll(" ", "");
				strRGB = color.split(",");
			}
			
			// These flags are true only for the value 1. A value of "2" gives false, and a
			// non-numeric value throws.
			if(strMine != null) def.isMine = Integer.parseInt(strMine) == 1;
			if(strSpin != null) def.isSpin = Integer.parseInt(strSpin) == 1;
			if(strHide != null) def.isHide = Integer.parseInt(strHide) == 1;
			if(strLiquidNum != null) def.liquidNum = Integer.parseInt(strLiquidNum);
			if(strDirection != null) def.direction = Integer.parseInt(strDirection);
			if(strFlow != null) def.flow = Integer.parseInt(strFlow);
			if(strAngle != null) def.angle = Integer.parseInt(strAngle);
			if(strPort != null) def.potal = Integer.parseInt(strPort);
			if(strDoor != null) def.door = Integer.parseInt(strDoor);
			if(strMove != null) def.move = Integer.parseInt(strMove);
			if(strTime != null) def.time = Float.parseFloat(strTime);
			if(clearTerms != null) def.clearTerms = clearTerms;
			if(timeDelay != null) def.timeDelay = Float.parseFloat(timeDelay);
			if(timeIdle != null) def.timeIdle = Float.parseFloat(timeIdle);
			if(timeSpark != null) def.timeSpark = Float.parseFloat(timeSpark);
			if(tutorialStep != null) def.tutorialStep = Integer.parseInt(tutorialStep);
			if(actionType != null) def.actionType = Integer.parseInt(actionType);
			if(actionCount != null) def.actionCount = Integer.parseInt(actionCount);
			if(actionDuration != null) def.actionDuration = Float.parseFloat(actionDuration);
			if(moveByX != null) def.moveByX = Float.parseFloat(moveByX);
			if(moveByY != null) def.moveByY = Float.parseFloat(moveByY);
			if(rotateTo != null) def.rotateTo = Integer.parseInt(rotateTo);
			if(text != null) def.text = text;
			if(textX != null) def.textX = Float.parseFloat(textX);
			if(textY != null) def.textY = Float.parseFloat(textY);
			if(textSize != null) def.textSize = Integer.parseInt(textSize);
			
			if(strRGB != null) {
				int[] intRGB = new int[strRGB.length];
				for(int i = 0; i < strRGB.length; i++) {
					intRGB[i] = Integer.parseInt(strRGB[i]);
				}
				// Only the first three components are used, and fewer than three throws an index
				// exception.
				def.color = new ccColor3B(intRGB[0], intRGB[1], intRGB[2]);
			}
			
			// Objects are appended in document order to the current stage.
			stageInfo.getObjectDefList().add(def);
		}
		
		/**
		 * create bodyCreateDef for body type
		 * @param attr
		 */
		private void createBody(Attributes attr) {
			
			CGSize winSize = CCDirector.sharedDirector().winSize();
			
			bodyDef = new BodyCreateDef();
			
			// x, y, w, h
			bodyDef.width = Float.parseFloat(attr.getValue("width"));
			bodyDef.height = Float.parseFloat(attr.getValue("height"));
			bodyDef.x = Float.parseFloat(attr.getValue("x"));
			
			bodyDef.y = winSize.height - bodyDef.height - Float.parseFloat(attr.getValue("y"));
			
			bodyDef.file = attr.getValue("xlink:href");
			
			// Body definitions are not stored in stageInfo. They go straight to the manager, in
			// the order they are read.
			GamePlayManager.getInstance().addBodyDef(bodyDef);
		}
		
		/**
		 * set character position
		 */
		private void setCharacterPosition(String strCharPos) {
			// The expected form is "x,y", so "120,64" gives (120, 64). Unlike images, no y flip is
			// applied. A missing attribute leaves the stage's position unchanged.
			if(strCharPos != null) {
				String[] arrCharPos = strCharPos.split(",");
				float x = Float.parseFloat(arrCharPos[0]);
				float y = Float.parseFloat(arrCharPos[1]);
				stageInfo.setCharacterPosition(CGPoint.ccp(x, y));
			}
		}
	}

}
