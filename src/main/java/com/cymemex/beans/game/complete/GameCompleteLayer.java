/*
 * Drives the stage-clear screen. The constructor adds only the background; show stores the star
 * count and score, builds the ship, stars, score box and hidden badge, updates the next stage
 * through the play manager, and starts a chained animation. runStarAction pops each earned star,
 * calling itself again 0.6 s later; when none remain, the rolling score and the badge bounce
 * start. The end of the bounce moves the ship down, whose callback initButton fades in the retry,
 * next and stage-select buttons plus a Facebook button. onClick and btnCallback route presses to
 * retry, the next stage or a scene change.
 */
package com.cymemex.beans.game.complete;

import com.chartboost.sdk.Chartboost;
import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.cymemex.beans.common.MenuLayer;
import com.cymemex.beans.define.DefinedSound;
import com.cymemex.beans.facebook.FacebookHandler;
import com.cymemex.beans.game.GamePlayManager;
import com.cymemex.beans.game.GameScene;
import com.cymemex.beans.mainMenu.MainMenuScene;
import com.cymemex.beans.stageSelect.StageSelectScene;
import com.cymemex.cocos2d.nodes.FGButton;
import com.cymemex.cocos2d.nodes.FGButtonImageFile;

import org.cocos2d.actions.ease.CCEaseElasticOut;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.particlesystem.CCParticleSystem;
import org.cocos2d.particlesystem.CCQuadParticleSystem;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class GameCompleteLayer extends MenuLayer {

	private final int TAG_BACKGROUND_BEHIND = 0;
	private final int TAG_BACKGROUND_FRONT = 2;

	private final int TAG_SPACE_SHIP = 1;
	/**
	 * Unlit stars take tags 5 to 7 and lit ones 10 to 12 (base plus index 0 to 2), so both ranges
	 * stay clear of the badge and score tags.
	 */
	private final int TAG_SPRITE_STAR_OFF = 5;
	private final int TAG_SPRITE_STAR_ON = 10;
	private final int TAG_SPRITE_BADGE = 20;
	private final int TAG_SPRITE_SCORE_BOX = 30;
	private final int TAG_LABEL_SCORE = 40;

	private final int TAG_BUTTON_NEXT = 50;
	private final int TAG_BUTTON_MAIN = 51;
	private final int TAG_BUTTON_RETRY = 52;
	private final int TAG_BUTTON_ANOTHER_LEVEL = 53;

	private final int TAG_BUTTON_FACEBOOK_LOGIN = 55;
	private final int TAG_BUTTON_FACEBOOK_STAGE_CLEAR = 56;

	/**
	 * Set by show and read by initStar, initBadge, unlockNextStage and initButton; those methods
	 * handle 0 to 3.
	 */
	private int star;
	private int score;

	public GameCompleteLayer() {
		super(0);

		initBackground();
	}

	/**
	 * The fields must be set first, because the init and unlock steps read this.star rather than a
	 * parameter.
	 */
	public void show(int star, int score) {

		this.star = star;
		this.score = score;

		initSpaceShip(star);

		initStar();

		initScore();

		initBadge();

		setVisible(true);

		unlockNextStage();

		runStarAction();
	}

	private void initBackground() {
		CGSize winSize = CCDirector.sharedDirector().winSize();

		CCSprite sp = new CCSprite("clear/clear_background.png");
		sp.setAnchorPoint(0.5f, 1.f);
		sp.setPosition(winSize.width / 2.f, winSize.height);
		// Added at z-order 0 with tag 2, anchored top-centre so the image hangs from the top edge.
		addChild(sp, TAG_BACKGROUND_BEHIND, TAG_BACKGROUND_FRONT);
	}

	private void initSpaceShip(int star) {
		GameCompleteSpaceShip ship = new GameCompleteSpaceShip(star);
		addChild(ship, 1, TAG_SPACE_SHIP);
	}

	private void initStar() {
		CGSize winSize = CCDirector.sharedDirector().winSize();

		CCTexture2D starOffTex = CCTextureCache.sharedTextureCache().addImage("clear/clear_ico_star_disable.png");
		CCTexture2D starOnBGTex = CCTextureCache.sharedTextureCache().addImage("clear/clear_star_light.png");
		CCTexture2D starOnTex = CCTextureCache.sharedTextureCache().addImage("clear/clear_ico_star.png");

		// Each entry is a star's top-left corner measured from the screen's top-left; the loop
		// converts it to a centre in cocos coordinates. The middle x is width/2 - w/2, and adding
		// w/2 back centres that star on the screen.
		CGPoint[] starOffPos = new CGPoint[] {
				CGPoint.ccp(196.f, 78.f),
				CGPoint.ccp(winSize.width / 2.f - starOffTex.getWidth() / 2.f, 46.f),
				CGPoint.ccp(426.f, 78.f),
		};

		for (int i = 0; i < starOffPos.length; ++i) { 
			CGPoint p = starOffPos[i];

			CCSprite starOff = new CCSprite(starOffTex);
			starOff.setTag(TAG_SPRITE_STAR_OFF + i);
			starOff.setAnchorPoint(0.5f, 0.5f);
			starOff.setPosition(
					p.x + starOff.getContentSize().width / 2.f, 
					winSize.height - p.y - starOff.getContentSize().height / 2.f);
			addChild(starOff);

			// Only the first star slots get a lit version. It starts at scale 0, which is how
			// runStarAction tells that it has not yet been shown.
			if (i < star) {
				CCSprite starOnBg = new CCSprite(starOnBGTex);
				starOnBg.setScale(0.f);
				starOnBg.setTag(TAG_SPRITE_STAR_ON + i);
				starOnBg.setAnchorPoint(0.5f, 0.5f);
				starOnBg.setPosition(starOff.getPosition());
				addChild(starOnBg);

				CGSize s = starOnBg.getContentSize();

				CCSprite starOn = new CCSprite(starOnTex);
				starOn.setAnchorPoint(0.5f, 0.5f);
				// The lit icon is a child of the glow, so scaling the glow scales both.
				starOn.setPosition(s.width / 2.f, s.height / 2.f);
				starOnBg.addChild(starOn);
			}
		}
	}

	/**
	 * Picks the first lit star still at scale 0. With 2 stars, calls pop tag 10, then tag 11, and
	 * the third call finds none and moves on. With 0 stars no lit sprites exist, so the score and
	 * badge start at once.
	 */
	public void runStarAction() {
		CCNode selectStarOn = null;
		for (int i = 0; i < 3; ++i) {
			CCNode starOn = getChildByTag(TAG_SPRITE_STAR_ON + i);
			if (starOn != null && starOn.getScale() == 0.f) {
				selectStarOn = starOn;
				break;
			}
		}

		boolean complete = (selectStarOn == null);
		if (complete) {
			runScoreAction();
			runBadgeAction();
		} else {
			String[] audio = new String[] { DefinedSound.SOUND_EFFECT_STAR_1, DefinedSound.SOUND_EFFECT_STAR_2, DefinedSound.SOUND_EFFECT_STAR_3 };
			// Tag minus the base gives 0 to 2, which picks the first, second or third star sound.
			int audioIndex = selectStarOn.getTag() - TAG_SPRITE_STAR_ON;
			GamePlayManager.getInstance().playEffect(audio[audioIndex]);

			selectStarOn.setScale(0.3f);

			CCScaleTo scaleTo = CCScaleTo.action(1.2f, 1.f);
			CCEaseElasticOut easeElasticOut = CCEaseElasticOut.action(scaleTo);
			CCCallFuncN runParticle = CCCallFuncN.action(this, "runParticle");
			CCDelayTime delay = CCDelayTime.action(0.6f);
			CCCallFunc callback = CCCallFunc.action(this, "runStarAction");
			CCSequence nextStar = CCSequence.actions(delay, callback);

			// The particle fires at once while the scale bounces from 0.3 to 1 over 1.2 s. In
			// parallel, runStarAction is called again after 0.6 s, so the next star starts while
			// this one is still settling.
			selectStarOn.runAction(CCSpawn.actions(runParticle, easeElasticOut, nextStar));
		}
	}

	/**
	 * Receives the lit star from CCCallFuncN and centres the particle inside it. The particle file
	 * depends on the selected character ID, and auto-remove drops the emitter once it ends.
	 */
	public void runParticle(Object sender) {
		CCNode star = (CCNode) sender;
		CGSize s = star.getContentSize();
		CGPoint p = CGPoint.ccp(s.width / 2.f, s.height / 2.f);

		String charId = GamePlayManager.getInstance().getSelectCharacterID();
		String file = String.format("clear/effect_complete_%s.plist", charId);

		CCParticleSystem particle = new CCQuadParticleSystem(file);
		particle.setAnchorPoint(0.5f, 0.5f);
		particle.setPosition(p);
		particle.setAutoRemoveOnFinish(true);
		star.addChild(particle);
	}

	private void initScore() {
		CGSize winSize = CCDirector.sharedDirector().winSize();

		CCSprite sp = new CCSprite("clear/clear_score_box.png");
		sp.setAnchorPoint(0.f, 1.f);
		sp.setPosition(604.f, winSize.height - 10.f);
		sp.setTag(TAG_SPRITE_SCORE_BOX);
		addChild(sp);
	}

	private void unlockNextStage() {
		// With zero stars the next stage is left alone. Otherwise the following stage, if the
		// manager returns info for it, gets a star count of 0.
		if (star != 0) {
			GamePlayManager playMgr = GamePlayManager.getInstance();

			int nextStage = playMgr.getCurrStageInfo().getStage() + 1;
			if (playMgr.getStageInfo(nextStage) != null) {
				playMgr.updateStageStar(nextStage, 0);
			}
		}
	}

	private void initBadge() {
		CGSize winSize = CCDirector.sharedDirector().winSize();

		CGPoint pos = CGPoint.ccp(18.f, 14.f);
		String file = null;
		// Maps the star count to one of four badge images. The badge stays hidden until
		// runBadgeAction and also acts as a button handled by btnCallback.
		switch (star) {
		case 0:
			file = "clear/clear_butten_tryag.png";
			break;
		case 1:
			file = "clear/clear_butten_notbad.png";
			break;
		case 2:
			file = "clear/clear_butten_goodjob.png";
			break;
		case 3:
			file = "clear/clear_butten_excell.png";
			break;
		}

		FGButtonImageFile sp = new FGButtonImageFile(file, file, this, "btnCallback");
		sp.setVisible(false);
		sp.setTag(TAG_SPRITE_BADGE);
		sp.setAnchorPoint(0.5f, 0.5f);
		sp.setPosition(
				pos.x + sp.getContentSize().width / 2.f, 
				winSize.height - pos.y - sp.getContentSize().height / 2.f);
		// The z-order equals the tag value 20, above the background at 0 and the ship at 1.
		addChild(sp, TAG_SPRITE_BADGE);
	}

	public void btnCallback(Object sender) {
		// Uses the star count the play manager stores for the current stage, not this layer's
		// field. A count of 0 retries; 1 to 3 go to the next stage.
		int star = GamePlayManager.getInstance().getCurrStageInfo().getStar();
		switch (star) {
		case 0:
			retryStage();
			break;

		case 1:
		case 2:
		case 3:
			runNextStage();
			break;
		}
	}

	private void runBadgeAction() {
		CCNode badge = getChildByTag(TAG_SPRITE_BADGE);
		badge.setVisible(true);

		CCScaleTo large = CCScaleTo.action(0.1f, 1.2f);
		CCScaleTo small = CCScaleTo.action(0.1f, 0.8f);
		CCScaleTo back = CCScaleTo.action(0.1f, 1.f);
		CCDelayTime delay = CCDelayTime.action(1.f);
		CCCallFunc callback = CCCallFunc.action(this, "badgeActionCallback"); 
		// Grows to 1.2, dips to 0.8 and settles at 1 over 0.3 s, waits one second, then hands over
		// to the ship.
		badge.runAction(CCSequence.actions(large, small, back, delay, callback));
	}

	public void badgeActionCallback() {
		GameCompleteSpaceShip ship = (GameCompleteSpaceShip) getChildByTag(TAG_SPACE_SHIP);
		// initButton is passed as the ship's completion callback, so the buttons appear only after
		// the ship has moved down.
		ship.runMoveDownAction(this, "initButton");
	}

	/**
	 * State shared with updateScore: the score's digits, how many leading positions are still
	 * random, and the time since the roll began.
	 */
	private int[] scoreSplit;
	private int scoreChangeIndex;
	private float elapsed = 0.f;

	private void runScoreAction() {
		String strScore = score + "";

		elapsed = 0.f;
		scoreSplit = new int[strScore.length()];
		for (int i = 0; i < strScore.length(); ++i) {
			// Each character is parsed as a single digit, so the score is expected to be
			// non-negative.
			int n = Integer.parseInt(Character.toString(strScore.charAt(i)));
			scoreSplit[i] = n;
		}
		// Every position starts random; updateScore counts this down to 0.
		scoreChangeIndex = scoreSplit.length;

		CCNode scoreBox = getChildByTag(TAG_SPRITE_SCORE_BOX);
		CGSize boxSize = scoreBox.getContentSize();

		// The label first shows the real score; the first tick replaces it with random digits of
		// the same length.
		CCLabel lbl = CCLabel.makeLabel(strScore, CGSize.make(127.f, 34.f), CCLabel.TextAlignment.CENTER, "font/Cookies.ttf", 32.f);
		lbl.setColor(ccColor3B.ccWHITE);
		lbl.setAnchorPoint(0.5f, 1.f);
		lbl.setPosition(boxSize.width / 2.f, boxSize.height - 54.f);
		lbl.setTag(TAG_LABEL_SCORE);
		scoreBox.addChild(lbl);

		// Unscheduling first means repeated calls still leave only one updateScore running every
		// 0.05 s.
		unschedule("updateScore");
		schedule("updateScore", 0.05f);
	}

	// Rolls random digits, revealing one more real digit per tick once 0.5s have passed.
	public void updateScore(float dt) {
		CCLabel lbl = (CCLabel) getChildByTag(TAG_SPRITE_SCORE_BOX).getChildByTag(TAG_LABEL_SCORE);
		String lblString = lbl.getString();
		StringBuilder sb = new StringBuilder();
		elapsed += dt;

		if (elapsed > 0.5f) {

			// The real digits from index scoreChangeIndex-1 to the end come first, then random
			// digits fill the rest. For 123 the ticks after 0.5 s give 3 plus two randoms, then 23
			// plus one random, then 123, when the index reaches 0 and the schedule stops.
			// lblString's length stays equal to the digit count because every tick writes that
			// many characters.
			for (int i = scoreChangeIndex - 1; i < lblString.length(); ++i) {
				sb.append(scoreSplit[i] + "");
			}
			scoreChangeIndex--;
		}

		for (int i = scoreChangeIndex - 1; i >= 0; --i) {
			int random = (int)(Math.random() * 10.0);
			sb.append(random + "");
		}

		lbl.setString(sb.toString());
		if (scoreChangeIndex == 0) {
			unschedule("updateScore");
		}
	}

	public void initButton() {
		int[] tags = new int[] {
				TAG_BUTTON_RETRY,
				TAG_BUTTON_NEXT,
				TAG_BUTTON_ANOTHER_LEVEL,
		};
		String[] normalFiles = new String[] {
				"clear_btn_retry_nor.png",
				"clear_btn_next_nor.png",
				"clear_btn_stage_nor.png",
		};
		CGPoint[] pos = new CGPoint[] {
				CGPoint.ccp(10.f, 402.f),
				CGPoint.ccp(548.f, 322.f),
				CGPoint.ccp(548.f, 402.f),
		};

		CGSize winSize = CCDirector.sharedDirector().winSize();
		for (int i = 0; i < tags.length; ++i) {
			// Skips index 1, the next button, when no star was earned, so a failed stage offers
			// only retry and stage select.
			if (star != 0 || i != 1) {
				String normalFile = "clear/" + normalFiles[i];
				// The pressed image path is the normal path with "nor" replaced by "press".
				String pressFile = normalFile.replace("nor", "press");

				FGButtonImageFile button = new FGButtonImageFile(normalFile, pressFile, this, "onClick");
				// Buttons start fully transparent and fade in over 0.7 s.
				button.setOpacity(0);
				button.setTag(tags[i]);
				button.setAnchorPoint(0.f, 1.f);
				button.setPosition(pos[i].x, winSize.height - pos[i].y);
				addChild(button);

				button.runAction(CCFadeIn.action(0.7f));
			}
		}

		// A Facebook button is offered only for a stage cleared with at least one star.
		if (this.star > 0) {
			initFacebook();
		}
	}

	public void onClick(Object sender) {
		GamePlayManager.getInstance().playEffect(DefinedSound.SOUND_EFFECT_BUTTON_CLICK);

		FGButton btn = (FGButton) sender;
		// Disabled at once so a second tap on the same button cannot repeat its action.
		btn.setEnabled(false);

		switch (btn.getTag()) {
		case TAG_BUTTON_NEXT:
			runNextStage();
			break;

		case TAG_BUTTON_MAIN:
			FlurryAgent.logEvent("stage complete to main");

			// The game is stopped before the fade to the main menu.
			GamePlayManager.getInstance().stopGame();

			CCDirector.sharedDirector().replaceScene(
					CCFadeTransition.transition(0.5f, new MainMenuScene(), ccColor3B.ccBLACK));

			removeSelf();
			break;

		case TAG_BUTTON_RETRY:
			retryStage();
			break;

		case TAG_BUTTON_ANOTHER_LEVEL:
			FlurryAgent.logEvent("stage complete to another level");

			Chartboost.sharedChartboost().showInterstitial();
			GamePlayManager.getInstance().stopGame();

			CCDirector.sharedDirector().replaceScene(
					CCFadeTransition.transition(0.5f, new StageSelectScene(), ccColor3B.ccBLACK));

			removeSelf();
			break;

		case TAG_BUTTON_FACEBOOK_STAGE_CLEAR:
			int stage = GamePlayManager.getInstance().getCurrStageInfo().getStage();
			// Sends the current stage number along with this layer's star count and score.
			FacebookHandler.getInstance().stageClear(stage, star, score);
			break;
		}
	}

	private void runNextStage() {
		// The logged stage number is read after runNextStage, so it is whatever the manager
		// reports as current at that point.
		GamePlayManager.getInstance().runNextStage();

		FlurryAgent.logEvent("next stage : " + GamePlayManager.getInstance().getCurrStageInfo().getStage());
	}

	private void retryStage() {
		GameScene.getInstance().restart();

		FlurryAgent.logEvent("retry stage : " + GamePlayManager.getInstance().getCurrStageInfo().getStage());

		removeSelf();
	}

	private void initFacebook() {
		Session session = Session.getActiveSession();
		// A missing or closed session shows the login button, whose press FacebookHandler handles;
		// an open session goes straight to the notify button.
		if (session == null || !session.isOpened()) {
			addFacebookLoginButton();
		} else {
			addFacebookStageClear();
		}
	}

	private void addFacebookLoginButton() {
		CGSize winSize = CCDirector.sharedDirector().winSize();

		CCSprite text = new CCSprite("facebook/com_btn_fb_login_txt.png");
		text.setAnchorPoint(0.f, 0.f);
		text.setPosition(0.f, 0.f);

		String normalFile = "facebook/com_btn_fb_login_nor.png";
		String selectedFile = normalFile.replace("nor", "press");
		FGButtonImageFile button = new FGButtonImageFile(normalFile, selectedFile, FacebookHandler.getInstance(), "onClickFacebookLogin");
		button.setTag(TAG_BUTTON_FACEBOOK_LOGIN);
		button.setAnchorPoint(0.5f, 0.f);
		button.setPosition(winSize.width / 2.f, 0.f);
		button.addChild(text);
		addChild(button);
	}

	public void removeLoginBtn() {
		// Swaps the login button for the notify button in the same bottom-centre spot.
		removeChildByTag(TAG_BUTTON_FACEBOOK_LOGIN, true);
		addFacebookStageClear();
	}

	private void addFacebookStageClear() {
		CGSize winSize = CCDirector.sharedDirector().winSize();

		String normalFile = "facebook/com_btn_notify_nor.png";
		String selectedFile = normalFile.replace("nor", "press");
		FGButtonImageFile button = new FGButtonImageFile(normalFile, selectedFile, this, "onClick");
		button.setTag(TAG_BUTTON_FACEBOOK_STAGE_CLEAR);
		button.setAnchorPoint(0.5f, 0.f);
		button.setPosition(winSize.width / 2.f, 0.f);
		addChild(button);
	}

	public void changeFacebookBtn() {
		// Replaces the notify button with a non-interactive confirmation image at the same
		// position.
		removeChildByTag(TAG_BUTTON_FACEBOOK_STAGE_CLEAR, true);

		CGSize winSize = CCDirector.sharedDirector().winSize();

		CCSprite sprite = new CCSprite("facebook/com_btn_notify_ok.png");
		sprite.setAnchorPoint(0.5f, 0.f);
		sprite.setPosition(winSize.width / 2.f, 0.f);
		addChild(sprite);
	}

	public GameCompleteSpaceShip getSpaceShip() {
		return (GameCompleteSpaceShip) getChildByTag(TAG_SPACE_SHIP);
	}
}
