/*
 * Tests the app's start the way Android runs it. launch() builds the splash activity, runs the
 * main looper, takes the intent the splash started and builds the side-menu root from that intent.
 * Other test classes call it as their entry point. The tests check the bundled tabs and the exit
 * that needs two presses of back.
 */
package com.selbelix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.selbelix.engine.controllers.SplashScreenController;
import com.selbelix.engine.modules.root.SideMenuTabBarController;
import com.wix.touch.standalone.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class StartTest extends AppTest {

	/** Launches the app as Android does: the launcher, then the activity it starts. */
	static ActivityController<SideMenuTabBarController> launch() {
		ActivityController<SplashScreenController> splash = Robolectric.buildActivity(SplashScreenController.class).setup();
		// The splash starts the root from work posted to the main looper, so the intent exists
		// only after this idle.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		// If the splash started nothing, next is null and this line throws.
		assertEquals(SideMenuTabBarController.class.getName(), next.getComponent().getClassName());
		// The splash must finish so that back does not return to it.
		assertTrue(splash.get().isFinishing());
		ActivityController<SideMenuTabBarController> root = Robolectric.buildActivity(SideMenuTabBarController.class, next).setup();
		// Runs the root's posted startup work before any test reads the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return root;
	}

	@Test
	public void launchShowsTheBundledTabsAndSideMenu() {
		SideMenuTabBarController root = launch().get();
		List<String> texts = ScreenTexts.of(root.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("Shop"));
		assertTrue(texts.toString(), texts.contains("Info"));
		assertTrue(texts.toString(), texts.contains("Menu"));
		assertFalse(root.isFinishing());
	}

	@Test
	public void backOnceWarnsAndTwiceExits() {
		SideMenuTabBarController root = launch().get();
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// Only ACTION_UP is sent, which is enough for the controller. The first press shows a
		// toast and keeps the activity.
		root.dispatchKeyEvent(up);
		assertEquals(root.getString(R.string.back_again_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(root.isFinishing());
		// A second press with no time passed in between finishes the root.
		root.dispatchKeyEvent(up);
		assertTrue(root.isFinishing());

		// opened again in the same process: the root anew, with no complaint of a module already made
		List<String> texts = ScreenTexts.of(launch().get().getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("Shop"));
		// If a complaint had been raised on the second launch, an alert dialog would be recorded
		// here.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
