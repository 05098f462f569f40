/*
 * Each GameDriver is one launch. The constructor ends any earlier game, nulls static singletons by
 * reflection, sets how long each sound plays, and starts the launcher and then the EntryActivity
 * it asks for. The clock moves only inside waitFor, which steps the main looper frame by frame,
 * resending the held tilt before each frame and observing after it; tap, drag, back and answer all
 * end with a short wait so their effects run. With an output stream, observe prints each new
 * scene, toast, dialog and started intent, and play turns a text script into these calls.
 */
package com.cymemex.beans;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Toast;

import com.cymemex.beans.facebook.FacebookHandler;
import com.cymemex.beans.game.GamePlayLayer;
import com.cymemex.beans.game.GameScene;
import com.cymemex.beans.liquid.Liquid;
import com.welvatia.MainFirstActivity;

/**
 * Plays the device's part for the start and the tests: launches the game from its launcher activity
 * in a fresh process state, advances the clock, sends touches, tilts, Back and dialog answers, and
 * reports what the player sees.
 */
public class GameDriver {
	/**
	 * One frame at 60 frames per second; waitFor advances time in steps of this size.
	 */
	private static final float STEP = 1f / 60;
	/**
	 * Driver of the most recent launch, so the next launch can end that game's Activity first.
	 */
	private static GameDriver last;
	public final Activity launcher;
	public final ActivityController<EntryActivity> controller;
	public final EntryActivity activity;
	private final PrintStream out;
	/** Every sound player the game made. */
	public final List<MediaPlayer> sounds = new ArrayList<MediaPlayer>();
	/**
	 * Null until tilt is first called; after that it is re-sent with fresh noise on every frame.
	 */
	private float[] tilt;
	/**
	 * Seeded so that the noise, and with it each run, repeats exactly.
	 */
	private final Random noise = new Random(1);
	/**
	 * What observe has already reported, so that each scene change, toast and dialog prints once.
	 */
	private CCScene shownScene;
	private int shownToasts;
	private Dialog shownDialog;

	public GameDriver(PrintStream out) {
		this.out = out;
		// a launch in the same test comes after the player has left the game and its process ended
		if (last != null && !last.activity.isDestroyed() && last.activity.getApplication() == RuntimeEnvironment.getApplication())
			last.controller.pause().stop().destroy();
		last = this;
		// Runs before the launcher is built, so the new Activity creates its singletons afresh.
		resetProcessState();
		// friends is a collection rather than a self-typed singleton, so resetProcessState leaves
		// it alone and it is emptied here.
		FacebookHandler.friends.clear();
		// the device plays every sound the game opens: effects are short; music outlasts a run, since
		// Robolectric's player floods the looper each time a looping sound comes to its end
		final Context app = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			// These three raw resources each report a length of an hour (3600000 ms); every other
			// sound reports 500 ms.
			for (String music : new String[] { "snd1001", "snd1002", "snd1003" })
				if (source.equals(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
						+ app.getResources().getIdentifier(music, "raw", app.getPackageName()))))
					return new ShadowMediaPlayer.MediaInfo(3600000, 0);
			return new ShadowMediaPlayer.MediaInfo(500, 0);
		});
		// Records every player made from here on, including any the launcher makes.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
		launcher = Robolectric.buildActivity(MainFirstActivity.class).setup().get();
		// The launcher's own start request is reused, so EntryActivity starts with exactly the
		// Intent the launcher built.
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		report("intent", describe(intent));
		controller = Robolectric.buildActivity(EntryActivity.class, intent).setup();
		// setup ends at resume, and focus is given separately, as on a device; the music depends
		// on focus.
		controller.windowFocusChanged(true);
		activity = controller.get();
		// the device has an accelerometer
		shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		observe();
	}

	/** A new process starts with no singleton of the game or its stand-ins. */
	private static void resetProcessState() {
		File root;
		try {
			// Four parents up from com/cymemex/beans/EntryActivity.class is the classes root, and
			// that whole tree is scanned.
			root = new File(EntryActivity.class.getResource("EntryActivity.class").toURI()).getParentFile().getParentFile().getParentFile().getParentFile();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		List<String> names = new ArrayList<String>();
		collect(root, root, names);
		ClassLoader loader = GameDriver.class.getClassLoader();
		for (String name : names) {
			try {
				// Classes are loaded without initialising, so the scan runs no static
				// initialisers.
				for (Field f : Class.forName(name, false, loader).getDeclaredFields()) {
					int m = f.getModifiers();
					// Only mutable static fields that hold an instance of their own class, or are
					// named batchNode, are nulled; constants, primitives and other statics keep
					// their values.
					if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()
							&& (f.getType() == f.getDeclaringClass() || f.getName().equals("batchNode"))) {
						f.setAccessible(true);
						f.set(null, null);
					}
				}
			} catch (Throwable e) {
				// a class that cannot be loaded here holds no state
			}
		}
	}

	private static void collect(File root, File dir, List<String> names) {
		File[] files = dir.listFiles();
		if (files == null) return;
		for (File f : files) {
			if (f.isDirectory()) collect(root, f, names);
			else if (f.getName().endsWith(".class") && !f.getName().contains("$")) {
				String path = root.toURI().relativize(f.toURI()).getPath();
				// For example, com/cymemex/beans/EntryActivity.class becomes
				// com.cymemex.beans.EntryActivity; 6 is the length of ".class".
				names.add(path.substring(0, path.length() - 6).replace('/', '.'));
			}
		}
	}

	public static GameDriver start() {
		// With no output stream, observe and report print nothing.
		return new GameDriver(null);
	}

	public GameDriver waitFor(float seconds) {
		// Each frame idles (long) 16.67 = 16 ms of looper time, so waitFor(1) runs about 60 frames
		// and moves the clock about 0.96 s; any positive wait runs at least one frame.
		for (float t = 0; t < seconds; t += STEP) {
			if (tilt != null) sendTilt();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (STEP * 1000)));
			observe();
		}
		return this;
	}

	public GameDriver tap(float x, float y) {
		// Both events share the down time, so the view sees them as one gesture.
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x, y);
		waitFor(0.05f);
		touch(down, MotionEvent.ACTION_UP, x, y);
		return waitFor(0.05f);
	}

	public GameDriver drag(float x1, float y1, float x2, float y2) {
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x1, y1);
		// Sends ten MOVE events, one per frame, along a straight line; from (0, 0) to (100, 50),
		// the third lands at (30, 15).
		for (int i = 1; i <= 10; i++) {
			waitFor(STEP);
			touch(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
		}
		touch(down, MotionEvent.ACTION_UP, x2, y2);
		return waitFor(0.05f);
	}

	/** Design coordinates (origin bottom-left) to the view's pixels, as the finger touches them. */
	private void touch(long down, int action, float x, float y) {
		CGSize win = CCDirector.sharedDirector().winSize();
		CGSize view = CCDirector.sharedDirector().displaySize();
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
				x * view.width / win.width, (win.height - y) * view.height / win.height, 0);
		CCDirector.sharedDirector().getOpenGLView().dispatchTouchEvent(e);
		e.recycle();
	}

	/** The device stays tilted: the sensor keeps reporting these values until the next tilt. */
	public GameDriver tilt(float x, float y, float z) {
		tilt = new float[] { x, y, z };
		sendTilt();
		return this;
	}

	private void sendTilt() {
		SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accel = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// a real sensor never reports the same value twice: a little noise on each axis
		float[] values = new float[3];
		// Adds Gaussian noise with a standard deviation of 0.05 on each axis.
		for (int i = 0; i < 3; i++) values[i] = tilt[i] + (float) noise.nextGaussian() * 0.05f;
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel).setValues(values).build());
	}

	public GameDriver back() {
		// Called on the Activity directly rather than sent as a key event.
		activity.onBackPressed();
		return waitFor(0.05f);
	}

	public GameDriver answer(boolean yes) {
		// Only the newest AlertDialog is answered.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		// The looper is idled first, so the work the click posts runs before the frames of
		// waitFor.
		shadowOf(Looper.getMainLooper()).idle();
		return waitFor(0.05f);
	}

	public CCScene scene() {
		return CCDirector.sharedDirector().getRunningScene();
	}

	/** Every node under the running scene, depth first. */
	public List<CCNode> nodes() {
		List<CCNode> all = new ArrayList<CCNode>();
		if (scene() != null) walk(scene(), all);
		return all;
	}

	private static void walk(CCNode node, List<CCNode> all) {
		all.add(node);
		for (CCNode c : node.getChildren()) walk(c, all);
	}

	/** The first node of the running scene of that class, or null. */
	@SuppressWarnings("unchecked")
	public <T> T find(Class<T> type) {
		// The search follows the order of nodes(), so a parent matches before any of its children.
		for (CCNode n : nodes()) if (type.isInstance(n)) return (T) n;
		return null;
	}

	/** Where a node's centre is on the screen, in design coordinates. */
	public static CGPoint centreOf(CCNode node) {
		CGSize s = node.getContentSize();
		// Takes the centre of the content box in the node's own space and converts it to world
		// coordinates, so the position, scale and rotation of every parent apply.
		return node.convertToWorldSpace(CGPoint.ccp(s.width / 2, s.height / 2));
	}

	public GameDriver tap(CCNode node) {
		CGPoint p = centreOf(node);
		return tap(p.x, p.y);
	}

	private void observe() {
		if (out == null) return;
		if (scene() != shownScene) {
			shownScene = scene();
			printScene();
		}
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		// Toasts are counted by index, but the text printed is always that of the latest toast.
		for (; shownToasts < toasts.size(); shownToasts++) report("toast", ShadowToast.getTextOfLatestToast());
		Dialog dialog = ShadowAlertDialog.getLatestDialog();
		// A dialog is reported once, when it is first seen showing.
		if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
			shownDialog = dialog;
			if (dialog instanceof AlertDialog) {
				ShadowAlertDialog d = shadowOf((AlertDialog) dialog);
				report("dialog", d.getTitle() + ": " + d.getMessage());
			} else report("dialog", dialog.getClass().getSimpleName());
		}
		Intent intent;
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null) report("intent", describe(intent));
	}

	private void report(String what, String text) {
		if (out != null) out.println(what + ": " + text);
	}

	private static String describe(Intent i) {
		// Prints the action, then the target class and the data Uri when present; with neither,
		// only the action, which may be null, is printed.
		return i.getAction() + (i.getComponent() != null ? " " + i.getComponent().getClassName() : "")
				+ (i.getData() != null ? " " + i.getData() : "");
	}

	public void printScene() {
		out.println("scene: " + (scene() == null ? "none" : scene().getClass().getSimpleName()));
		if (scene() != null) print(scene(), "  ");
		if (scene() instanceof GameScene) {
			// the goo is drawn from sprite sheets outside the scene's tree
			StringBuilder s = new StringBuilder("  goo:");
			for (Liquid l : GamePlayLayer.getInstance().getLiquidList())
				s.append(String.format(" (%.0f, %.0f)", l.getPosition().x, l.getPosition().y));
			out.println(s);
		}
	}

	private void print(CCNode node, String indent) {
		for (CCNode c : node.getChildren()) {
			CGPoint p = c.getPosition();
			StringBuilder s = new StringBuilder(indent).append(c.getClass().getSimpleName());
			// Labels print their text and sprites their texture; positions are relative to the
			// parent and rounded to whole points.
			if (c instanceof CCLabel) s.append(" \"").append(((CCLabel) c).getString()).append('"');
			else if (c instanceof CCSprite && ((CCSprite) c).getTexture() != null) s.append(" [").append(((CCSprite) c).getTexture()).append(']');
			s.append(String.format(" at (%.0f, %.0f)", p.x, p.y));
			if (c.getRotation() != 0) s.append(String.format(" turned %.0f", c.getRotation()));
			if (!c.getVisible()) s.append(" hidden");
			out.println(s);
			print(c, indent + "  ");
		}
	}

	/** Plays a script such as "wait 4; tap 400 240; tilt 5 0 8; wait 2; back; answer yes". */
	public void play(String script) {
		// Steps may be separated by semicolons or newlines; a blank step splits into one empty
		// word and is skipped.
		for (String step : script.split("[;\n]")) {
			String[] w = step.trim().split("\\s+");
			if (w[0].isEmpty()) continue;
			out.println("> " + step.trim());
			switch (w[0]) {
			case "wait": waitFor(f(w[1])); break;
			case "tap": tap(f(w[1]), f(w[2])); break;
			case "drag": drag(f(w[1]), f(w[2]), f(w[3]), f(w[4])); break;
			case "tilt": tilt(f(w[1]), f(w[2]), f(w[3])); break;
			case "back": back(); break;
			// Any answer other than yes counts as no.
			case "answer": answer(w[1].equals("yes")); break;
			// An unknown word stops the script, after the steps before it have already run.
			default: throw new IllegalArgumentException("unknown step: " + step);
			}
		}
	}

	private static float f(String s) {
		return Float.parseFloat(s);
	}
}
