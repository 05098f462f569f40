/*
 * Holds game state shared across scenes in one lazily created instance: stage definitions keyed by
 * stage number, body definitions keyed by file, the current stage, and the pause state. Stars and
 * points are stored in shared preferences. Stars are kept as a JSON map from stage-number strings
 * to star strings under "stageStarInfo", loaded by init and rewritten whenever a stage gets a
 * better result. init must run before any star lookup, because it creates the map those lookups
 * read.
 */
package com.cymemex.beans.game;

import android.content.Context;

import com.cymemex.beans.define.DefinedSound;
import com.cymemex.beans.game.epilogue.EpilogueScene;
import com.cymemex.beans.game.prologue.PrologueScene;
import com.cymemex.beans.svg.BodyCreateDef;
import com.cymemex.template.audio.AudioClipManager;
import com.cymemex.template.json.JsonParser;
import com.cymemex.template.json.JsonWriter;
import com.cymemex.template.utils.SharedPreferencesWrapper;

import java.util.HashMap;
import java.util.Map;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;

public class GamePlayManager {

	private static GamePlayManager instance;

	public static GamePlayManager getInstance() {
		if (instance == null) {
			instance = new GamePlayManager();
		}
		return instance;
	}
	
	private Map<String, Object> stageUserStarMap;
	
	private Map<Integer, StageInfo> stageMap;
	/**
	 * Starts at 80 and only grows through addStageInfo, so getAllMyStars always checks at least
	 * stages 1 to 80.
	 */
	private int maxStage = 80;
	
	private Map<String, BodyCreateDef> bodyDefMap;
	
	private StageInfo currStageInfo;
	
	private boolean isPause;	// 일시정지
	private long pauseTime;
	
	private boolean isInApp;
	
	private GamePlayManager() {
		stageMap = new HashMap<Integer, StageInfo>();
		bodyDefMap = new HashMap<String, BodyCreateDef>();
	}
	
	public void init(Context context) {
		String star = SharedPreferencesWrapper.getInstance(context).getString("stageStarInfo");
		stageUserStarMap = new JsonParser(star).getMap();
	}

	public void addStageInfo(StageInfo info) {
		stageMap.put(info.getStage(), info);
		this.maxStage = Math.max(info.getStage(), this.maxStage);
	}
	
	public StageInfo getStageInfo(int stage) {
		return stageMap.get(stage);
	}
	
	public void addBodyDef(BodyCreateDef def) {
		bodyDefMap.put(def.file, def);
	}
	
	public BodyCreateDef getBodyDef(String file) {
		return bodyDefMap.get(file);
	}
	
	/**
	 * Tears down the current play layer and scene children, then starts the next stage if it is
	 * defined; otherwise it shows the epilogue. Needs currStageInfo to be set.
	 */
	public void runNextStage() {
		int nextStage = currStageInfo.getStage() + 1;
		
		GamePlayLayer.getInstance().removeSelf();
		GameScene.getInstance().removeAllChildren(true);
		if(GamePlayManager.getInstance().getStageInfo(nextStage) != null) {
			GameScene.getInstance().gameStart(nextStage);
		} else {
			CCDirector.sharedDirector().replaceScene(new EpilogueScene());
		}
	}
	
	/**
	 * The in-memory stage always gets the new star count, but the stored value changes only on
	 * improvement. A stage never stored reads as -1, so its first result is always saved. For
	 * example, a stored 2 followed by a new 1 keeps 2 on disk.
	 */
	public void updateStageStar(int stage, int star) {
		StageInfo stageInfo = GamePlayManager.getInstance().getStageInfo(stage);
		stageInfo.setStar(star);
		
		int oldStar = GamePlayManager.getInstance().getStar(stage);
		if (oldStar < star) {
			stageUserStarMap.remove(stage);
			stageUserStarMap.put(new StringBuilder().append(stage).toString(), new StringBuilder().append(star).toString());
			
			String json = new JsonWriter(stageUserStarMap).toString();
			SharedPreferencesWrapper.getInstance(CCDirector.sharedDirector().getActivity()).putString("stageStarInfo", json);
		}
	}
	
	/**
	 * Points add up across plays: each call adds score to the stored "point" total, while the
	 * stage itself only keeps the latest score.
	 */
	public void updateStageScore(int stage, int score) {
		SharedPreferencesWrapper sp = SharedPreferencesWrapper.getInstance(CCDirector.sharedDirector().getActivity());
		int point = sp.getInt("point");
		sp.putInt("point", point+score);
		
		StageInfo stageInfo = GamePlayManager.getInstance().getStageInfo(stage);
		stageInfo.setScore(score);
	}
	
	public void stopGame() {
		isPause = false;
		GamePlayLayer.getInstance().removeSelf();
		GameScene.getInstance().removeAllChildren(true);
	}
	
	public void pauseGame() {
		isPause = true;
		// pauseTime holds the start time while paused; resumeGame turns it into the paused length.
		// For example, a pause at 10000 ms and a resume at 12500 ms pass 2500 to the layer.
		pauseTime = System.currentTimeMillis();
		GamePlayLayer.getInstance().pauseSchedulerAndActions();
	}
	
	public void resumeGame() {
		isPause = false;
		pauseTime = System.currentTimeMillis() - pauseTime;
		GamePlayLayer.getInstance().resumeSchedulerAndActions(pauseTime);
	}
	
	public boolean isPause() {
		return isPause;
	}
	
	/**
	 * Keys and values are strings in the stored JSON, so the stage number is turned into a string
	 * for the lookup; -1 means no result is stored.
	 */
	public int getStar(int stage) {
		String star = (String)stageUserStarMap.get(new StringBuilder().append(stage).toString());
		return star == null ? -1 : Integer.parseInt(star);
	}
	
	public int getAllMyStars() {
		int sumStar = 0;
		
		// Sums the stored stars for stages 1 to maxStage and skips stages without a result.
		for(int i=1; i<=getMaxStage(); i++) {
			int star = getStar(i);
			
			if (star != -1) {
				sumStar += star;
			}
		}
		
		return sumStar;
	}
	
	public int getMyPoints() {
		return SharedPreferencesWrapper.getInstance(CCDirector.sharedDirector().getActivity()).getInt("point");
	}
	
	public void addMyPoint(int point) {
		int myPoint = getMyPoints();
		SharedPreferencesWrapper sp = SharedPreferencesWrapper.getInstance(CCDirector.sharedDirector().getActivity());
		sp.putInt("point", myPoint+point);
	}
	
	public String getSelectCharacterID() {
		return SharedPreferencesWrapper.getInstance(CCDirector.sharedDirector().getActivity()).getString("character");
	}
	
	public void setCurrStageInfo(int stage) {
		currStageInfo = stageMap.get(stage);
	}
	
	public StageInfo getCurrStageInfo() {
		return currStageInfo;
	}
	
	public int getMaxStage() {
		return maxStage;
	}
	
	public void playEffect(String key) {
		AudioClipManager.getInstance().playEffect(key);
	}
	
	/**
	 * The background track depends on the running scene: the prologue and epilogue have their own
	 * tracks, and every other scene gets the main BGM.
	 */
	public void playBackground() {
		String key = DefinedSound.SOUND_BGM;
		CCScene scene = CCDirector.sharedDirector().getRunningScene();
		if (scene instanceof PrologueScene) {
			key = DefinedSound.SOUND_PROLOGUE;
		} else if (scene instanceof EpilogueScene) {
			key = DefinedSound.SOUND_EPILOGUE;
		}
		
		playBackground(key);
	}
	
	public void playBackground(String key) {
		AudioClipManager.getInstance().playBackground(key);
	}
	
	/**
	 * Stops all three background tracks, since the caller may not know which one is playing.
	 */
	public void stopBackground() {
		AudioClipManager.getInstance().stopSound(DefinedSound.SOUND_BGM);
		AudioClipManager.getInstance().stopSound(DefinedSound.SOUND_PROLOGUE);
		AudioClipManager.getInstance().stopSound(DefinedSound.SOUND_EPILOGUE);
	}
	
	public void setIsInApp(boolean isInApp) {
		this.isInApp = isInApp;
	}
	
	public boolean getIsInApp() {
		return isInApp;
	}
}
