package com.selbelix.engine;

import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.selbelix.engine.controllers.NavigationController;

/**
 * Base of the app's activities: the title bar background, page transitions that hold touches
 * back while they run, and the hooks the root activities override.
 */
public class BaseActivity extends AppCompatActivity {

	private int runningTransitions;

	/** A page transition starts: touches are held back until it ends. */
	public void onTransitionStart() {
		runningTransitions++;
	}

	public void onTransitionEnd() {
		if (runningTransitions > 0)
			runningTransitions--;
	}

	/** Length of this activity's screen transitions, in milliseconds. */
	public long getTransitionDuration() {
		return 300;
	}

	public boolean isInteractionEnabled() {
		return runningTransitions == 0;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return isInteractionEnabled() ? super.dispatchTouchEvent(ev) : true;
	}

	/** The page or page stack shown in front; a root overrides it. */
	public Object getActiveController() {
		return getActiveModule();
	}

	public Object getActiveModule() {
		return null;
	}

	public NavigationController getActiveNavigationController() {
		Object active = getActiveController();
		return active instanceof NavigationController ? (NavigationController) active : null;
	}

	public Fragment getActiveFragment() {
		Object active = getActiveModule();
		return active instanceof Fragment ? (Fragment) active : null;
	}

	/** Brings the given tab (or page stack) to the front. */
	public void switchToTab(Object tab, boolean animated) {
		activateModule(tab, animated);
	}

	public void activateModule(Object module, boolean animated) {
	}

	/** Time of the last user action a root keeps track of; 0 when none. */
	public long getLastTimestamp() {
		return 0;
	}

	/** True when back should skip the in-app page stack. */
	public boolean usesDefaultBackBehavior() {
		return false;
	}

	public boolean shouldBypassBackHandling() {
		return usesDefaultBackBehavior();
	}

	/** Called once the module data of this activity is attached. */
	public void onModuleLoaded() {
	}

	/** Sets the title bar's background; a pattern image is tiled across the bar. */
	public void setActionBarBackground(Drawable background, boolean pattern) {
		if (pattern && background instanceof BitmapDrawable)
			((BitmapDrawable) background).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		ActionBar bar = getSupportActionBar();
		if (bar != null)
			bar.setBackgroundDrawable(background);
	}

	public void applyTitlebarBackground(Drawable background, Boolean pattern) {
		setActionBarBackground(background, pattern != null && pattern);
	}

	/** Full screen with no title bar; call before setContentView. */
	public void prepareWindow() {
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
