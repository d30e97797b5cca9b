/*
 * Tests two failed updates. In the first, the served header is not valid JSON. The update still
 * sends its completion broadcast, but no dialog shows, no root is relaunched, and both the screen
 * and the model keep the bundled Info entry. In the second, a receiver drops connectivity when the
 * update starts. The test then serves a valid header and a changed model, restores the network and
 * broadcasts CONNECTIVITY_ACTION. It expects the retry to show the design dialog and relaunch with
 * About.
 */
package com.selbelix.engine;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selbelix.engine.config2.ConfigurationManager;
import com.selbelix.engine.modules.root.SideMenuTabBarController;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A failed update leaves the app on the configuration it has; offline, it is retried later. */
public class UpdateFailureTest extends AppTest {

	/**
	 * Counts every broadcast with the action that Robolectric recorded so far in this test, so a
	 * count of 1 means exactly one update attempt ended.
	 */
	private static long broadcasts(String action) {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> action.equals(i.getAction())).count();
	}

	@Test
	public void aBadReplyEndsTheUpdateAndTheAppKeepsWorking() throws Exception {
		try (ServedBundle served = new ServedBundle()) {
			// The header text is not JSON, so the header reply fails to parse.
			served.header("configurationVersion 2");
			SideMenuTabBarController root = StartTest.launch().get();
			assertTrue(waitFor(() -> broadcasts("com.selbelix.confUpdateComplete") == 1));
			assertNull(ShadowDialog.getLatestDialog());
			// relaunched lets the looper run for two seconds and finds no new root started from
			// this activity.
			assertNull(ServedBundle.relaunched(root));
			assertTrue(ScreenTexts.of(root.getWindow().getDecorView()).contains("Info"));
			// The in-memory model still holds the bundled entry, so the failed update replaced
			// nothing.
			assertTrue(ConfigurationManager.getInstance().getAppModel().toString().contains("Info"));
		}
	}

	@Test
	public void anUpdateFailingOfflineIsRetriedWhenTheConnectionReturns() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be put back later.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// the connection drops while the header is on its way, and the server answers badly
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Clearing the active network when the start broadcast fires makes the attempt run
				// while offline.
				shadowOf(connectivity).setActiveNetworkInfo(null);
			}
		}, new IntentFilter("com.selbelix.confUpdateStart"));
		try (ServedBundle served = new ServedBundle()) {
			served.header("configurationVersion 2");
			SideMenuTabBarController root = StartTest.launch().get();
			assertTrue(waitFor(() -> broadcasts("com.selbelix.confUpdateComplete") == 1));
			assertNull(ShadowDialog.getLatestDialog());

			// The header is now valid, and the Info title is renamed About, so a successful update
			// can be seen on screen.
			served.header("{\"configurationVersion\": 2}").replace("app_model.plist", "<string>Info</string>", "<string>About</string>");
			shadowOf(connectivity).setActiveNetworkInfo(online);
			// The connectivity broadcast is what starts the retry.
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			assertTrue(waitFor(() -> ServedBundle.designDialog() != null));
			assertTrue(ScreenTexts.of(ServedBundle.relaunched(root).getWindow().getDecorView()).contains("About"));
		}
	}
}
