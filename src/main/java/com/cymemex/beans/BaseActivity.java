/*
 * Binds the one shared cocos2d director to a GL view that this activity owns, and keeps the
 * director in step with the Android lifecycle. A subclass must call super.onCreate before it
 * builds scenes, because the director has no view until attachInView. sharedDirector is a single
 * instance, so pausing, resuming or ending here acts on whatever scene it is running.
 */
package com.cymemex.beans;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.cymemex.beans.config.GameConfig;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCGLSurfaceView;

/**
 * Sets up the engine for the game's activity: the engine view becomes the content and the
 * director is attached to it (800x480 landscape, 60 ticks a second, no FPS display) before the
 * subclass's onCreate goes on. Pause, resume and destroy are handed on to the director.
 */
public class BaseActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		CCGLSurfaceView view = new CCGLSurfaceView(this);
		setContentView(view);

		CCDirector director = CCDirector.sharedDirector();
		director.attachInView(view);
		director.setScreenSize(GameConfig.SUPPOSED_WIN_WIDTH, GameConfig.SUPPOSED_WIN_HEIGHT);
		director.setDeviceOrientation(CCDirector.kCCDeviceOrientationLandscapeLeft);
		// 1.0f / 60 is about 0.0167 s per frame; SVGObject.autoMove reads this interval back as
		// the length of its step.
		director.setAnimationInterval(1.0f / 60);
		director.setDisplayFPS(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		CCDirector.sharedDirector().pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CCDirector.sharedDirector().resume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CCDirector.sharedDirector().end();
	}

	public void exit() {
		CCDirector.sharedDirector().end();
		finish();
	}
}
