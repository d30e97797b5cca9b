package com.selbelix.engine.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.selbelix.engine.AppLauncher;
import com.selbelix.engine.AppTest;
import com.selbelix.engine.ScreenTexts;
import com.selbelix.engine.ServedBundle;
import com.selbelix.engine.asset.AssetLoader;
import com.selbelix.engine.callbacks.StorageProvider.StorageScope;
import com.selbelix.engine.config2.ConfigurationManager;
import com.selbelix.engine.config2.PreferencesStorage;
import com.selbelix.engine.controllers.VisualizerMenuDialog;
import com.selbelix.engine.controllers.WixLoginController;
import com.selbelix.engine.helpers.TouchBlockingRelativeLayout;
import com.selbelix.engine.modules.root.SideMenuTabBarController;
import com.selbelix.engine.modules.root.TabBarController;
import com.wix.touch.standalone.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

/**
 * The preview's options on an opened app: the panel behind the side-menu root (refresh, switch
 * site, sign out), the tab roots' menu (refresh, clear cookies, sign out) and the banner of the
 * periodic re-check.
 */
public class PreviewOptionsTest extends AppTest {

	/** Signs in and opens the account's first app, the Demo Store; returns its root. */
	static SideMenuTabBarController openDemoStore() throws Exception {
		WixLoginController login = PreviewLoginTest.signIn("multi@example.com", "secret2");
		assertTrue(waitFor(() -> PreviewLoginTest.apps(login).getChildCount() == 3));
		while (shadowOf(login).getNextStartedActivity() != null)
			; // what was started before
		PreviewLoginTest.apps(login).getChildAt(0).performClick();
		assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
		return ServedBundle.relaunched(login);
	}

	/** Whether the activity started the login form (among what it started so far). */
	static boolean startedLogin(Activity from) {
		for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; )
			if (WixLoginController.class.getName().equals(next.getComponent().getClassName()))
				return true;
		return false;
	}

	/** Served configuration 2: the "Info" tab renamed "About". */
	static ServedBundle renamedInfo(ServedBundle served) throws Exception {
		return served.header("{\"configurationVersion\": 2}").replace("app_model.plist", "<string>Info</string>", "<string>About</string>");
	}

	@Test
	public void thePanelRefreshesTheAppSwitchesSiteAndSignsOut() throws Exception {
		try (ServedBundle served = new ServedBundle()) {
			SideMenuTabBarController root = openDemoStore();
			// the title bar shows the panel behind the content, which shrinks and takes no touches
			root.findViewById(R.id.btnToolBarClickArea).performClick();
			assertTrue(((TouchBlockingRelativeLayout) root.findViewById(R.id.contentContainer)).isTouchBlocked());

			renamedInfo(served);
			root.findViewById(R.id.btnRefresh).performClick();
			assertTrue(waitFor(() -> served.fetched().contains("app_model.plist")));
			assertTrue(waitFor(() -> shadowOf(root).peekNextStartedActivity() != null));
			SideMenuTabBarController refreshed = ServedBundle.relaunched(root);
			assertTrue(ScreenTexts.of(refreshed.getWindow().getDecorView()).contains("About"));

			// the account has several apps: switch site goes back to their list, the downloads dropped
			refreshed.findViewById(R.id.btnToolBarClickArea).performClick();
			refreshed.findViewById(R.id.btnOptions).performClick();
			assertEquals(View.VISIBLE, refreshed.findViewById(R.id.btnSites).getVisibility());
			refreshed.findViewById(R.id.btnSites).performClick();
			assertTrue(startedLogin(refreshed));
			assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "conf_bundles").exists());

			SideMenuTabBarController again = openDemoStore();
			again.findViewById(R.id.btnToolBarClickArea).performClick();
			again.findViewById(R.id.btnOptions).performClick();
			again.findViewById(R.id.btnLogout).performClick();
			assertTrue(startedLogin(again));
			assertNull(ConfigurationManager.getInstance().getAppInstanceId());
		}
	}

	@Test
	public void theTabRootsMenuRefreshesClearsCookiesAndSignsOut() throws Exception {
		try (ServedBundle served = new ServedBundle()) {
			openDemoStore();
			TabBarController tabs = Robolectric.buildActivity(TabBarController.class, AppLauncher.rootIntent(TabBarController.class)).setup().get();

			renamedInfo(served);
			choose(tabs, 0);
			assertTrue(waitFor(() -> served.fetched().contains("app_model.plist")));
			assertTrue(ConfigurationManager.getInstance().getAppModel().toString().contains("About"));

			assertTrue(AssetLoader.getInstance().hasSession());
			choose(tabs, 1);
			assertFalse(AssetLoader.getInstance().hasSession());

			choose(tabs, 2);
			assertTrue(startedLogin(tabs));
			assertNull(ConfigurationManager.getInstance().getAppInstanceId());
		}
	}

	/** Opens the menu from the root's Home and picks the entry at the position. */
	private static void choose(TabBarController tabs, int position) {
		tabs.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		VisualizerMenuDialog menu = (VisualizerMenuDialog) ShadowDialog.getLatestDialog();
		ListView entries = menu.findViewById(R.id.listView);
		entries.performItemClick(null, position, position);
	}

	private static Long lastHeaderVersion() {
		return (Long) PreferencesStorage.getInstance().load("LastHeaderVersion", Long.class, StorageScope.Private);
	}

	@Test
	public void theReCheckShowsTheBannerWhenTheServedConfigurationChangesAndItsTapRefreshes() throws Exception {
		try (ServedBundle served = new ServedBundle()) {
			SideMenuTabBarController root = openDemoStore();
			assertEquals(Long.valueOf(1), lastHeaderVersion());
			View banner = root.findViewById(R.id.notificationContainer);
			// the header alone is checked half a minute after the configuration loaded: the first
			// change after the app opened shows the banner
			renamedInfo(served);
			Thread.sleep(30000);
			assertTrue(waitFor(() -> banner.getVisibility() == View.VISIBLE));
			assertEquals(Long.valueOf(2), lastHeaderVersion());
			// only the header: the app model was fetched once, when the app opened
			assertEquals(1, Collections.frequency(served.fetched(), "app_model.plist"));

			// a tap on the banner opens the panel and refreshes the app
			root.findViewById(R.id.lblNotificationMessage).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertTrue(((TouchBlockingRelativeLayout) root.findViewById(R.id.contentContainer)).isTouchBlocked());
			assertTrue(waitFor(() -> Collections.frequency(served.fetched(), "app_model.plist") == 2));
		}
	}
}
