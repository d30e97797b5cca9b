/*
 * Simulates the device going offline and back online by setting the active network on the
 * connectivity manager shadow and sending the connectivity broadcast, then checks how the app
 * reacts. When offline at start, the catalog load fails with a notice, and reconnecting both
 * reloads the menu and triggers the configuration header request that was put off. When offline in
 * the login's app list, choosing an app shows the connectivity error and sends no request.
 */
package com.selbelix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selbelix.engine.controllers.WixLoginController;
import com.selbelix.engine.modules.root.SideMenuTabBarController;
import com.wix.touch.standalone.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

public class NetworkStateTest extends AppTest {

	/** The device's connection changes: Android says so with a broadcast. */
	static void connect(boolean connected) {
		Application app = RuntimeEnvironment.getApplication();
		// A null network info is what reports that there is no connection.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(connected
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
				: null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling the main looper delivers the broadcast to its receivers before the caller goes
		// on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void offlineTheLoadFailsWithANoticeAndReconnectingLoadsAgain() throws Exception {
		// With the server stopped and the network down, the launch fails, and the notice text
		// comes from the refused connection.
		server().stop();                          // no server can be reached
		connect(false);
		SideMenuTabBarController root = StartTest.launch().get();
		ListView menu = (ListView) root.findViewById(R.id.sideMenuList);
		String[] notice = new String[1];
		assertTrue(waitFor(() -> (notice[0] = Shop.dialog()) != null));
		assertEquals("Connection refused", notice[0]);
		// -1 means there is no Clothing row, so the category rows never loaded.
		assertEquals(-1, CatalogScreens.row(menu, "Clothing"));

		// A running server is obtained again before reconnecting, so the reload can reach it.
		StandInServer server = server();
		connect(true);
		assertTrue(waitFor(() -> CatalogScreens.row(menu, "Clothing") >= 0));
		// the configuration manager, told too, now makes the update check it had to put off
		assertTrue(waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith("GET /configurations/header?"))));
	}

	@Test
	public void offlineAnAppOfThePreviewListShowsTheConnectivityError() throws Exception {
		StandInServer server = server();
		WixLoginController login = Robolectric.buildActivity(WixLoginController.class).setup().get();
		login.findViewById(R.id.btnContinue).performClick();
		((EditText) login.findViewById(R.id.textfieldUsername)).setText("multi@example.com");
		((EditText) login.findViewById(R.id.textfieldPassword)).setText("secret2");
		login.findViewById(R.id.btnLogin).performClick();
		ListView apps = (ListView) login.findViewById(R.id.listApps);
		// More than one child means the account's app list has rows to choose from; the second row
		// is clicked below.
		assertTrue(waitFor(() -> apps.getChildCount() > 1));

		connect(false);
		// The request count is taken after the list has loaded, so any later request would come
		// from the click.
		int seen = server.requests().size();
		apps.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(login.getString(R.string.network_connectivity_error),
				((TextView) login.findViewById(R.id.lblErrorMessage)).getText().toString());
		// An unchanged count shows that the app checked connectivity before contacting the server.
		assertEquals(seen, server.requests().size());
	}
}
