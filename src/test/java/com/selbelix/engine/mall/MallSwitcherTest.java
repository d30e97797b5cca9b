/*
 * Drives the mall's app switcher through its views. openLink starts MallWelcomeController with a
 * selbelix-mall deep link, and MallEntryTest.openedApp turns it into the opened app's root. expand
 * taps the title bar and moves the main looper's clock on, then returns the MallOptionsMenu. icon
 * finds a row by its "item_N" tag. The first test is one chain of shared state: two apps opened,
 * then a switch, a re-check found in the server's request log, and a drag that deletes. The second
 * test fakes a long absence by writing the shared "last-opened-timestamp" preference between pause
 * and resume.
 */
package com.selbelix.engine.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.selbelix.engine.AppTest;
import com.selbelix.engine.ScreenTexts;
import com.selbelix.engine.ServedBundle;
import com.selbelix.engine.callbacks.StorageProvider.StorageScope;
import com.selbelix.engine.config2.ConfigurationManager;
import com.selbelix.engine.config2.PreferencesStorage;
import com.selbelix.engine.controllers.MallWelcomeController;
import com.selbelix.engine.helpers.MallOptionsMenu;
import com.selbelix.engine.helpers.TouchBlockingRelativeLayout;
import com.selbelix.engine.modules.root.SideMenuTabBarController;
import com.wix.touch.standalone.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import standin.StandInServer;

/**
 * The mall's app switcher behind the side-menu root: it lists the downloaded apps, switches to
 * another, re-checks the running one, deletes one, and opens itself after half an hour away.
 */
public class MallSwitcherTest extends AppTest {

	/**
	 * DEMO is opened after BAKERY in the first test, and the assertion there expects the demo
	 * store to be listed ahead of the bakery.
	 */
	static final String BAKERY = MallEntryTest.BAKERY, DEMO = "5f0c2e1a-7b3d-4c8e-9a21-3d4b5c6d7e8f";

	/** Opens the app that a link names, through the mall entry; returns its root. */
	static SideMenuTabBarController openLink(String id) throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("selbelix-mall://app/" + id));
		// Drains the application's started-activity queue, so that the next started activity comes
		// from this link rather than from an earlier opening.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			; // what was started before
		return MallEntryTest.openedApp(Robolectric.buildActivity(MallWelcomeController.class, link).setup().get());
	}

	/** The title bar opens the switcher behind the shrunk content. */
	static MallOptionsMenu expand(SideMenuTabBarController root) {
		root.findViewById(R.id.btnToolBarClickArea).performClick();
		// Moving the looper clock on a second lets work posted by the click run before the menu is
		// looked up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return (MallOptionsMenu) root.findViewById(R.id.backMenu);
	}

	static View icon(MallOptionsMenu menu, int position) {
		// Positions follow the listed order: after both links, 0 is Demo Store and 1 is Corner
		// Bakery.
		return MallOptionsMenu.findIconImage(menu.findViewById(R.id.iconScroller).findViewWithTag("item_" + position));
	}

	static boolean contentBlocked(SideMenuTabBarController root) {
		// Serves as the sign that the switcher is showing, since the content refuses touches only
		// while it is expanded.
		return ((TouchBlockingRelativeLayout) root.findViewById(R.id.contentContainer)).isTouchBlocked();
	}

	@Test
	public void theSwitcherListsSwitchesRechecksAndDeletesTheDownloadedApps() throws Exception {
		StandInServer server = server();
		assertNotNull(openLink(BAKERY));
		SideMenuTabBarController demo = openLink(DEMO);
		MallOptionsMenu menu = expand(demo);
		assertTrue(contentBlocked(demo));
		List<String> names = ScreenTexts.of(menu.findViewById(R.id.iconScroller));
		assertEquals(List.of("Demo Store", "Corner Bakery"), names);

		// switching to the bakery loads its configuration and relaunches the root on it
		icon(menu, 1).performClick();
		// peek leaves the intent queued, so ServedBundle.relaunched can still take it.
		assertTrue(waitFor(() -> shadowOf(demo).peekNextStartedActivity() != null));
		SideMenuTabBarController bakery = ServedBundle.relaunched(demo);
		assertEquals(BAKERY, ConfigurationManager.getInstance().getAppInstanceId());
		assertTrue(ScreenTexts.of(bakery.getWindow().getDecorView()).contains("About us"));

		// picking the running app checks its configuration again
		menu = expand(bakery);
		// Only requests made after this count are searched, so header fetches from the bakery's
		// earlier opening cannot satisfy the wait.
		int before = server.requests().size();
		icon(menu, 0).performClick();
		assertTrue(waitFor(() -> server.requests().subList(before, server.requests().size()).stream()
				.anyMatch(r -> r.startsWith("GET /configurations/header") && r.contains(BAKERY))));

		// dragging the demo store onto the remove box deletes it
		menu = expand(bakery);
		// The long click starts the drag, and the idle lets it begin before any touches arrive.
		icon(menu, 1).performLongClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View box = menu.findViewById(R.id.removeBox);
		int[] at = new int[2];
		box.getLocationInWindow(at);
		// Drops on the remove box's centre in window coordinates, e.g. a 200x100 box at (100, 800)
		// gives (200, 850).
		float x = at[0] + box.getWidth() / 2f, y = at[1] + box.getHeight() / 2f;
		// The arguments are downTime 0, eventTime, action, x, y and metaState 0. A MOVE over the
		// box followed by an UP there completes the drop.
		menu.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// The delete is awaited, because only the bakery's id may remain among the downloaded
		// apps.
		assertTrue(waitFor(() -> MallAppsTest.ids().equals(List.of(BAKERY))));
		assertEquals(List.of("Corner Bakery"), ScreenTexts.of(menu.findViewById(R.id.iconScroller)));
	}

	@Test
	public void theSwitcherOpensItselfWhenTheAppComesBackAfterHalfAnHour() throws Exception {
		SideMenuTabBarController bakery = openLink(BAKERY);
		assertFalse(contentBlocked(bakery));
		// paused 31 minutes ago
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(bakery);
		// 31 * 60 * 1000 = 1,860,000 ms back, one minute past the half hour. The value is stored
		// after onPause and before onResume, so the resume reads it.
		PreferencesStorage.getInstance().store(System.currentTimeMillis() - 31 * 60 * 1000, "last-opened-timestamp", Long.class, StorageScope.Shared);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(bakery);
		// Lets the work posted by the resume run before the content is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(contentBlocked(bakery));
	}
}
