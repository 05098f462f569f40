/*
 * Models a draggable, tiltable container in a liquid-mixing puzzle, kept in step with a Box2D body
 * and judged against a clear-terms string such as "255,0,0:2&0,0,255:1" (RGB, a colon, then a
 * count, with terms joined by "&"). onEnter builds a cached bounding box whose width follows the
 * sprite and whose height follows the topmost contained liquid. Each tick runs the hand-rolled
 * tilt tween, syncs sprite and body one way or the other, moves the base circle sprite and checks
 * for a clear. A clear needs enough liquids whose contact beaker is this one, with their mixed
 * colour close to the terms' mix. When that happens the cap animation calls back into
 * runActionGameClear, and from then on tick does nothing.
 */
package com.cymemex.beans.object.beaker;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.cymemex.beans.define.Define;
import com.cymemex.beans.define.DefinedSound;
import com.cymemex.beans.game.GamePlayCharacter;
import com.cymemex.beans.game.GamePlayLayer;
import com.cymemex.beans.game.GamePlayManager;
import com.cymemex.beans.liquid.Liquid;
import com.cymemex.beans.object.SVGObject;
import com.cymemex.beans.svg.ObjectCreateDef;
import com.cymemex.template.graphics.ColorMixer;

import java.util.ArrayList;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCRotateTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.config.ccMacros;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

/**
 * ビーカーの全般的な処理を行う.
 * 
 */

public class Beaker extends SVGObject {

  /**
   * Result codes; result starts at the wrong-count value and, in this class, is only ever changed
   * to the clear value, which freezes tick.
   */
  public static final int RESULT_GAME_CLEAR = 0;
  public static final int RESULT_GAME_OVER_WRONG_COUNT = 1;
  public static final int RESULT_GAME_OVER_WRONG_COLOR = 2;

  // グラフィック周りのレイヤータグ
  private static final int TAG_LAYER_BEFORE = 5;
  /**
   * Child tags; the after layer also uses this value as its z-order, so it draws above the before
   * layer at -1.
   */
  private static final int TAG_LAYER_AFTER = 10;
  // 蓋のタグ
  private static final int TAG_SPRITE_CAP = 9;
  // insetの割合
  private static final float INSET_RATIO = 0.2f;
  // 回転アクションのタグ
  private static final int TAG_ACTION_ROTATE = 100;

  // 当たり判定用のBounding box
  private CGRect boundingBox;
  // リザルトステータス
  private int result = RESULT_GAME_OVER_WRONG_COUNT;

  // デバッグ用ラベル
  private CCLabel debugLabel;

  /**
   * isRotateOn reads the rotate and selected flags; stopAllActions and stopAction reset both
   * animation flags together.
   */
  private boolean isRunningRestoreAngleAction;
  private boolean isRunningRotateBeakerAction;
  private boolean isSelected;
  // 傾けるアクションを独自に実装
  private float startAngle;
  /**
   * State for the tilt tween that updateAngle advances each tick instead of a cocos action;
   * runActionRotateBeaker fills it in, and stopping the rotate tag clears only the running flag.
   */
  private float endAngle;
  private float diffAngle;
  private float elapsed;
  private float rotateDuration;

  /**
   * The physics world is kept by the superclass; initChildren reuses it to build the cap.
   */
  public Beaker(ObjectCreateDef def, World world) {
    super(def, world);
  }

  /**
   * updateBoundingBox must run first, because updateBoundingBoxHeight writes into boundingBox and
   * would fail while it is still null.
   */
  @Override
  public void onEnter() {
    // onEnterする時SVGObjectの外形をupdate
    super.onEnter();
    updateBoundingBox();
    updateBoundingBoxHeight();
  }

  /**
   * The cap and after layer exist only when clear terms are set, so initCharacter,
   * correctClearCount and the game over/clear actions need terms to be present before they fetch
   * those children by tag.
   */
  @Override
  protected void initChildren() {
    // コンテントサイズ
    CGSize size = getContentSize();
    String file = getFile();

    // basketの丸いグレーのサークル
    CCSprite circleSprite = new CCSprite("play/basket_circle.png");
    circleSprite.setAnchorPoint(0.5f, 0.5f);
    circleSprite.setPosition(getPosition());
    // The circle goes on the parent, not on this node, at z -50 behind it; its tag is this
    // beaker's tag plus the circle offset, which lets tick find it again and move it each frame.
    getParent().addChild(circleSprite, -50, getTag() + GamePlayLayer.TAG_BEAKER_CIRCLE);

    // beforeレイヤー
    BeakerBeforeDraw beforeDraw = new BeakerBeforeDraw(this, file);
    beforeDraw.setAnchorPoint(CGPoint.zero());
    beforeDraw.setPosition(CGPoint.zero());
    beforeDraw.setContentSize(size);
    this.addChild(beforeDraw, -1, TAG_LAYER_BEFORE);

    // クリアタームがある場合の処理
    if (getClearTerms() != null) {
      // 蓋 "file[0～拡張子]_cap.png"
      String capFile = file.substring(0, file.indexOf("."));
      capFile += "_cap.png";
      BeakerCap cap = new BeakerCap(this, capFile, world);
      cap.setAnchorPoint(0.5f, 0.5f);
      cap.setVisible(false);
      this.addChild(cap, TAG_SPRITE_CAP, TAG_SPRITE_CAP);

      // afterレイヤー
      BeakerAfterDraw afterDraw = new BeakerAfterDraw(this, file, getLimitLine());
      afterDraw.setAnchorPoint(CGPoint.zero());
      afterDraw.setPosition(CGPoint.zero());
      afterDraw.setContentSize(size);
      this.addChild(afterDraw, TAG_LAYER_AFTER, TAG_LAYER_AFTER);
    }
  }

  /**
   * GrapehicalLayer以降の処理
   * 
   * @return BeakerDrawの作るキャラクタ
   */
  public GamePlayCharacter initCharacter() {
    // Works only when clear terms created the after layer in initChildren.
    BeakerAfterDraw afterBeaker = (BeakerAfterDraw) this.getChildByTag(TAG_LAYER_AFTER);
    return afterBeaker.initCharacter();
  }

  /**
   * タッチされた際の処理.
   * 
   * @param touchPoint タッチ座標
   */
  @Override
  protected void touchesBegan(CGPoint touchPoint) {
    // While held, isRotateOn returns false, so tilting waits until touchesEnded clears the flag.
    isSelected = true;
  }

  /**
   * 移動処理
   * 
   * @param touchPoint タッチ座標
   */
  @Override
  protected void touchesMoved(CGPoint touchPoint, CGPoint diff) {
    // 移動可処理箇所

    // 移動可能軸チェック
    switch (moveBar.getDirection()) {
      // Direction 0 locks movement to x and 1 locks it to y; any other value leaves both axes
      // free.
      case 0:
        diff.y = 0;
        break;
      case 1:
        diff.x = 0;
        break;
    }

    // 移動後のポジションを計算
    CGPoint oldPos = this.getPosition();
    CGPoint newPos = CGPoint.ccpAdd(oldPos, diff);

    // 移動範囲チェックを受けた最終的な移動座標
    CGPoint point = CGPoint.ccpSub(tuningPosition(newPos), oldPos);

    // 実際に動かす
    moveDiff(point);
    // もし他のビーカーと重なったらそっちも動かす
    moveOtherBeaker(point);
  }

  /**
   * タッチ終了時の処理.
   * 
   * @param touchPoint タッチ座標
   */
  @Override
  protected void touchesEnded(CGPoint touchPoint) {
    isSelected = false;
  }

  /**
   * 移動処理.
   * 
   * 実際の移動処理を担当します。
   * 
   * @param diff 移動量
   */
  @Override
  public void moveDiff(CGPoint diff) {
    // ONLIQUIDのものはつられて移動
    CGRect beforeRect = this.getBoundingBoxInWorld();
    // afterRect's origin is shifted by diff to stand for the box after the move; a liquid
    // overlapping either the old or the new box is carried along by the same diff.
    CGRect afterRect = this.getBoundingBoxInWorld();
    CGPoint origin = afterRect.origin;
    origin.x += diff.x;
    origin.y += diff.y;

    ArrayList<Liquid> liquidList = GamePlayLayer.getInstance().getLiquidList();
    for (Liquid liquid : liquidList) {
      CGRect liquidRect = liquid.getRealRect();
      if (CGRect.intersects(beforeRect, liquidRect)) {
        liquid.addTransform(diff);
      } else if (CGRect.intersects(afterRect, liquidRect)) {
        liquid.addTransform(diff);
      }
    }

    // 実際にビーカーを動かす
    CGPoint pos = CGPoint.ccpAdd(this.getPosition(), diff);
    this.setPosition(pos);
    // Bodyを合わせる
    float angle = -ccMacros.CC_DEGREES_TO_RADIANS(this.getRotation());
    body.setTransform(new Vector2(this.getPosition().x / Define.PTM_RATIO, this.getPosition().y
        / Define.PTM_RATIO), angle);
  }

  /**
   * 他のビーカーを動かす.
   * 
   * ビーカーの重なり処理として、同じ移動バー上で重なる他のビーカーも動かします。
   * 
   * @param diff 移動Diff量
   */
  private void moveOtherBeaker(CGPoint diff) {
    // Both boxes are grown 1.2 times about their anchors, so a 100-wide box becomes 120 wide and
    // beakers that are close but not yet touching also get pushed.
    float scale = 1.2f;
    CGRect rect = CGRect.ccrMult(getBoundingBoxInWorld(), scale, getAnchorPoint());
    for (Beaker other : GamePlayLayer.getInstance().getBeakerList()) {
      // Only beakers on the very same move bar object are pushed; the reference comparison skips
      // those on other bars.
      if (other == this) {
        continue;
      } else if (moveBar == other.getMoveBar()) {
        // 重なり具合から他のBeakerも動かす
        CGRect otherRect =
            CGRect.ccrMult(other.getBoundingBoxInWorld(), scale, other.getAnchorPoint());
        if (CGRect.intersects(rect, otherRect)) {
          other.moveDiff(diff);
        }
      }
    }
  }

  /**
   * Insetのサイズを取得.
   * 
   * @return Insetのサイズ
   */
  public CGSize getInsetSize() {
    // Example: a 100x200 content size gives an inset of 20x40.
    CGSize size = getContentSize();
    size.width *= INSET_RATIO;
    size.height *= INSET_RATIO;
    return size;
  }

  /**
   * 移動_最大ポジション値取得.
   * 
   * @return 移動_最大ポジション値
   */
  @Override
  public CGPoint getMaxPosition() {
    // max starts from the current position, so the axis the bar does not move along keeps its
    // present value; neighbours are assumed to be ordered by index along the bar.
    CGPoint max = this.getPosition();
    int myIndex = moveBar.getBeakerIndex(this);
    CGRect barRect = moveBar.getBoundingBoxInWorld();

    if (moveBar.getDirection() == 0) {
      if (moveBar.isLastBeaker(myIndex)) {
        // 末尾のビーカーなのでmax値はwayの最大距離とする
        max.x = barRect.origin.x + barRect.size.width;
      } else {
        // 隣接する右ビーカーのinsetWidth分をオフセットする
        Beaker rightBeaker = moveBar.getBeaker(myIndex + 1);
        CGRect rect = rightBeaker.getBoundingBoxInWorld();

        // Example: right neighbour at origin x 300 and 100 wide gives 300 - 20 = 280, then minus
        // half this beaker's width of 50 gives a centre limit of 230.
        max.x = rect.origin.x - rect.size.width * INSET_RATIO;
        max.x -= getContentSize().width / 2;
      }
    } else {
      if (moveBar.isLastBeaker(myIndex)) {
        // 末尾のビーカーなのでmax値はwayの最大距離とする
        max.y = barRect.origin.y + barRect.size.height;
      } else {
        // 隣接する上ビーカーのinsetHeight分をオフセットする
        Beaker aboveBeaker = moveBar.getBeaker(myIndex + 1);
        CGRect rect = aboveBeaker.getBoundingBoxInWorld();
        max.y = rect.origin.y - rect.size.height * INSET_RATIO;
        max.y -= getContentSize().height / 2;
      }
    }

    return max;
  }

  /**
   * 移動_最小ポジション値取得.
   * 
   * @return 移動_最小ポジション値
   */
  @Override
  public CGPoint getMinPosition() {
    // The mirror of getMaxPosition, with the first beaker limited by the start of the bar instead
    // of its end.
    CGPoint min = this.getPosition();
    int myIndex = moveBar.getBeakerIndex(this);
    CGRect barRect = moveBar.getBoundingBoxInWorld();

    if (moveBar.getDirection() == 0) {
      if (moveBar.isFirstBeaker(myIndex)) {
        // 先頭のビーカーなのでmin値はwayの開始地点とする
        min.x = barRect.origin.x;
      } else {
        // 隣接する左ビーカーのinsetWidth分をオフセットする
        Beaker leftBeaker = moveBar.getBeaker(myIndex - 1);
        CGRect rect = leftBeaker.getBoundingBoxInWorld();
        // Moves the origin to the left neighbour's right edge: origin 100 and width 100 give 200,
        // plus 20 inset, plus half this beaker's width.
        rect.origin.x += rect.size.width;

        min.x = rect.origin.x + rect.size.width * INSET_RATIO;
        min.x += getContentSize().width / 2;
      }
    } else {
      if (moveBar.isFirstBeaker(myIndex)) {
        // 先頭のビーカーなのでmin値はwayの開始地点とする
        min.y = barRect.origin.y;
      } else {
        // 隣接する下ビーカーのinsetHeight分をオフセットする
        Beaker belowBeaker = moveBar.getBeaker(myIndex - 1);
        CGRect rect = belowBeaker.getBoundingBoxInWorld();
        rect.origin.y += rect.size.height;

        min.y = rect.origin.y + rect.size.height * INSET_RATIO;
        min.y += getContentSize().height / 2;
      }
    }

    return min;
  }

  /**
   * Reacts only when this beaker is one of the player's and is not already the selected one, so
   * tapping it again replays neither the sound nor the scale bounce.
   */
  @Override
  protected void click() {
    // 色を変える＋効果音＋サイズ変更
    if (GamePlayLayer.getInstance().getSelectMyBeaker() != this && isMine()) {
      GamePlayManager.getInstance().playEffect(DefinedSound.SOUND_EFFECT_OBJECT_SELECT);
      GamePlayLayer.getInstance().setSelectBeaker(this);
      runActionSelectEffect();
    }
  }

  /**
   * 更新処理.
   * 
   * 自動移動、傾き、物理演算との同期、クリア判定を行います。
   * 
   * @param dt diff time(ΔT)
   */
  @Override
  public void tick(float dt) {
    // Once cleared, the beaker stops moving, syncing, resizing its box and re-checking clear.
    if (!isResultGameClear()) {
      if (isMoveTypeAuto()) {
        autoMove();
      }

      // 傾ける処理
      updateAngle(dt);

      // 物理演算に従う
      if (synchronizeFlag == 2) {
        synchronizeBodyToSprite();
      } else {
        float angle = -ccMacros.CC_DEGREES_TO_RADIANS(getRotation());
        synchronizeSpriteToBody(getPosition(), angle);
      }
      // Basketのcircleを動かす
      CCSprite circle = (CCSprite) getParent().getChildByTag(getTag() + GamePlayLayer.TAG_BEAKER_CIRCLE);
      circle.setPosition(getPosition());

      // BoundingBoxを更新
      updateBoundingBox();

      // correctClearCount still has to pass the colour test, so this check repeats every frame
      // while the count is met until the colour matches or the count drops.
      if (getClearTerms() != null && isCorrectCount()) {
        correctClearCount();
      }
    }
  }

  /*******************************************
   * 
   * Angle周り
   * 
   *******************************************/
  private void updateAngle(float dt) {
    // Linear tween with progress clamped to 0..1. Example: start 0, end 30, duration 0.12 s; after
    // 0.06 s the rotation is 15, and once elapsed reaches 0.12 it snaps to 30 and the flag clears.
    if (isRunningRotateBeakerAction) {
      elapsed += dt;
      if (elapsed < rotateDuration) {
        float progress = Math.max(0, Math.min(1, elapsed / rotateDuration));
        setRotation(startAngle + diffAngle * progress);
      } else {
        setRotation(endAngle);
        isRunningRotateBeakerAction = false;
      }
    }
  }

  /**
   * 物理演算実行ルート.
   */
  @Override
  protected void synchronizeBodyToSprite() {
    // Position comes from the body, but the angle is taken from the sprite, because updateAngle
    // drives rotation by hand.
    Vector2 bodyPosition = body.getPosition();
    this.setPosition(bodyPosition.x * Define.PTM_RATIO, bodyPosition.y * Define.PTM_RATIO);
    float angle = -ccMacros.CC_DEGREES_TO_RADIANS(this.getRotation());
    body.setTransform(bodyPosition, angle);
  }

  /**
   * BoundingBoxの更新.
   * 
   * 毎フレーム、自身のBoundingBoxを作りかえます。
   */
  private void updateBoundingBox() {
    // Origin and width follow the sprite every frame, but after the first call the height is
    // carried over, so only updateBoundingBoxHeight changes it.
    CGRect rect = getBoundingBoxInWorld();
    CGPoint origin = rect.origin;
    CGSize size = rect.size;
    // 鉛直方向のBoundingBoxは更新しない
    if (boundingBox != null) {
      size.height = boundingBox.size.height;
    }
    boundingBox = CGRect.make(origin, size);
  }

  /**
   * ビーカーの中に入っている液体の一番上を考慮して、boundingBoxの高さをアップデート.
   */
  public void updateBoundingBoxHeight() {
    // The loop picks the liquid with the greatest y, and the <= keeps the last one among ties.
    // Example: box origin y 100, top liquid at y 150 with height 20 gives 70; at y 110 with height
    // 10 it gives 20, which is raised to the 40 minimum.
    ArrayList<Liquid> liquidList = getContainsLiquids();
    if (liquidList.size() != 0) {
      Liquid topLiquid = liquidList.get(0);
      for (Liquid liquid : liquidList) {
        if (topLiquid.getPosition().y <= liquid.getPosition().y) {
          topLiquid = liquid;
        }
      }
      CGPoint topPosition = topLiquid.getPosition();
      CGSize topSize = topLiquid.getRealSize();
      float height = topPosition.y + topSize.height - boundingBox.origin.y;
      // 最低の高さを指定
      height = Math.max(40.0f, height);
      boundingBox.size.height = height;
    } else {
      boundingBox.size.height = 40.0f;
    }
  }

  /**
   * クリア数を満たしたときに行う処理.
   * 
   * {@link #getContainsLiquids()}.size()が{@link #getClearTermsCount()}以上になった際に呼び出されるメソッドです。
   */
  private void correctClearCount() {
    // Sets the clear result first so tick stops at once, removes touch handling, and hands the cap
    // this beaker plus the method name runActionGameClear as the callback to run when its
    // animation ends.
    if (isSimilarClearColor()) {
      result = RESULT_GAME_CLEAR;
      removeTouchLayer();
      BeakerCap cap = (BeakerCap) getChildByTag(TAG_SPRITE_CAP);
      cap.runActionClear(this, "runActionGameClear");
    }
  }

  /**
   * ビーカー内のクリアカラーの許容範囲内の判定.
   * 
   * @return クリアカラーの許容範囲内ならtrue
   */
  private boolean isSimilarClearColor() {
    // The target is the mix of the expanded term colours, compared only with the first contained
    // liquid's colour.
    ArrayList<ccColor3B> clearColorList = getClearTermsColor();
    ccColor3B clearColor = ColorMixer.mixWithColors(clearColorList);
    ccColor3B liquidColor = getContainsLiquids().get(0).getColor();

    int r = clearColor.r - liquidColor.r;
    int g = clearColor.g - liquidColor.g;
    int b = clearColor.b - liquidColor.b;
    // Euclidean RGB distance truncated to int. Example: differences of 30, 40 and 0 give 50, which
    // passes; 40, 40 and 40 give 69, which fails the 60 limit.
    int distance = (int) Math.sqrt((r * r) + (g * g) + (b * b));
    return distance <= 60;
  }

  /*******************************************
   * 
   * アクション
   * 
   *******************************************/
  /**
   * GameOver時発動アクション.
   * 
   * ビーカーを揺らし、afterレイヤーのゲームオーバー演出を行います。
   */
  public void runActionGameOver() {
    // The overridden stopAllActions also resets scale and the tilt flags; flag 1 makes tick push
    // the shaking sprite into the body rather than follow it.
    this.stopAllActions();
    synchronizeFlag = 1;

    CCMoveBy down = CCMoveBy.action(0.05f, CGPoint.ccp(0, -5));
    CCMoveBy up = CCMoveBy.action(0.05f, CGPoint.ccp(0, 5));
    // Bobs 5 points down and back every 0.1 s, with no end.
    this.runAction(CCRepeatForever.action(CCSequence.actions(down, up)));

    BeakerAfterDraw afterBeaker = (BeakerAfterDraw) getChildByTag(TAG_LAYER_AFTER);
    afterBeaker.runActionGameOver();
  }

  /**
   * GameClear処理.
   * 
   * クリア処理と、中身の消滅処理を行います。
   */
  public void runActionGameClear() {
    // getContainsLiquids returns a new list, so removing liquids from the layer inside this loop
    // does not disturb the iteration.
    this.stopAllActions();

    // 中身の液体を削除する
    for (Liquid liquid : getContainsLiquids()) {
      GamePlayLayer.getInstance().removeLiquid(liquid);
    }

    BeakerAfterDraw afterBeaker = (BeakerAfterDraw) getChildByTag(TAG_LAYER_AFTER);
    afterBeaker.runActionGameClear();

    BeakerBeforeDraw beforeBeaker = (BeakerBeforeDraw) getChildByTag(TAG_LAYER_BEFORE);
    beforeBeaker.runActionGameClear();
  }

  /**
   * セレクト時のアクション
   * 
   */
  public void runActionSelectEffect() {
    // scaleのアクションを簡単に作る
    CCScaleTo scale1 = CCScaleTo.action(0.03f, 0.7f);
    CCScaleTo scale2 = CCScaleTo.action(0.03f, 1.3f);
    CCScaleTo scale3 = CCScaleTo.action(0.04f, 1.0f);
    CCCallFunc actionEnd = CCCallFunc.action(this, "actionEnd");
    this.runAction(CCSequence.actions(scale1, scale2, scale3, actionEnd));
  }

  /**
   * runActionEffect終了時の処理
   * 
   */
  public void actionEnd() {
    // まだ選択中の場合のみセレクトエフェクトを開始する
    if (GamePlayLayer.getInstance().getSelectMyBeaker() == this) {
      ((BeakerBeforeDraw) getChildByTag(TAG_LAYER_BEFORE)).runSelectEffect();
    }
  }

  /**
   * セレクトアクションstop処理(色を元に戻す)
   * 
   */
  public void stopActionSelectEffect() {
    // もとに戻す
    setScale(1f);
    ((BeakerBeforeDraw) getChildByTag(TAG_LAYER_BEFORE)).stopSelectEffect();
  }

  /**
   * 傾けるの有効状態を取得.
   * 
   * @return 傾けるアクションがないならtrue
   */
  public boolean isRotateOn() {
    // Tilting is allowed only while no tilt tween runs and the beaker is not being held.
    return !isRunningRotateBeakerAction && !isSelected;
  }

  /**
   * 傾けるアクションと中身へも力の加算を行う.
   * 
   * @param angle 傾ける角度
   */
  public void rotateBeaker(float angle) {
    // The liquids receive the rotation at call time, which the new tween only begins changing on
    // the next tick.
    runActionRotateBeaker(angle);
    // 中身にも力を加えやる
    for (Liquid liquid : getContainsLiquids()) {
      liquid.applyLiquidForce(this.getRotation());
    }
  }

  /**
   * 傾ける処理.
   * 
   * @param angle 傾ける角度
   */
  private void runActionRotateBeaker(float angle) {
    // Stopping the rotate tag clears both flags, including that of a running restore, so it must
    // come before the running flag is set to true.
    stopAction(TAG_ACTION_ROTATE);
    isRunningRotateBeakerAction = true;
    startAngle = this.getRotation();
    endAngle = angle;
    diffAngle = endAngle - startAngle;
    elapsed = 0;
    // 0.004 s per degree: 30 degrees takes 0.12 s, while 10 degrees would take 0.04 s and is
    // raised to 0.1 s; turns of 5 degrees or less keep the short time, and a zero change snaps on
    // the next tick.
    rotateDuration = Math.abs(diffAngle) * 0.004f;
    if (Math.abs(diffAngle) > 5) {
      rotateDuration = Math.max(0.1f, rotateDuration);
    }
  }

  /**
   * 回転Actionのコールバック.
   * 
   */
  public void rotateCallback() {
    // Clears the same flag that updateAngle clears when the tween finishes.
    isRunningRotateBeakerAction = false;
  }

  /**
   * 角度を0に戻す処理.
   */
  public void restoreAngle() {
    // Unlike tilting, this uses a cocos action tagged for rotation, at 0.01 s per degree, so 30
    // degrees takes 0.3 s; the stopAction override also halts any manual tilt tween.
    stopAction(TAG_ACTION_ROTATE);
    isRunningRestoreAngleAction = true;
    CCRotateTo rotate = CCRotateTo.action(Math.abs(this.getRotation()) * 0.01f, 0);
    CCCallFunc callback = CCCallFunc.action(this, "restoreAngleCallback");
    CCAction action = CCSequence.actions(rotate, callback);
    action.setTag(TAG_ACTION_ROTATE);
    this.runAction(action);
  }

  /**
   * 角度調整のコールバックメソッド.
   */
  public void restoreAngleCallback() {
    isRunningRestoreAngleAction = false;
  }

  /**
   * ビーカーが隠れるアクション.
   * 
   * 別ファイルの{画像[0～拡張子]_hide}を重ねて表示し、ビーカーの画像をそちらに変更します。
   */
  public void runActionHide() {
    // Only beakers flagged as hiding take part.
    if (!isHide()) {
      return;
    }

    // ビーカーの別ファイルの画像
    String file = getFile();
    // Drops the last four characters, assuming a three-letter extension: "beaker1.png" becomes
    // "beaker1_hide.png". This differs from the cap, which cuts at the first dot.
    String hideImageFile = file.substring(0, file.length() - 4);
    hideImageFile += "_hide.png";
    CCSprite hideSprite = new CCSprite(hideImageFile);
    hideSprite.setAnchorPoint(CGPoint.zero());
    hideSprite.setPosition(CGPoint.zero());
    hideSprite.setOpacity(0);
    this.addChild(hideSprite);

    // The overlay waits 1 s, fades in over 0.7 s, then the callback receives the overlay sprite
    // itself as sender.
    CCDelayTime delay = CCDelayTime.action(1.0f);
    CCFadeIn fadeIn = CCFadeIn.action(0.7f);
    CCCallFuncN callback = CCCallFuncN.action(this, "callbackRunHideAction");
    hideSprite.runAction(CCSequence.actions(delay, fadeIn, callback));
  }

  /**
   * ActionHideのコールバック.
   * 
   * @param sender 別ファイルの画像(animationに使用した隠れsprite)
   */
  public void callbackRunHideAction(Object sender) {
    CCSprite sprite = (CCSprite) sender;
    // Once the overlay is fully shown, the beaker takes its texture and the overlay is removed, so
    // the swap is not visible.
    setTexture(sprite.getTexture(), true);
    sprite.removeSelf();
  }

  /**
   * アクションを全て停止させる.
   * 
   */
  @Override
  public void stopAllActions() {
    // Scale is reset in case a select bounce was cut mid-way; the flags are reset because the tilt
    // tween is not a cocos action and would otherwise keep running in tick.
    super.stopAllActions();
    setScale(1f);
    isRunningRestoreAngleAction = false;
    isRunningRotateBeakerAction = false;
  }

  /**
   * ActionをタグIDで止める.
   * 
   * @param tag タグID
   */
  @Override
  public void stopAction(int tag) {
    super.stopAction(tag);

    // Only the rotate tag clears the flags; stopping other tags leaves the tilt tween running.
    if (tag == TAG_ACTION_ROTATE) {
      isRunningRestoreAngleAction = false;
      isRunningRotateBeakerAction = false;
    }
  }

  /**
   * 水の混色処理.
   */
  public void mixColorInBeaker() {
    // With no liquids it does nothing; otherwise every contained liquid is recoloured to the mix
    // of all their current colours.
    ArrayList<Liquid> containsLiquids = getContainsLiquids();
    if (containsLiquids.size() == 0) {
      return;
    }
    ArrayList<ccColor3B> colors = new ArrayList<ccColor3B>();
    for (Liquid liquid : containsLiquids) {
      colors.add(liquid.getColor());
    }
    ccColor3B mixColor = ColorMixer.mixWithColors(colors);
    for (Liquid liquid : containsLiquids) {
      liquid.setColor(mixColor);
    }
  }

  /*******************************************
   * 
   * セッター、ゲッター
   * 
   *******************************************/

  /**
   * クリア時の色を取得.
   * 
   * クリア目的がない場合はnullを返します。
   * 
   * @return カラー値または{@code null}
   */
  public ccColor3B getResultColor() {
    // This is the same weighted mix that isSimilarClearColor compares against, since each colour
    // appears once per its count.
    if (getClearTerms() == null) {
      return null;
    }

    // ターム分解処理
    ArrayList<ccColor3B> colorList = getClearTermsColor();

    // 色の中間を調べる
    ccColor3B resultColor = ColorMixer.mixWithColors(colorList);

    return resultColor;
  }

  /**
   * クリアタームの数を満たしているかを取得.
   * 
   * @return 数を合致していればtrue
   */
  public boolean isCorrectCount() {
    // Cleared beakers need at least the summed term count of liquids in contact; with no terms
    // this is false.
    return getClearTerms() != null && (getClearTermsCount() <= getContainsLiquids().size());
  }

  /**
   * クリアタームの色を満たしているかを取得.
   * 
   * @return {@link #getClearTerms()}の色を満たしていないなら{@code false}
   */
  public boolean isCorrectColor() {
    // True when nothing is contained. Otherwise every liquid whose last set colour matches some
    // term is counted, once per matching term. Example: terms red and blue with liquids red, red
    // and green give 2 against 3, so false.
    boolean correct = true;
    if (getContainsLiquids().size() != 0) {
      // term分解
      String[] arrTerms = getClearTerms().split("&");
      int count = 0;
      for (String term : arrTerms) {
        String[] strRGB = term.split(":")[0].split(",");
        ccColor3B rgb =
            ccColor3B.ccc3(Integer.parseInt(strRGB[0]), Integer.parseInt(strRGB[1]),
                Integer.parseInt(strRGB[2]));
        // 中の色はこの色が含まれているか
        for (Liquid liquid : getContainsLiquids()) {
          if (liquid.getLastSetColor().isEqualsToColor(rgb)) {
            count++;
          }
        }
      }
      if (count != getContainsLiquids().size()) {
        // カウントが一致しなければ、色がかぶっていることがあるということになる
        correct = false;
      }
    }

    return correct;
  }

  /**
   * True when every term colour is matched by the same number of contained liquids. Example: red 2
   * and blue 2 is true, red 2 and blue 1 is false; a single term is always true.
   */
  public boolean checkRateMixColor() {
    boolean isSameRate = false;
    // term分解
    String[] arrTerms = getClearTerms().split("&");
    int[] count = new int[arrTerms.length];
    for (int i = 0; i < arrTerms.length; i++) {
      String[] strRGB = arrTerms[i].split(":")[0].split(",");
      ccColor3B rgb =
          ccColor3B.ccc3(Integer.parseInt(strRGB[0]), Integer.parseInt(strRGB[1]),
              Integer.parseInt(strRGB[2]));
      for (Liquid liquid : getContainsLiquids()) {
        if (liquid.getLastSetColor().isEqualsToColor(rgb)) {
          count[i]++;
        }
      }
    }

    // countに不備がある場合
    for (int i = 1; i < count.length; i++) {
      int preCount = count[i - 1];
      int currCount = count[i];
      if (preCount != currCount) {
        return isSameRate;
      }
    }

    return !isSameRate;
  }

  /**
   * クリアタームの総数を取得.
   * 
   * @return 未設定の場合は{@code 0}
   */
  public int getClearTermsCount() {
    // Sums the counts after each colon: "255,0,0:2&0,0,255:1" gives 3.
    int clearCount = 0;
    if (getClearTerms() == null) {
      clearCount = 0;
    } else {
      // ターム分解処理
      int clearTotalCount = 0;
      String[] arrTerms = getClearTerms().split("&");
      for (String term : arrTerms) {
        clearTotalCount += Integer.parseInt(term.split(":")[1]);
      }
      clearCount = clearTotalCount;
    }
    return clearCount;
  }

  /**
   * クリアタームの色リストを取得.
   * 
   * @return 色リスト
   */
  public ArrayList<ccColor3B> getClearTermsColor() {
    // Each colour is added once per its count, so the same example yields red, red, blue and the
    // later mix is weighted 2:1.
    ArrayList<ccColor3B> colorList = new ArrayList<ccColor3B>();
    // ターム分解処理
    String[] arrTerms = getClearTerms().split("&");
    for (String terms : arrTerms) {
      String[] strRGB = terms.split(":")[0].split(",");
      ccColor3B rgb =
          ccColor3B.ccc3(Integer.parseInt(strRGB[0]), Integer.parseInt(strRGB[1]),
              Integer.parseInt(strRGB[2]));
      int clearCount = Integer.parseInt(terms.split(":")[1]);
      for (int i = 0; i < clearCount; i++) {
        colorList.add(rgb);
      }
    }
    return colorList;
  }

  @Override
  public CGRect getBoundingBox() {
    // Returns a copy, so callers cannot change the cached box that tick and
    // updateBoundingBoxHeight maintain.
    return boundingBox.copy();
  }

  /**
   * 指定された液体が接触しているかを調べる.
   * 
   * @param liquid 判定リキッド
   * @return 接触しているならtrue
   */
  public boolean isContainsLiquid(Liquid liquid) {
    // Uses the cached box, whose height tracks the liquid level rather than the sprite's height.
    return CGRect.intersects(getBoundingBox(), liquid.getRealRect());
  }

  /**
   * 自身に接触のある液体リストを取得します。
   * 
   * @return 接触しているリスト
   */
  public ArrayList<Liquid> getContainsLiquids() {
    // Membership is decided by each liquid's recorded contact beaker, not by geometry; the shared
    // list is locked while scanning, and a new list is returned.
    ArrayList<Liquid> liquidList = GamePlayLayer.getInstance().getLiquidList();
    ArrayList<Liquid> containsLiquid = new ArrayList<Liquid>();
    synchronized (liquidList) {
      for (Liquid liquid : liquidList) {
        if (liquid.getContactBeaker() == this) {
          containsLiquid.add(liquid);
        }
      }
    }
    return containsLiquid;
  }

  public boolean isResultGameClear() {
    return result == RESULT_GAME_CLEAR;
  }

  /**
   * デバッグ用カウント表示.
   * 
   */
  private void initDebugLabel() {
    // Debug aid: shows the contained-liquid count at the centre of the beaker.
    debugLabel = CCLabel.makeLabel(" ", "font/Cookies.ttf", 40);
    debugLabel.setAnchorPoint(0.5f, 0.5f);
    debugLabel.setPosition(CGPoint.ccp(getContentSize().width / 2, getContentSize().height / 2));
    this.addChild(debugLabel);

    // debugLabel is called on every scheduler tick to refresh the text.
    schedule("debugLabel");
  }

  /**
   * デバッグ用処理
   * 
   * @param dt ScheduleTime
   */
  public void debugLabel(float dt) {
    // Rebuilds the contained list each call just to show its size.
    debugLabel.setString(getContainsLiquids().size() + "");
  }
}
