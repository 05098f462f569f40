/*
 * A bumper that either auto-rotates, stopping and restarting on touch, or is dragged along a bar.
 * It draws a BoundBeforeDraw node behind its main sprite and a BoundAfterDraw node in front. A
 * touch first tries to make it the layer-wide selected bumper and then toggles rotation. tick
 * advances the rotation, and synchronizeSpriteToBody copies the sprite's angle into the physics
 * body. Hit testing uses a box the size of the rotate arrow when one exists.
 */
package com.cymemex.beans.object;

import com.badlogic.gdx.physics.box2d.World;
import com.cymemex.beans.game.GamePlayLayer;
import com.cymemex.beans.svg.ObjectCreateDef;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.config.ccMacros;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

/**
 * バンパーを表します。
 * 本体のスプライトの背面にbeforeBound、前面にafterBoundを描画します。
 *
 */
public class Bound extends SVGObject {
	/**
	 * 本体のスプライトタグ
	 */
	private final static int TAG_SPRITE_BOUND = 2;
	/**
	 * 本体より背面に描画するノードのタグ
	 */
	private final static int TAG_BEFORE_BOUND_DRAW = 1;
	/**
	 * 本体より前面に描画するノードのタグ
	 */
	private final static int TAG_AFTER_BOUND_DRAW  = 3;
	/**
	 * BOUNDの回転にかかる時間（Rotate）
	 */
	private final static float BOUND_ROTATE_DURATION = 2; //sec
	/**
	 * 背景、矢印、影を描画するノード。本体より背面側で描画される。
	 */
	private BoundBeforeDraw beforeBound;
	/**
	 * 円やパーティクルを描画するノード。本体より前面側で描画される。
	 */
	private BoundAfterDraw afterBound;

	/**
	 * 回転状態かを保持する
	 */
	private boolean isRunningRotate;
	/**
	 * エフェクトが適用されているかをもつ
	 */
	private boolean isRunningEffect = false;
	/**
	 * 現在の1回転における経過時間
	 */
	private float elapsed;

	/**
	 * バンパーを初期化します。
	 * @param def 生成時に必要な値の集合オブジェクト
	 * @param world 物体が存在する物理シミュレーション空間
	 */
	public Bound(ObjectCreateDef def, World world) {
		super(def, world);

		// This flag only matters for auto-rotating bumpers, because tick also checks the rotate
		// type.
		this.isRunningRotate = true;
		
		this.synchronizeFlag = 1;
	}

	@Override
	protected void initTexture(String file) {
		//==================
		// 本体の初期化
		//==================
		CCSprite spr = new CCSprite(file);
		CGSize s = spr.getContentSize();
		spr.setAnchorPoint(0.5f, 0.5f);
		// The sprite is centered in this node, and the node takes the sprite's size. The draw
		// nodes built in initChildren size themselves from that content size, so initTexture has
		// to run first.
		spr.setPosition(s.width/2, s.height/2);
		spr.setRotation(this.getDefineAngle());
		this.addChild(spr, TAG_SPRITE_BOUND, TAG_SPRITE_BOUND);
		this.setContentSize(s);

		if(isMovePossible()) {
			//移動可能の装飾
			CCSprite arrowleft = new CCSprite("play/object_bounce_arrow.png");
			arrowleft.setAnchorPoint(0.5f, 0.5f);
			arrowleft.setPosition(8, s.height / 2);
			spr.addChild(arrowleft);
	
			CCSprite arrowRight = new CCSprite("play/object_bounce_arrow.png");
			arrowRight.setAnchorPoint(0.5f, 0.5f);
			arrowRight.setPosition(s.width - 8, s.height / 2);
			arrowRight.setFlipX(true);
			spr.addChild(arrowRight);
		}
	}

	@Override
	protected void initChildren() {
		beforeBound = new BoundBeforeDraw(this);
		afterBound  = new BoundAfterDraw(this);
		this.addChild(beforeBound, TAG_BEFORE_BOUND_DRAW, TAG_BEFORE_BOUND_DRAW);
		this.addChild(afterBound,  TAG_AFTER_BOUND_DRAW,  TAG_AFTER_BOUND_DRAW);
	}
	
	@Override
	public boolean isContainsPoint(CGPoint p) {
		return CGRect.containsPoint(getBoundingBox(), p);
	}

	@Override
	protected void touchesBegan(CGPoint p) {
		selectedBound();
		switchRotatedBound();
	}

	@Override
	protected void touchesMoved(CGPoint p, CGPoint diff) {
		if(!this.isRotateTypeAuto()) {
			if(this.moveBar.getDirection() == 0) {
				// Direction 0 keeps only horizontal motion; any other value keeps only vertical
				// motion.
				diff.y = 0;
			} else {
				diff.x = 0;
			}
			this.moveDiff(diff);
		}
	}
	
	@Override
	public CGPoint getMaxPosition() {
		CGRect barRect = moveBar.getBoundingBoxInWorld();
		// The limits come from the move bar's world box: x spans its left to right edge, and y
		// stays at the current y.
		return CGPoint.ccp(barRect.origin.x + barRect.size.width, this.getPosition().y);
	}

	@Override
	public CGPoint getMinPosition() {
		CGRect barRect = moveBar.getBoundingBoxInWorld();
		return CGPoint.ccp(barRect.origin.x, this.getPosition().y);
	}

	@Override
	public void tick(float dt) {
		super.tick(dt);
		
		//==================
		// アニメーション 
		//==================
		if(isRotateTypeAuto() && isRunningRotate) {
			// Progress through one 2 s turn: for example, elapsed 0.5 gives delta 0.25 and a
			// rotation of 90 × direction. At 2 s or more, delta clamps to 1, the full turn equals
			// 0°, and elapsed restarts. While the bumper is stopped, elapsed does not advance, so
			// rotation resumes from the same angle.
			float delta = Math.min(1, elapsed / BOUND_ROTATE_DURATION);
			//1回転の時間を超えたら、初期化して次の回転へ
			if(delta == 1f) {
				elapsed = 0f;
			}
			CCSprite bound = (CCSprite)this.getChildByTag(TAG_SPRITE_BOUND);
			bound.setRotation(this.getRotateDirection() * 360 * delta);
			//経過時間を加算
			elapsed += dt;
		}
	}

	@Override
	protected void synchronizeSpriteToBody(CGPoint p, float angle) {
		//boundのスプライトの角度情報から、体の角度を求める。
		CCSprite sp = (CCSprite) this.getChildByTag(TAG_SPRITE_BOUND);
		// The p and angle arguments are ignored. The body follows the node position and the
		// sprite's rotation instead. cocos2d rotation is in clockwise degrees while Box2D uses
		// counter-clockwise radians, hence the negation: 90° becomes −π/2.
		float bodyAngle = -ccMacros.CC_DEGREES_TO_RADIANS(sp.getRotation());
		super.synchronizeSpriteToBody(getPosition(), bodyAngle);
	}
	
	/**
	 * BoundのRotate状態とStop状態を切り替えます。
	 */
	private void switchRotatedBound() {
		if (isRotateTypeAuto()) {
			isRunningRotate = !isRunningRotate;
			CCSprite sp = (CCSprite) getChildByTag(TAG_SPRITE_BOUND);
			// The arrow takes the sprite's current angle, so it lines up with wherever the bumper
			// stopped or restarts.
			beforeBound.changeStateArrow(sp.getRotation(), isRunningRotate);
		}
	}
	
	/**
	 * Boundを選択状態にする。ただしMovePossibleの場合のみ動作する。
	 * 既に選択済みの場合は何もしない
	 */
	private void selectedBound() {
		if(isMovePossible()) {
			if(GamePlayLayer.getInstance().getSelectBound() != this) {
				GamePlayLayer.getInstance().setSelectBound(this);
				this.runSelectEffect();
			}
		}
	}
	
	/**
	 * 選びやすくするためのエフェクト設定
	 */
	public void runSelectEffect() {
		CCScaleTo zoomIn = CCScaleTo.action(0.03f, 1.3f);
		CCScaleTo zoomOut = CCScaleTo.action(0.03f, 0.7f);
		CCScaleTo reset = CCScaleTo.action(0.04f, 1.0f);
		
		CCCallFunc actionEnd = CCCallFunc.action(this, "actionEnd");
		
		// The bumper shrinks to 0.7, grows to 1.3 and settles at 1.0, which takes 0.1 s in all;
		// actionEnd is then called by name.
		this.runAction(CCSequence.actions(zoomOut, zoomIn, reset, actionEnd));
	}
	
	public void actionEnd() {
		this.isRunningEffect = false;
		
		//選択中なら、影を表示
		if(GamePlayLayer.getInstance().getSelectBound() == this) {
			beforeBound.runSelectEffect();
		}
	}
	
	/**
	 * 本体を選択した場合の視覚表現を戻す
	 */
	public void stopSelectEffect() {
		beforeBound.stopSelectEffect();
	}
	
	@Override
	public CGRect getBoundingBox() {
		CGRect r = this.getBoundingBoxInWorld();
		CGPoint p = r.origin;
		p.x += r.size.width / 2;
		p.y += r.size.height / 2;
		
		// For example, a world center of (100, 200) with a 120×120 arrow gives the rect (40, 140,
		// 120, 120). Without an arrow, the main sprite's box size is used.
		CGSize s = getChildByTag(TAG_SPRITE_BOUND).getBoundingBox().size;
		CCNode arrow = beforeBound.getChildByTag(BoundBeforeDraw.TAG_SPRITE_ARROW);
		if(arrow != null) {
			s = arrow.getContentSize();
		}
		
		//左下原点で生成
		return CGRect.make((p.x - s.width / 2), (p.y - s.height / 2), s.width, s.height);
	}
}
