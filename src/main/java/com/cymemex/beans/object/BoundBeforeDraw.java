/*
 * Layer drawn behind a bumper's main sprite. It holds a move or rotate backdrop, a start/stop
 * arrow for auto-rotating bumpers, a hidden shadow used as the selection highlight for movable
 * bumpers, and a tutorial hand and label. Each part is created only when the bumper's type needs
 * it, so the public methods assume the matching part exists. The shadow methods need a movable
 * bumper and changeStateArrow needs an auto-rotating one. The bumper calls in here on selection
 * and whenever rotation is toggled.
 */
package com.cymemex.beans.object;

import android.app.Activity;
import android.content.res.Resources;

import com.cymemex.alienjaya.R;
import com.cymemex.beans.game.GamePlayManager;

import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class BoundBeforeDraw extends CCNode {
	public final static int TAG_SPRITE_SHADOW = 0;
	public final static int TAG_SPRITE_BACKGROUND = 1;
	public final static int TAG_SPRITE_ARROW = 2;
	private final static int TAG_SPRITE_HAND = 3;
	private final static int TAG_LABEL_TUTORIAL = 4;
	private Bound bound;
	public BoundBeforeDraw(Bound bound) {
		this.bound = bound;
		CGSize s = bound.getContentSize();
		setAnchorPoint(0.5f, 0.5f);
		setPosition(s.width/2, s.height/2);
		setContentSize(s);
		initBackground();
		initArrow();
		initShadow();
		// Within this node, the shadow (z 0) sits under the backdrop (1), arrow (2), hand (3) and
		// label (4). The whole node draws behind the bumper's sprite.
		initTutorial();
	}
	
	/**
	 * 移動範囲や回転範囲を表示するために使用します。
	 * バンパーが移動可能または自動回転のときに背景を与えます。
	 */
	private void initBackground() {
		if(bound.isRotateTypeAuto() || bound.isMovePossible()) {
			String file = "play/object_bounce_move.png";
			if(bound.isRotateTypeAuto()) {
				// Auto-rotate wins when both flags are set, turning "play/object_bounce_move.png"
				// into "play/object_bounce_rotate.png".
				file = file.replace("move.png", "rotate.png");
			}
			CCSprite circle = new CCSprite(file);
			circle.setAnchorPoint(0.5f, 0.5f);
			circle.setPosition(this.getContentSize().width/2, this.getContentSize().height/2);
			this.addChild(circle, TAG_SPRITE_BACKGROUND, TAG_SPRITE_BACKGROUND);
		}
	}
	
	/**
	 * バンパーが自動回転の時に、Start/Stopの状態を表す矢印を与えます。
	 */
	private void initArrow() {
		if(bound.isRotateTypeAuto()) {
			String file = "play/object_bounce_arrow_rotate.png";
			CCSprite arrow = new CCSprite(file);
			arrow.setTag(TAG_SPRITE_ARROW);
			arrow.setAnchorPoint(0.5f, 0.5f);
			arrow.setPosition(this.getContentSize().width/2, this.getContentSize().height/2);
			this.addChild(arrow, TAG_SPRITE_ARROW);
		}
	}
	
	/**
	 * チュートリアルステージの時に操作補助の表示を行います。
	 */
	private void initTutorial() {
		if(GamePlayManager.getInstance().getCurrStageInfo().isTutorialStage()
				&& bound.isRotateTypeAuto()
				) {
			CGSize size = bound.getContentSize();
			CCSprite hand = new CCSprite("play/tutorial_point.png");
			CGSize handSize = hand.getContentSize();
			hand.setAnchorPoint(0.5f, 0.5f);
			hand.setPosition(size.width / 2 + handSize.width / 3
					, size.height / 2 - handSize.height / 3);
			hand.setTag(TAG_SPRITE_HAND);
			this.addChild(hand, TAG_SPRITE_HAND);
			
			Activity a = CCDirector.sharedDirector().getActivity();
			// The first text matches the rotating state, because auto-rotating bumpers start out
			// turning.
			String text = a.getResources().getString(R.string.tutorial_touch_to_stop);
			
			CGPoint p = hand.getPosition();
			CCLabel label = CCLabel.makeLabel(text, "font/Cookies.ttf", 25);
			label.setAnchorPoint(0.5f, 0.5f);
			label.setPosition(size.width / 2, p.y - 50);
			label.setTag(TAG_LABEL_TUTORIAL);
			this.addChild(label, TAG_LABEL_TUTORIAL);
			
		}
	}
	
	/***
	 * 選択エフェクト用の影を作成します。移動可能の時のみ作成されます。
	 */
	private void initShadow() {
		if(bound.isMovePossible()) {
			CGSize s = this.getContentSize();
			String file = bound.getFile();
			// The name is cut at the first dot and the suffix appended, so "play/bounce.png"
			// becomes "play/bounce_shadow.png".
			file = file.substring(0, file.indexOf("."));
			file += "_shadow.png";
			
			CCSprite shadow = new CCSprite(file);
			// The shadow starts fully transparent and rotated like the main sprite, so fading it
			// in reveals it aligned with the bumper.
			shadow.setOpacity(0);
			shadow.setAnchorPoint(0.5f, 0.5f);
			shadow.setPosition(s.width/2, s.height/2);
			shadow.setTag(TAG_SPRITE_SHADOW);
			shadow.setRotation(bound.getDefineAngle());
			this.addChild(shadow, TAG_SPRITE_SHADOW);
		}
	}
	
	/**
	 * 選択エフェクトを適用します。影をフェードインさせて
	 * 「選択されている感」を出します。
	 */
	public void runSelectEffect() {
		CCSprite sp = (CCSprite) getChildByTag(TAG_SPRITE_SHADOW);				
		CCFadeIn fade = CCFadeIn.action(0.1f);
		// Only movable bumpers have a shadow; for any other bumper, getChildByTag returns null
		// here.
		sp.runAction(fade);
	}
	
	/**
	 * 影をフェードアウトさせます
	 */
	public void stopSelectEffect() {
		CCSprite sp = (CCSprite) getChildByTag(TAG_SPRITE_SHADOW); 
		CCFadeOut fade = CCFadeOut.action(0.1f);
		sp.runAction(fade);
	}
	
	/**
	 * 回転している物体に対して、回転状態を表す矢印を回転させます。
	 * また、Start/Stopの状態を変更します
	 * @param angle 本体の回転角度
	 * @param isRotate Start/Stop（回転/停止）
	 */
	public void changeStateArrow(float angle, boolean isRotate) {
		//本体の角度に合わせる
		CCSprite arrow = (CCSprite) getChildByTag(TAG_SPRITE_ARROW);
		//逆回転の時はX軸方向に反転
		arrow.setFlipX(bound.getRotateDirection() == -1);
		arrow.setRotation(angle);
		//状態に応じて矢印の画像を変更
		String file = this.getStateArrowFile(isRotate);
		arrow.setTexture(file, true);
	
		changeTutorialLabel(isRotate);
	}
	
	/**
	 * チュートリアルのラベルが追加されている場合、
	 * Start/Stop（回転/停止）状態に応じたテキストに変更します。
	 * @param isRotate　回転中か否か
	 */
	private void changeTutorialLabel(boolean isRotate) {
		if(this.getChildByTag(TAG_LABEL_TUTORIAL) != null) {
			Activity a = CCDirector.sharedDirector().getActivity();
			Resources res = a.getResources();
			
			String text = res.getString(R.string.tutorial_touch_to_stop);
			// A rotating bumper shows the touch-to-stop text; a stopped bumper shows
			// touch-to-rotate.
			if(!isRotate) {
				text = res.getString(R.string.tutorial_touch_to_rotate);
			}
			
			CCLabel label = (CCLabel)this.getChildByTag(TAG_LABEL_TUTORIAL);
			label.setString(text);
		}
	}
	
	/**
	 * 各状態を表す矢印のファイル名を返します。
	 * @param isRotate　回転中か否か
	 * @return 状態に応じた矢印のファイル名
	 */
	private String getStateArrowFile(boolean isRotate) {
		String file = "play/object_bounce_arrow_rotate.png";
		if(!isRotate) {
			file = "play/object_bounce_arrow_stop.png";
		}
		return file;
	}
}
