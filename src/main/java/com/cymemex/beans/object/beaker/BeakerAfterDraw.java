/*
 * Builds the decorations drawn over a beaker when the node enters the scene: a tinted circle,
 * hidden result marks, a bobbing arrow, an optional limit line, and prepared particle and frame
 * animations. onEnter creates all of these. The support and character are added separately through
 * initCharacter. Particles and animations are built up front but are only shown by
 * runActionGameClear or runActionGameOver. Game over adds a looping sprite tagged
 * TAG_SPRITE_EFFECT_SPARK, and game clear removes that sprite before starting its own effects.
 * Names of the limit line and particle files are derived from the file string given to the
 * constructor.
 */
package com.cymemex.beans.object.beaker;

import com.cymemex.beans.define.DefinedSound;
import com.cymemex.beans.game.GamePlayCharacter;
import com.cymemex.beans.game.GamePlayManager;

import java.util.ArrayList;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.particlesystem.CCParticleSystem;
import org.cocos2d.particlesystem.CCQuadParticleSystem;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class BeakerAfterDraw extends CCNode {		
	
	/**
	 * Where a tag is also passed to addChild as the z-order, the circle (3) draws above its
	 * background (2) and the character (1) above its support (0).
	 */
	private static final int TAG_SPRITE_SUPPORT = 0;
	private static final int TAG_CHARACTER = 1;
	private static final int TAG_SPRITE_CIRCLE_BACKGROUND = 2;
	private static final int TAG_SPRITE_CIRCLE = 3;
	private static final int TAG_SPRITE_EFFECT_SPARK = 4;
	public static final int TAG_LIMIT_LINE = 5;
	public static final int TAG_LIMIT_LINE_LEFT = 10;
	public static final int TAG_LIMIT_LINE_RIGHT = 11;
	
	/**
	 * Tags of the three result marks that initMark creates hidden; none of the methods here makes
	 * them visible.
	 */
	private static final int TAG_SPRITE_MARK_SECCUSS = 100;
	private static final int TAG_SPRITE_MARK_LACK = 101;
	private static final int TAG_SPRITE_MARK_MATTER = 102;
	
	public static final ccColor3B CLEAR_COLOR_LINE = new ccColor3B(255, 255, 0);
	
	private Beaker beaker;
	/**
	 * Path string parsed by BeakerLinePath; only the y of its first point is used, to place the
	 * limit line, and null means no line is drawn.
	 */
	private String limitLine;
	private BeakerLinePath limitLinePath;
	private ArrayList<CCParticleSystem> particleList;
	private CCAnimation gameClearBeakerPressAnimation;
	private CCAnimation gameOverAnimation;
	private String file;
		
	public BeakerAfterDraw(Beaker beaker, String file, String limitLine) {
		this.beaker = beaker;
		this.limitLine = limitLine;
		this.file = file;
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		initImage();
		initMark();
		initParticle();
		initAnimation();
		initLimitLine();
		initArrow();		
	}
	
	private void initImage() {
		String[] files = {"play/gameplay_basket_circle_bg.png", "play/gameplay_basket_circle.png"};
		int[] tags = {TAG_SPRITE_CIRCLE_BACKGROUND, TAG_SPRITE_CIRCLE};
		for (int i=0; i<files.length; i++) {
			CCSprite sp = new CCSprite(files[i]);
			sp.setTag(tags[i]);
			sp.setAnchorPoint(0.5f, 0.5f);
			// Both circles sit at the horizontal center, 25 above the node's origin; only the
			// background takes the beaker's result color.
			sp.setPosition(getContentSize().width/2f, 25);
			addChild(sp, tags[i]);
			if (tags[i] == TAG_SPRITE_CIRCLE_BACKGROUND) {
				sp.setColor(beaker.getResultColor());
			}
		}
	}
	/**
	 * The path needs at least two points, since get(1) is read. p0 and p1 are converted in place,
	 * so pathList afterwards holds node-space points. The sprite name swaps ".png" for
	 * "_line.png", so play/basket07.png becomes play/basket07_line.png, and the sprite is centered
	 * horizontally at p0's y.
	 */
	public void initLimitLine() {		
		if (limitLine != null) {
			limitLinePath = new BeakerLinePath(limitLine);
			CGPoint p0 = limitLinePath.pathList.get(0);
			CGPoint p1 = limitLinePath.pathList.get(1);				
			p0.set(convertToNodeSpace(p0));
			p1.set(convertToNodeSpace(p1));
			CGSize s = getContentSize();
			String name = file.replace(".png", "_line.png");
			CCSprite line = new CCSprite(name);
			line.setTag(TAG_LIMIT_LINE);
			line.setAnchorPoint(0.5f, 0.5f);
			line.setPosition(s.width/2f, p0.y);
			addChild(line);			
		}
	}
	/**
	 * The arrow is anchored at its bottom center and placed at the top center of the beaker's
	 * size, so it rests just above the beaker and bobs there.
	 */
	private void initArrow() {
		CGSize s = beaker.getContentSize();
		BeakerArrow arrow = new BeakerArrow(beaker.getResultColor());
		arrow.setAnchorPoint(0.5f, 0);
		arrow.setPosition(s.width/2f, s.height);
		addChild(arrow);
		arrow.runArrowAction();
	}
	private void initMark() {
		String[] files = {"play/object_clear_success.png", "play/object_clear_lack.png", "play/object_clear_matter.png"};
		int[] tags = {TAG_SPRITE_MARK_SECCUSS, TAG_SPRITE_MARK_LACK, TAG_SPRITE_MARK_MATTER};
		CGSize s = beaker.getContentSize();
		for (int i=0; i<files.length; i++) {
			CCSprite sp = new CCSprite(files[i]);
			sp.setAnchorPoint(0.5f, 0.5f);
			// All three marks stack at the same spot, 15 above the beaker's center, and start
			// hidden.
			sp.setPosition(s.width/2f, s.height/2f + 15);
			sp.setTag(tags[i]);
			addChild(sp);			
			sp.setVisible(false);
		}
	}
	private void initParticle() {		
		String charId = GamePlayManager.getInstance().getSelectCharacterID();
		// Takes characters 5 to 12 of the file path. For play/basket07.png that is basket07, which
		// gives effect_<character id>_basket07.plist and effect_<character id>_circle.plist. The
		// path must be at least 13 characters long.
		String[] files = {this.file.substring(5, 13), "circle"};
		CGSize s = getContentSize();
		// The first particle sits at the top center and the second at the center.
		CGPoint[] pos = {CGPoint.ccp(s.width/2f, s.height), CGPoint.ccp(s.width/2f, s.height/2f)};				
		particleList = new ArrayList<CCParticleSystem>();
		for (int i=0; i<files.length; i++) {
			String plistFile = "effect_" + charId + "_" + files[i] + ".plist";
			CCQuadParticleSystem particle = new CCQuadParticleSystem(plistFile);
			particle.setAnchorPoint(0.5f, 0.5f);
			particle.setPosition(pos[i]);		
			// Here the particles are only kept in particleList; runActionGameClear adds them, and
			// auto removal takes each one off the node once its emission finishes.
			particle.setAutoRemoveOnFinish(true);
			particleList.add(particle);		
		}
	}
	private void initAnimation() {
		// Two press frames at 0.12 s each, named from the beaker's file: X.png gives
		// X_effect_press01.png and X_effect_press02.png.
		gameClearBeakerPressAnimation = CCAnimation.animation("", 0.12f);
		String name = beaker.getFile().replace(".png", "_effect_press%02d.png");
		for (int i=1; i<=2; i++) {
			String file = String.format(name, i);
			gameClearBeakerPressAnimation.addFrame(file);
		}
		
		// startIndex ranges from 1 to 7. Frames startIndex..8 are added first, then
		// 1..startIndex-1, so the loop always holds all 8 frames in rotated order; with startIndex
		// 3 the order is 3,4,5,6,7,8,1,2. Each instance therefore begins its failure loop at a
		// random frame.
		int startIndex = (int) (1+7*Math.random());
		int endIndex = 8;
		// Loads the failure frames into the shared cache so getSpriteFrame can look them up by
		// name below.
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames("play/basket_failure.plist");
		gameOverAnimation = CCAnimation.animation("", 0.07f);
		for (int i=startIndex; i<=endIndex; i++) {
			String file = String.format("play/basket_failure/basket_failure%02d.png", i);
			CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame(file);
			gameOverAnimation.addFrame(frame);
		}
		for (int i=1; i<startIndex; i++) {
			String file = String.format("play/basket_failure/basket_failure%02d.png", i);
			CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame(file);
			gameOverAnimation.addFrame(frame);
		}
	}
	
	/**
	 * Places the support at (-6, 9) and the character at (-20, 45); z-orders 0 and 1 put the
	 * character in front. setOffset records the character's starting position before the normal
	 * animation starts. The character is returned so the caller can drive it.
	 */
	public GamePlayCharacter initCharacter() {	
		CCSprite support = new CCSprite("play/basket_support.png");
		support.setTag(TAG_SPRITE_SUPPORT);
		support.setAnchorPoint(0.5f, 0.5f);
		support.setPosition(-6, 9);
		addChild(support, TAG_SPRITE_SUPPORT);
		
		GamePlayCharacter character = new GamePlayCharacter();
		character.setTag(TAG_CHARACTER);
		character.setAnchorPoint(0.5f, 0.5f);
		character.setPosition(-20, 0+45);
		addChild(character, TAG_CHARACTER);
		character.setOffset(character.getPosition());
		character.changeNormalAnimation();

		return character;
	}
	public void runActionGameClear() {
		// Removes the looping game-over sprite if runActionGameOver added one earlier.
		removeChildByTag(TAG_SPRITE_EFFECT_SPARK, true);
		for (CCParticleSystem p : particleList) {
			addChild(p);
		}
		CGSize s = getContentSize();
		// The press sprite starts on the first frame, plays both frames once (0.24 s) and then
		// removes itself.
		CCSprite press = new CCSprite(gameClearBeakerPressAnimation.frames().get(0));
		press.setAnchorPoint(0.5f, 0.5f);
		press.setPosition(s.width/2f, s.height/2f);
		addChild(press);
		
		CCAnimate animate = CCAnimate.action(gameClearBeakerPressAnimation);
		CCCallFunc remove = CCCallFunc.action(press, "removeSelf");
		press.runAction(CCSequence.actions(animate, remove));				
	}
	public void runActionGameOver() {
		GamePlayManager.getInstance().playEffect(DefinedSound.SOUND_EFFECT_BEAKER_FAIL);
		CCSprite sp = new CCSprite(gameOverAnimation.frames().get(0));
		// The tag lets runActionGameClear find and remove this sprite.
		sp.setTag(TAG_SPRITE_EFFECT_SPARK);
		sp.setAnchorPoint(0.5f, 0.5f);
		sp.setPosition(getContentSize().width/2f, getContentSize().height/2f);
		addChild(sp);			
		// Only play/basket07.png gets its failure sprite squeezed to 70% width.
		if (this.file.equals("play/basket07.png")) sp.setScaleX(0.7f);
		// Loops forever at 0.07 s per frame, so one cycle of 8 frames takes 0.56 s.
		sp.runAction(CCRepeatForever.action(CCAnimate.action(gameOverAnimation)));		
	}
	
}
