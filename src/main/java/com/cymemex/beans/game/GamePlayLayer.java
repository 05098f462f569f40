/*
 * Builds and runs one stage of a liquid-physics puzzle as a single reused cocos2d layer. On entry
 * it creates a Box2D world, the wall, the stage objects, the liquid particles poured from source
 * beakers, the character and a star timer, then schedules a per-frame tick that steps physics and
 * moves sprites to their bodies. Tilting the device rotates the selected beaker, and
 * checkGameComplete decides when the stage ends. The finish runs as a chain of delayed and named
 * callbacks: showGameCompleteEffect, calculateResult, updateGameResult, runActionBeakerDisappear,
 * runActionGoo, actionGooCallback and showGameCompleteLayer. onExit tears down the world, the
 * children and all lists.
 */
package com.cymemex.beans.game;

import android.app.Activity;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.cymemex.beans.debug.Debugger;
import com.cymemex.beans.define.Define;
import com.cymemex.beans.define.DefinedSound;
import com.cymemex.beans.game.complete.BeakerWarp;
import com.cymemex.beans.game.item.ItemDescDialog;
import com.cymemex.beans.liquid.Liquid;
import com.cymemex.beans.liquid.LiquidDebugSecondLabel;
import com.cymemex.beans.liquid.LiquidLayer;
import com.cymemex.beans.object.Bound;
import com.cymemex.beans.object.MoveBar;
import com.cymemex.beans.object.Raiser;
import com.cymemex.beans.object.Teleport;
import com.cymemex.beans.object.Valve;
import com.cymemex.beans.object.beaker.Beaker;
import com.cymemex.beans.svg.ObjectCreateDef;
import com.cymemex.box2d.debug.DebugDrawLayer;
import com.cymemex.template.sensor.data.SensorInfoEventListener;
import com.cymemex.template.utils.SharedPreferencesWrapper;

import java.util.ArrayList;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCJumpTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccColor3B;

public class GamePlayLayer extends CCLayer {
	
	/**
	 * Timing samples that isLimitIndex sums and scans for a maximum over all 2500 entries,
	 * alongside saveStepDt.
	 */
	private long[] saveSynchronizeBodyDt = new long[2500];
	/**
	 * These strings are passed to schedule and unschedule, which look up a method by this name, so
	 * they must match showGameCompleteEffect and calculateResult exactly.
	 */
	private static final String SCHEDULE_ONCE_SHOW_GAME_COMPLETE_EFFECT = "showGameCompleteEffect";
	private static final String SCHEDULE_ONCE_CALCULATE_RESULT = "calculateResult";

	public static final int TAG_LAYER_LIQUID = 0;
	public static final int TAG_FRONT = 100000;
	public static final int TAG_BOUND = 10000;
	public static final int TAG_VALVE = 10100;
	public static final int TAG_RAISER = 10200;
	public static final int TAG_LAYER_ITEM_BALLON = 500;
	/**
	 * Base tag for beakers: the n-th beaker created gets tag 1000 + n, so the third beaker is
	 * 1002.
	 */
	public static final int TAG_BEAKER = 1000;
	/**
	 * Offset added to a beaker's tag to find its circle sprite: beaker 1001 gives circle tag 951.
	 */
	public static final int TAG_BEAKER_CIRCLE = -50;
	public static final int TAG_BACKGROUND = -150;
	/**
	 * Used as the z-order of move bars, which draws them behind children at the default z of 0.
	 */
	public static final int TAG_BAR = -149;
	public static final int TAG_STAR_TIMER = 30000;

	/**
	 * Time of the last accepted tilt event; isOnSensor ignores events that arrive less than 30 ms
	 * after it.
	 */
	private long lastSensorTime;
	private GamePlayCharacter character;
	/**
	 * Gate for tilt input. It is turned off by flat mode, pause and game completion, and turned
	 * back on by onSensorFlat(false).
	 */
	private boolean isSensor;
	/**
	 * Set once liquid has been recreated by an item. While it is set, tilt does nothing and
	 * gameComplete skips hiding the controls.
	 */
	private boolean isUseItem;
	/**
	 * Set in start and moved forward by each pause; calculateResult measures play time from it.
	 */
	private long gameStartTime;
	private UpdateCallback tickCallback;
	private ArrayList<LiquidDebugSecondLabel> debugSecList;
	private ArrayList<Liquid> liquidList;
	private ArrayList<Bound> boundList;
	private ArrayList<MoveBar> barList;
	private ArrayList<Beaker> beakerList;
	private ArrayList<Beaker> giveBeakerList;
	private ArrayList<Beaker> takeBeakerList;
	private ArrayList<Raiser> raiserList;
	private ArrayList<Teleport> teleportList;
	/**
	 * Index into beakerList of the selected beaker. initValue resets it to 0, the first beaker in
	 * stage order.
	 */
	private int selectBeakerIndex;
	/**
	 * Index into boundList of the selected bound, or -1 when none is selected.
	 */
	private int selectBoundIndex;
	private World world;
	private boolean isGameComplete;
	private GamePlayManager playMgr;
	/**
	 * One layer is shared across stages; initValue resets its state on each onEnter.
	 */
	private static GamePlayLayer instance = null;

	public static GamePlayLayer getInstance() {
		if (instance == null) {
			instance = new GamePlayLayer();
		}
		return instance;
	}
	
	private GamePlayLayer() {
		playMgr = GamePlayManager.getInstance();
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		init();
	}
	
	/**
	 * The order matters. Lists and the tick callback must exist first, and the world must exist
	 * before any body is made. initObject fills giveBeakerList for initLiquid and takeBeakerList
	 * for initCharacter. The timer must be a child before tick looks it up by tag.
	 */
	private void init() {
		initValue();
		initWorld();
		initWall();
		initObject();
		initLiquid();
		initCharacter();
		initStarTimer();
		schedule(tickCallback);
	}
	
	@Override
	public void onExit() {
		// The named one-shot selectors are cancelled before clear, in case the stage is left while
		// one is pending.
		unschedule(SCHEDULE_ONCE_SHOW_GAME_COMPLETE_EFFECT);
		unschedule(SCHEDULE_ONCE_CALCULATE_RESULT);
		clear();
		super.onExit();
	}
	
	/**
	 * Callbacks, actions and the accelerometer are stopped before the world is destroyed, so no
	 * tick or sensor event runs against it.
	 */
	private void clear() {
		isSensor = false;
		unscheduleAllSelectors();
		stopAllActions();
		setIsAccelerometerEnabled(false);
		clearWorld();
		removeAllChildren(true);
		debugSecList = null;
		teleportList = null;
		liquidList = null;
		boundList = null;
		barList = null;
		raiserList = null;
		beakerList = null;
		giveBeakerList = null;
		takeBeakerList = null;
		tickCallback = null;
	}
	
	private void clearWorld() {
		if(world != null) {
			world.setContactListener(null);
			// getBodies copies the bodies into a separate Array, so destroying them does not
			// disturb the iteration.
			Array<Body> bodies = new Array<Body>();
			world.getBodies(bodies);
			Iterator<Body> it = bodies.iterator();
			while(it.hasNext()) {
				Body body = it.next();
				if(body != null) {
					// Locks on the same world monitor that tick holds while stepping.
					synchronized (world) {
						world.destroyBody(body);
					}
				}
			}
			world = null;
		}
	}
	
	private void initValue() {
		isSensor = false;
		isGameComplete = false;
		isUseItem = false;
		selectBeakerIndex = 0;
		selectBoundIndex = -1;
		debugSecList = new ArrayList<LiquidDebugSecondLabel>();
		teleportList = new ArrayList<Teleport>();
		liquidList = new ArrayList<Liquid>();
		boundList = new ArrayList<Bound>();
		barList = new ArrayList<MoveBar>();
		raiserList = new ArrayList<Raiser>();
		beakerList = new ArrayList<Beaker>();
		giveBeakerList = new ArrayList<Beaker>();
		takeBeakerList = new ArrayList<Beaker>();
		// This wrapper is what schedule registers, so tick(d) runs every frame until clear nulls
		// it.
		tickCallback = new UpdateCallback() {
			public void update(float d) {
				tick(d);
			}
		};
	}
	
	private void initWorld() {
		// Gravity points down the y axis at 20 units per second squared.
		final Vector2 gravity = new Vector2(0.0f, -20.0f);
		// The native Box2D library must be loaded before a World is constructed. The true argument
		// lets idle bodies sleep.
		GdxNativesLoader.load();
		world = new World(gravity, true);
		world.setContinuousPhysics(true);
		final GamePlayContactListener listener = new GamePlayContactListener();
		world.setContactListener(listener);
	}
	
	private void initWall() {
		final GamePlayWall wall = new GamePlayWall();
		addChild(wall);
		wall.initBody(world);
	}
	
	/**
	 * Makes two passes. The first creates each object by type and ignores unknown types. The
	 * second attaches each beaker, bound and teleport whose world bounding box intersects a bar's
	 * box to that bar. An object overlapping two bars gets initMoveBar once for each bar.
	 */
	private void initObject() {
		final ArrayList<ObjectCreateDef> defList = playMgr.getCurrStageInfo().getObjectDefList();
		for(ObjectCreateDef def : defList) {
			switch (def.objectType) {
			case Define.OBJECT_TYPE_BEAKER:
				initBeaker(def);
				break;
			case Define.OBJECT_TYPE_MOVE_BAR:
				initMovebar(def);
				break;
			case Define.OBJECT_TYPE_BOUND:
				initBound(def);
				break;
			case Define.OBJECT_TYPE_VALVE:
				initValve(def);
				break;
			case Define.OBJECT_TYPE_RAISER:
				initRaiser(def);
				break;
			case Define.OBJECT_TYPE_TELEPORT:
				initTeleport(def);
				break;
			default:
				break;
			}
		}
		for(MoveBar bar : barList) {
			final CGRect barRect = bar.getBoundingBoxInWorld();
			for(Beaker beaker : beakerList) {
				final CGRect r = beaker.getBoundingBoxInWorld();
				if(CGRect.intersects(barRect, r)) {
					beaker.initMoveBar(bar);
					bar.addContainsBeaker(beaker);
				}
			}
			for(Bound bound : boundList) {
				final CGRect r = bound.getBoundingBoxInWorld();
				if(CGRect.intersects(barRect, r)) {
					bound.initMoveBar(bar);
				}
			}
			for(Teleport teleport : teleportList) {
				final CGRect r = teleport.getBoundingBoxInWorld();
				if(CGRect.intersects(barRect, r)) {
					teleport.initMoveBar(bar);
				}
			}
		}
		// Runs only after every bar has collected its beakers, so alignment sees the complete set.
		for(MoveBar bar : barList) {
			bar.alignContainsBeaker();
		}
	}
	
	private void initStarTimer() {
		final GameStarTimer timer = new GameStarTimer();
		addChild(timer, TAG_STAR_TIMER, TAG_STAR_TIMER);
	}
	
	private void initMovebar(ObjectCreateDef def) {
		final MoveBar bar = new MoveBar(def);
		addChild(bar, TAG_BAR);
		barList.add(bar);
	}
	
	private void initBound(ObjectCreateDef def) {
		final Bound bound = new Bound(def, world);
		// A z-order of -1 puts bounds behind objects added at the default z.
		addChild(bound, -1);
		boundList.add(bound);
	}
	
	private void initTeleport(ObjectCreateDef def) {
		final Teleport port = new Teleport(def, world);
		addChild(port);
		teleportList.add(port);
	}
	
	private void initValve(ObjectCreateDef def) {
		final Valve pipe = new Valve(def);
		addChild(pipe, TAG_VALVE, TAG_VALVE);
	}
	
	private void initRaiser(ObjectCreateDef def) {
		final Raiser raiser = new Raiser(def);
		addChild(raiser, TAG_RAISER, TAG_RAISER);
		raiserList.add(raiser);
	}
	
	private void initBeaker(ObjectCreateDef def) {
		// The tag also serves as the z-order, so later beakers draw above earlier ones.
		final int tag = beakerList.size() + TAG_BEAKER;
		final Beaker beaker = new Beaker(def, world);
		addChild(beaker, tag, tag);
		beakerList.add(beaker);
		// A nonzero liquidNum makes the beaker a source, and non-null clearTerms make it a target.
		// One beaker can be both.
		if(def.liquidNum != 0) {
			giveBeakerList.add(beaker);
		}
		if(def.clearTerms != null) {
			takeBeakerList.add(beaker);
		}
	}
	
	/**
	 * For each source beaker it creates getCreateLiquidCount particles at the beaker's height,
	 * alternating 5 units left and right: i=0 at x-5, i=1 at x+5, i=2 at x-5. After that every
	 * beaker runs its hide action.
	 */
	public void initLiquid() {
		final LiquidLayer liquidLayer = new LiquidLayer();
		// Tag 0 is what getLiquidLayer uses to find this layer again.
		addChild(liquidLayer, TAG_LAYER_LIQUID, TAG_LAYER_LIQUID);
		for(Beaker b : giveBeakerList) {
			final int liquidCount = b.getCreateLiquidCount();
			for(int i = 0; i < liquidCount; i++) {
				final float x = b.getPosition().x + ((i % 2 == 0)? -5 : 5);
				final CGPoint pos = CGPoint.ccp(x, b.getPosition().y);
				createLiquid(b.getLiquidColor(), pos);
			}
		}
		for(Beaker b : beakerList) {
			b.runActionHide();
		}
	}
	
	/**
	 * Synchronized on the layer, as tick is. The sprite joins the batch layer before its element
	 * and body are built, and it is added to liquidList last.
	 */
	public synchronized Liquid createLiquid(ccColor3B color, CGPoint pos) {
		final LiquidLayer liquidLayer = getLiquidLayer();
		final Liquid liquid = new Liquid(liquidLayer.getLiquidBatch());
		liquid.setAnchorPoint(0.5f, 0.5f);
		liquid.setPosition(pos);
		liquid.setColor(color);
		liquidLayer.addChild(liquid);
		liquid.initElement();
		liquid.initBody(world);
		liquidList.add(liquid);
		return liquid;
	}
	
	/**
	 * Replaces a beaker's contents. The contact beaker is cleared first because removeLiquid
	 * ignores liquid still attached to a beaker. Then one particle is created at pos for each
	 * clear-term colour and attached to b. Passing isRecreateComplete reopens checkGameComplete.
	 */
	public void recreateLiquid(CGPoint pos, Beaker b, boolean isRecreateComplete) {
		for(Liquid liquid : b.getContainsLiquids()) {
			liquid.setContactBeaker(null);
			removeLiquid(liquid);
		}
		ArrayList<ccColor3B> colorList = b.getClearTermsColor();
		Liquid liquid;
		for(ccColor3B color : colorList) {
			liquid = createLiquid(color, pos);
			liquid.setContactBeaker(b);
		}
		isUseItem = true;
		if(isRecreateComplete) {
			isGameComplete = false;
		}
	}
	
	private void initCharacter() {
		// The character comes from the last beaker in takeBeakerList whose isMine is false.
		character = getLastTakeBeaker().initCharacter();
	}
	
	/**
	 * Tilt control starts only when getSelectMyBeaker returns a beaker.
	 */
	public void start() {
		gameStartTime = System.currentTimeMillis();
		Beaker beaker = getSelectMyBeaker();
		if(beaker != null) {
			initSensor();
			beaker.runActionSelectEffect();
		}
		if(GamePlayManager.getInstance().getCurrStageInfo().isTutorialStage()) {
			GameScene.getInstance().getTutorialLayer().run();
		}
	}
	
	private void initDebug() {
		addChild(new DebugDrawLayer(world));
	}
	
	/**
	 * Once dtIndex reaches 2500 it logs the average and maximum of both sample arrays and returns
	 * true. Below that it returns false.
	 */
	private boolean isLimitIndex() {
		if(dtIndex >= saveStepDt.length) {
			long t = 0;
			long max = 0;
			for(long stepDt : saveStepDt) {
				t += stepDt;
				max = Math.max(stepDt, max);
			}
			final float stepAverage = (float)t / saveStepDt.length;
			final float stepMax = max;
			t = 0;
			max = 0;
			for(long synchronizeBodyDt : saveSynchronizeBodyDt) {
				t += synchronizeBodyDt;
				max = Math.max(synchronizeBodyDt, max);
			}
			final float synchronizeBodyAverage = (float)t / saveSynchronizeBodyDt.length;
			final float synchronizeBodyMax = max;
			Debugger.logDebug("average step=" + stepAverage + "    body=" + synchronizeBodyAverage);
			Debugger.logDebug("max     step=" + stepMax + "        body=" + synchronizeBodyMax);
			return true;
		}
		return false;
	}
	
	private long[] saveStepDt = new long[2500];
	private int dtIndex = 0;
	
	/**
	 * Holds the layer and world locks for the whole physics phase. It first destroys the bodies of
	 * liquids that removeLiquid hid on earlier frames, then steps the world. Under the liquidList
	 * lock it moves each liquid sprite to its body and lets each raiser recolour it. Last it ticks
	 * the beakers, bounds, teleports and timer. Debug labels are updated outside the world lock.
	 */
	public synchronized void tick(final float dt) {
		synchronized (world) {
			Array<Body> bodies = new Array<Body>();
			world.getBodies(bodies);
			Iterator<Body> it = bodies.iterator();
			while(it.hasNext()) {
				final Body b = it.next();
				final Object userData = b.getUserData();
				if(userData instanceof Liquid) {
					final Liquid liquid = (Liquid)userData;
					if(liquid.getVisible() == false) {
						liquid.destroy(world);
					}
				}
			}
			// The step uses the director's animation interval, such as 1/60 s, not the measured
			// dt, so physics advances by a constant step. The world step uses 10 velocity and 15
			// position iterations.
			float timeStep = (float) CCDirector.sharedDirector().getAnimationInterval(); 
			world.step(timeStep, 10, 15);
			synchronized (liquidList) {
				Liquid liquid;
				Iterator<Liquid> liquidIterator = liquidList.iterator();
				while(liquidIterator.hasNext()) {
					liquid = liquidIterator.next();
					liquid.synchronizeTheBody();
					for(Raiser r : raiserList) {
						r.updateGooColor(liquid);
					}
				}
			}
			for(Beaker b : beakerList) {
				b.tick(dt);
			}
			for(Bound b : boundList) {
				b.tick(dt);
			}
			for(Teleport tel : teleportList) {
				tel.tick(dt);
			}
			final GameStarTimer timer = (GameStarTimer)getChildByTag(TAG_STAR_TIMER);
			timer.tick(dt);
		}
		for(LiquidDebugSecondLabel lbl : debugSecList) {
			lbl.synchronizeTheLiquid(dt);
		}
	}
	
	/**
	 * Works only on a liquid not attached to any beaker. It drops the liquid from the list and
	 * hides it, and the next tick destroys its body.
	 */
	public void removeLiquid(Liquid liquid) {
		if(liquid.getContactBeaker() == null) {
			removeLiquidDebugSecLabel(liquid);
			synchronized (liquidList) {
				liquidList.remove(liquid);
			}
			liquid.setVisible(false);
		}
	}
	
	private void removeLiquidDebugSecLabel(Liquid liquid) {
		for(LiquidDebugSecondLabel lbl : debugSecList) {
			if(lbl.getLiquid() == liquid) {
				lbl.removeSelf();
				// The break after removal stops the for-each before it touches the changed list,
				// which would throw ConcurrentModificationException.
				debugSecList.remove(lbl);
				break;
			}
		}
	}
	
	private void initSensor() {
		isSensor = true;
		lastSensorTime = System.currentTimeMillis();
		setIsAccelerometerEnabled(true);
		setSensorEventListener(new SensorInfoEventListener() {
			public void onSensorChanged(float x, float y, float z) {}
			
			// Left and right tilt map to opposite rotations. For x=1.0, tuning gives 1.12, so the
			// beaker turns by -22.4 to the left or +22.4 to the right.
			public void onSensorLeft(float x) {
				if (isOnSensor()) {
					lastSensorTime = System.currentTimeMillis();
					final float tilt = tuningSensorValue(x);
					rotateBeaker(tilt * -20.0f);
				}
			}
			
			public void onSensorRight(float x) {
				if (isOnSensor()) {
					lastSensorTime = System.currentTimeMillis();
					final float tilt = tuningSensorValue(x);
					rotateBeaker(tilt * 20.0f);
				}
			}
			
			// Entering flat mode disables tilt once and restores the beaker's angle. Leaving it
			// re-enables tilt. Both are ignored while paused.
			public void onSensorFlat(boolean mode) {
				if (playMgr.isPause() == false) {
					if (mode ==  true) {
						if(isSensor) {
							isSensor = false;
							lastSensorTime = System.currentTimeMillis();
							getSelectMyBeaker().restoreAngle();
						}
					} else {
						isSensor = true;
					}
				}
			}
		});
	}
	
	private boolean isOnSensor() {
		// All four must hold: tilt enabled, no item used, the beaker allows rotation, and at least
		// 30 ms since the last accepted event.
		return (isSensor && isUseItem == false && getSelectMyBeaker().isRotateOn() && (System.currentTimeMillis() - lastSensorTime >= 30));
	}
	
	private void rotateBeaker(float angle) {
		Beaker beaker = getSelectMyBeaker();
		beaker.rotateBeaker(angle);
	}
	
	private float tuningSensorValue(float v) {
		final float kTuningValue = 0.12f;
		// Values above 0.12 are raised by 12% and capped at 5.5: 0.5 gives 0.56, and 5.0 gives
		// 5.6, which is capped to 5.5. Values of 0.12 or less, negatives included, pass unchanged.
		return Math.min(5.5f, (v > kTuningValue)? (v + (v * kTuningValue) ) : v);
	}
	
	/**
	 * A beaker not in beakerList is ignored. Before the switch, the previous selection's effect is
	 * stopped and its angle restored, if it is a player beaker.
	 */
	public void setSelectBeaker(Beaker beaker) {
		int idx = -1;
		for(int i = 0; i < beakerList.size(); i++) {
			Beaker b = beakerList.get(i);
			if(beaker == b) {
				idx = i;
				break;
			}
		}
		if(idx != -1) {
			final Beaker prevSelectBeaker = getSelectMyBeaker();
			if(prevSelectBeaker != null) {
				prevSelectBeaker.stopActionSelectEffect();
				prevSelectBeaker.restoreAngle();
			}
			selectBeakerIndex = idx;
		}
	}
	
	/**
	 * Returns null only when the selected beaker is not the player's and has clear terms. A
	 * non-player beaker without clear terms is still returned.
	 */
	public Beaker getSelectMyBeaker() {
		Beaker b = beakerList.get(selectBeakerIndex);
		if(!b.isMine() && b.getClearTerms() != null) {
			b = null;
		}
		return b;
	}
	
	/**
	 * The first selection only records the index. Later selections stop the previous bound's
	 * effect, even when it is the same bound.
	 */
	public void setSelectBound(Bound bound) {
		int idx = -1;
		for(int i = 0; i < boundList.size(); i++) {
			Bound b = boundList.get(i);
			if(bound == b) {
				idx = i;
				break;
			}
		}
		if(idx != -1) {
			if(selectBoundIndex == -1) {
				selectBoundIndex = idx;
			} else {
				final Bound preBound = getSelectBound();
				preBound.stopSelectEffect();
				selectBoundIndex = idx;
			}
		}
	}
	
	public Bound getSelectBound() {
		Bound bound = null;
		if(boundList.size() != 0 && selectBoundIndex != -1) {
			bound = boundList.get(selectBoundIndex);
		}
		return bound;
	}
	
	/**
	 * Completes at most once while isGameComplete is false. It completes when every target beaker
	 * is satisfied, or when no non-target beaker holds liquid, every liquid touches a beaker and
	 * the stage liquid count is nonzero.
	 */
	public void checkGameComplete() {
		if(isGameComplete == false) {
			if(isResultSuccessTakeBeakers()) {
				gameComplete();
			} else { 
				final int liquidCount = playMgr.getCurrStageInfo().getLiquidNumber();
				if(isEmptyOutTakeBeakers() && isContainsBeakerAllLiquids() && liquidCount != 0) {
					gameComplete();
				}
			}
		}
	}
	
	/**
	 * Without an item, it hides the buttons, stops tilt and locks every beaker before the effect.
	 * Both branches show the effect after one second.
	 */
	private void gameComplete() {
		isGameComplete = true;
		if(isUseItem == false) {
			GameScene.getInstance().setButtonVisible(false);
			isSensor = false;
			setIsAccelerometerEnabled(false);
			for(Beaker b : beakerList) {
				b.restoreAngle();
				b.removeTouchLayer();
			}
			schedule(SCHEDULE_ONCE_SHOW_GAME_COMPLETE_EFFECT, 1.0f);
		} else {
			schedule(SCHEDULE_ONCE_SHOW_GAME_COMPLETE_EFFECT, 1.0f);
		}
	}
	
	/**
	 * Unscheduling first makes the named selector fire only once. Each unsatisfied target plays
	 * its game-over action. Success schedules calculateResult after 3 s. Failure without an item
	 * either shows the explanation dialog, which calls showItemBalloonLayer by name, or opens the
	 * balloon layer directly.
	 */
	public void showGameCompleteEffect(float dt) {
		unschedule(SCHEDULE_ONCE_SHOW_GAME_COMPLETE_EFFECT);
		boolean isResultSuccess = true;
		for(Beaker b : takeBeakerList) {
			if(b.isResultGameClear() == false) {
				b.runActionGameOver();
				isResultSuccess = false;
			}
		}
		final GameStarTimer timer = (GameStarTimer)getChildByTag(TAG_STAR_TIMER);
		timer.setVisible(false);
		if(GamePlayManager.getInstance().getCurrStageInfo().isTutorialStage()) {
			if(GameScene.getInstance().getTutorialLayer() != null) {
				GameScene.getInstance().getTutorialLayer().removeSelf();
			}
		}
		if(isResultSuccess) {
			character.changeClearAnimation();
			schedule(SCHEDULE_ONCE_CALCULATE_RESULT, 3.0f);
		} else {
			character.changeFailAnimation();
			if(isUseItem == false) {
				final Activity a = CCDirector.sharedDirector().getActivity();
				if(SharedPreferencesWrapper.getInstance(a).getBoolean("isfirstgameOver")) {
					ItemDescDialog dialog = new ItemDescDialog(this, "showItemBalloonLayer");
					GameScene.getInstance().addChild(dialog, Integer.MAX_VALUE);
				} else {
					showItemBalloonLayer();
				}
			}
		}
	}
	
	public void showItemBalloonLayer() {
		GameScene.getInstance().getItemBallonLayer().show();
	}
	
	public void calculateResult(float dt) {
		unschedule(SCHEDULE_ONCE_CALCULATE_RESULT);
		// Elapsed whole seconds minus the 3 s result delay: 45000 ms gives 45 - 3 = 42.
		final long time = (System.currentTimeMillis() - gameStartTime) / 1000 - 3;
		final int star = calculateStar(time);
		final int score = calculateScore(star);
		if(star > 0) {
			updateGameResult(star, score);
		} else {
			updateGameResult(0, 0);
		}
	}
	
	/**
	 * Stops every selector in the subtree, which ends tick, before storing the result and hiding
	 * the liquid.
	 */
	public void updateGameResult(int star, int score) {
		unscheduleAllSelectors();
		playMgr.updateStageStar(playMgr.getCurrStageInfo().getStage(), star);
		playMgr.updateStageScore(playMgr.getCurrStageInfo().getStage(), score);
		getLiquidLayer().setVisible(false);
		runActionBeakerDisappear(star);
	}
	
	/**
	 * Moves the character under this layer, keeping its world position, at z beakerList.size() +
	 * 1000 so it draws above every beaker. With no stars it goes straight to the completion
	 * animation. Otherwise each target beaker and its circle are hidden, and a warp effect calls
	 * runActionGoo with that beaker.
	 */
	public void runActionBeakerDisappear(int star) {
		final CGPoint characterPos = character.getParent().convertToWorldSpace(character.getPosition());
		character.removeSelf();
		character.setPosition(characterPos);
		addChild(character, beakerList.size()+ TAG_BEAKER);
		if(star == 0) {
			character.runActionGameComplete(this, "showGameCompleteLayer");
		} else {
			GamePlayManager.getInstance().playEffect(DefinedSound.SOUND_EFFECT_BEAKER_TO_GOO);
			for(int i = 0; i < takeBeakerList.size(); i++) {
				final Beaker b = takeBeakerList.get(i);
				b.setVisible(false);
				final CCSprite circle = (CCSprite)getChildByTag(b.getTag() + TAG_BEAKER_CIRCLE);
				circle.setVisible(false);
				final BeakerWarp warp = new BeakerWarp(b.getFile());
				warp.setAnchorPoint(0.5f, 0.5f);
				warp.setPosition(b.getPosition());
				addChild(warp);
				warp.runAction(this, "runActionGoo", b);
			}
		}
	}
	
	/**
	 * A goo sprite jumps once, 10 units high, from the beaker to the character in 0.3 s. It then
	 * calls actionGooCallback and removes itself.
	 */
	public void runActionGoo(Object sender) {
		final Beaker b = (Beaker)sender;
		final CCSprite goo = new CCSprite("clear/warp/effect_goo.png");
		goo.setAnchorPoint(0.5f, 0.5f);
		goo.setPosition(b.getPosition());
		addChild(goo);
		final CCJumpTo jumpTo = CCJumpTo.action(0.3f, character.getPosition(), 10.0f, 1);
		final CCCallFunc callback = CCCallFunc.action(this, "actionGooCallback");
		final CCCallFunc removeGooEffect = CCCallFunc.action(goo, "removeSelf");
		final CCSequence seq = CCSequence.actions(jumpTo, callback, removeGooEffect);
		goo.runAction(seq);
	}
	
	/**
	 * Each call removes one entry, so the list only counts finished goo jumps. With two target
	 * beakers, the second call starts the completion animation.
	 */
	public void actionGooCallback() {
		takeBeakerList.remove(0);
		if(takeBeakerList.size() == 0) {
			character.runActionGameComplete(this, "showGameCompleteLayer");
		}
	}
	
	public void showGameCompleteLayer() {
		character.removeSelf();
		final StageInfo info = playMgr.getCurrStageInfo();
		GameScene.getInstance().getGameCompleteLayer().show(info.getStar(), info.getScore());
	}
	
	/**
	 * Returns true when liquidList is empty.
	 */
	private boolean isContainsBeakerAllLiquids() {
		boolean isContains = true;
		synchronized (liquidList) {
			for(Liquid liquid : liquidList) {
				if(liquid.getContactBeaker() == null) {
					isContains = false;
					break;
				}
			}
		}
		return isContains;
	}
	
	/**
	 * Returns true when takeBeakerList is empty.
	 */
	private boolean isResultSuccessTakeBeakers() {
		boolean isSucessResult = true;
		for(Beaker b : takeBeakerList) {
			if(!b.isResultGameClear()) {
				isSucessResult = false;
				break;
			}
		}
		return isSucessResult;
	}
	
	/**
	 * Only beakers without clear terms are checked; target beakers may hold liquid.
	 */
	private boolean isEmptyOutTakeBeakers() {
		boolean isEmptyOut = true;
		for(Beaker b : beakerList) {
			if(b.getClearTerms() == null && b.getContainsLiquids().size() != 0) {
				isEmptyOut = false;
				break;
			}
		}
		return isEmptyOut;
	}
	
	/**
	 * Returns 0 if any target beaker is unsatisfied. Otherwise it returns the star timer's current
	 * count.
	 */
	private int calculateStar(long time) {
		int star = 0;
		for(Beaker b : takeBeakerList) {
			if(!b.isResultGameClear()) {
				return star;
			}
		}
		final GameStarTimer timer = (GameStarTimer)getChildByTag(TAG_STAR_TIMER);
		star = timer.getStarCount();
		return star;
	}

	/**
	 * Starts at 3000, adds 1500 per star after the first, then 100 per liquid beyond the clear
	 * terms. For 3 stars, 10 terms and 12 liquids: 3000 + 3000 + 200 = 6200. Fewer liquids than
	 * terms lower the score.
	 */
	private int calculateScore(int star) {
		int score = 3000 + ((star - 1) * 1500);
		int clearCount = 0;
		int liquidCount = 0;
		for(Beaker b : takeBeakerList) {
			clearCount += b.getClearTermsCount();
			liquidCount += b.getContainsLiquids().size();
		}
		score += ((liquidCount - clearCount) * 100);
		return score;
	}
	
	/**
	 * Returns null when every target beaker is the player's.
	 */
	private Beaker getLastTakeBeaker() {
		Beaker lastBeaker = null;
		ArrayList<Beaker> beakerList = getInstance().getTakeBeakerList();
		for(Beaker b : beakerList) {
			if(!b.isMine()) {
				lastBeaker = b;
			}
		}
		return lastBeaker;
	}
	
	/**
	 * Also unschedules every descendant, deepest first, so child nodes stop along with the layer.
	 */
	public void unscheduleAllSelectors() {
		super.unscheduleAllSelectors();
		recursiveUnscheduleAllSelectors(this);
	}
	
	private void recursiveUnscheduleAllSelectors(CCNode parent) {
		if(parent.getChildren() != null) {
			for(CCNode n : parent.getChildren()) {
				recursiveUnscheduleAllSelectors(n);
				n.unscheduleAllSelectors();
			}
		}
	}
	
	/**
	 * Pauses the whole subtree and the tutorial. isSensor is not restored on resume;
	 * onSensorFlat(false) turns it back on.
	 */
	public void pauseSchedulerAndActions() {
		super.pauseSchedulerAndActions();
		recursivePauseNode(this);
		isSensor = false;
		if(GamePlayManager.getInstance().getCurrStageInfo().isTutorialStage()) {
			if(GameScene.getInstance().getTutorialLayer() != null) {
				GameScene.getInstance().getTutorialLayer().pauseSchedulerAndActions();
			}
		}
	}
	
	private void recursivePauseNode(CCNode parent) {
		if(parent.getChildren() != null) {
			for(CCNode n : parent.getChildren()) {
				recursivePauseNode(n);
				n.pauseSchedulerAndActions();
			}
		}
	}
	
	public void resumeSchedulerAndActions(long pauseDeltaTime) {
		// Moves the start time forward by the paused span, so a 5000 ms pause is not counted in
		// the result time.
		this.gameStartTime += pauseDeltaTime;
		super.resumeSchedulerAndActions();
		recursiveResumeNode(this);
		if(GamePlayManager.getInstance().getCurrStageInfo().isTutorialStage()) {
			GameScene.getInstance().getTutorialLayer().resumeSchedulerAndActions();
		}
	}
	
	private void recursiveResumeNode(CCNode parent) {
		if(parent.getChildren() != null) {
			for(CCNode n : parent.getChildren()) {
				recursiveResumeNode(n);
				n.resumeSchedulerAndActions();
			}
		}
	}
	
	public LiquidLayer getLiquidLayer() {
		return (LiquidLayer)getChildByTag(TAG_LAYER_LIQUID);
	}
	
	/**
	 * These getters return the layer's own lists, so callers change the live state.
	 */
	public ArrayList<Liquid> getLiquidList() {
		return liquidList;
	}

	public ArrayList<Beaker> getBeakerList() {
		return beakerList;
	}
	
	public ArrayList<MoveBar> getBarList() {
		return barList;
	}

	public boolean isUseItem() {
		return isUseItem;
	}

	public void setUseItem(boolean isUseItem) {
		this.isUseItem = isUseItem;
	}

	public ArrayList<Beaker> getTakeBeakerList() {
		return takeBeakerList;
	}
	
	public boolean isGameComplete() {
		return isGameComplete;
	}

	public ArrayList<Teleport> getTeleportList() {
		return teleportList;
	}

	public World getWorld() {
		return world;
	}

	public GamePlayCharacter getCharacter() {
		return character;
	}
	
	@Override
	public void draw(GL10 gl) {
		super.draw(gl);
	}
}
