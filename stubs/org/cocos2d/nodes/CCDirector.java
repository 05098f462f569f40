// Stands in for cocos2d-android's org.cocos2d.nodes.CCDirector (engine not rebuilt; draws nothing).
// Design size 800x480 unless set. While a scene runs and the director is not paused, a tick re-posted on the
// main looper every animation interval runs the scheduler, then the actions, then a pending scene change.
package org.cocos2d.nodes;

import org.cocos2d.actions.CCActionManager;
import org.cocos2d.actions.CCScheduler;
import org.cocos2d.layers.CCScene;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class CCDirector {
	public static final int kCCDeviceOrientationLandscapeLeft = 1;

	private static CCDirector instance;

	private float winWidth = 800, winHeight = 480;

	private Activity activity;
	private View view;
	private CCScene runningScene, nextScene;
	private double animationInterval = 1.0 / 60;
	private boolean paused, ticking;
	private Handler handler;
	/**
	 * The engine runs a frame each time its GL view draws; here this main-looper tick only updates
	 * the scheduler, the actions and the scenes.
	 */
	private final Runnable tick = new Runnable() {
		public void run() {
			if (!ticking)
				return;
			handler.postDelayed(this, (long) (animationInterval * 1000));
			mainLoop((float) animationInterval);
		}
	};

	public static synchronized CCDirector sharedDirector() {
		if (instance == null)
			instance = new CCDirector();
		return instance;
	}

	/** Binds the view the game shows and the Activity that owns it. */
	public void attachInView(View v) {
		view = v;
		activity = (Activity) v.getContext();
	}

	public Activity getActivity() {
		return activity;
	}

	public CCGLSurfaceView getOpenGLView() {
		return (CCGLSurfaceView) view;
	}

	/** The design size winSize() reports. */
	public void setScreenSize(float w, float h) {
		winWidth = w;
		winHeight = h;
	}

	/**
	 * Ignored in this stub; the engine's orientation changes the window size and how convertToGL
	 * maps touches.
	 */
	public void setDeviceOrientation(int orientation) {
	}

	/**
	 * Ignored in this stub; the engine shows a frame-rate counter when this is true.
	 */
	public void setDisplayFPS(boolean b) {
	}

	public void setAnimationInterval(double interval) {
		animationInterval = interval;
	}

	public double getAnimationInterval() {
		return animationInterval;
	}

	public CGSize winSize() {
		return CGSize.make(winWidth, winHeight);
	}

	/** The view's size in pixels once laid out, else the design size. */
	public CGSize displaySize() {
		if (view == null || view.getWidth() == 0 || view.getHeight() == 0)
			return winSize();
		return CGSize.make(view.getWidth(), view.getHeight());
	}

	public float getContentScaleFactor() {
		return 1f;
	}

	/** View coordinates (origin top-left, pixels) to design coordinates (origin bottom-left). */
	public CGPoint convertToGL(CGPoint p) {
		CGSize d = displaySize();
		return CGPoint.ccp(p.x * winWidth / d.width, winHeight - p.y * winHeight / d.height);
	}

	public CCScene getRunningScene() {
		return runningScene;
	}

	/** Enters scene at once and starts the tick. */
	public void runWithScene(CCScene scene) {
		runningScene = scene;
		scene.onEnter();
		scene.onEnterTransitionDidFinish();
		stopTicking();
		startTicking();
	}

	/** The switch happens at the end of the next tick: onExit and cleanup of the old scene, then onEnter of the new one (see mainLoop for transitions). */
	public void replaceScene(CCScene scene) {
		if (runningScene == null)
			runWithScene(scene);
		else
			nextScene = scene;
	}

	/** One deterministic frame: scheduler, then actions (both skipped while paused), then a pending scene change. */
	public void mainLoop(float dt) {
		if (!paused) {
			CCScheduler.sharedScheduler().tick(dt);
			CCActionManager.sharedManager().update(dt);
		}
		if (nextScene != null) {
			CCScene old = runningScene;
			runningScene = nextScene;
			nextScene = null;
			// a transition enters the incoming scene when it starts and exits the outgoing one when it ends
			if (!(runningScene instanceof CCFadeTransition)) {
				old.onExit();
				old.cleanup();
			}
			if (!(old instanceof CCFadeTransition)) {
				runningScene.onEnter();
				runningScene.onEnterTransitionDidFinish();
			}
		}
	}

	private void startTicking() {
		if (ticking || paused)
			return;
		ticking = true;
		handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(tick, (long) (animationInterval * 1000));
	}

	private void stopTicking() {
		ticking = false;
		if (handler != null)
			handler.removeCallbacks(tick);
	}

	public void pause() {
		paused = true;
		stopTicking();
	}

	public void resume() {
		paused = false;
		if (runningScene != null)
			startTicking();
	}

	/** Exits the running scene, forgets every action and schedule and stops the tick. */
	public void end() {
		stopTicking();
		if (runningScene != null) {
			runningScene.onExit();
			runningScene.cleanup();
		}
		runningScene = null;
		nextScene = null;
		paused = false;
		CCScheduler.sharedScheduler().removeAll();
		CCActionManager.sharedManager().removeAll();
	}
}
