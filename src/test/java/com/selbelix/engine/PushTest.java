/*
 * Covers push messaging against the server. After start, the app stores a registration token and
 * an installation id in shared preferences, registers both with the server, reports them in an
 * analytics hit, and later sends a list of topics. deliver imitates the messaging service: it
 * broadcasts a RECEIVE intent, and the app's receiver starts GcmIntentService, which the test then
 * runs by hand. If the root is not running, the message becomes a notification whose tap goes
 * through the splash screen to the root, which shows the text as a dialog. If the root is running,
 * it shows the text at once.
 */
package com.selbelix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.selbelix.engine.callbacks.StorageProvider.StorageScope;
import com.selbelix.engine.config2.PreferencesStorage;
import com.selbelix.engine.controllers.SplashScreenController;
import com.selbelix.engine.helpers.GcmIntentService;
import com.selbelix.engine.helpers.PushRegistrationHelper;
import com.selbelix.engine.modules.root.SideMenuTabBarController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

public class PushTest extends AppTest {

	/**
	 * Reads a string the app stored in the shared storage scope.
	 */
	private static String stored(String key) {
		return (String) PreferencesStorage.getInstance().load(key, String.class, StorageScope.Shared);
	}

	/** The messaging service delivers a message to the app's receiver, which hands it to the intent service. */
	private static void deliver(String alert, String title) {
		Application app = RuntimeEnvironment.getApplication();
		// An ordered broadcast carrying the app's package as its category; the alert and appTitle
		// extras hold the message and its title.
		app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("alert", alert).putExtra("appTitle", title), null);
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric records started services instead of running them. The test checks that the
		// target is GcmIntentService, then creates it and handles the same intent.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
	}

	@Test
	public void theTokenAndTopicsReachTheNotificationsService() throws Exception {
		StandInServer server = server();
		// Registration runs asynchronously after start, so the test waits for the installation id
		// to be stored.
		assertTrue(waitFor(() -> stored("MnsInstallationId") != null));
		String installation = stored("MnsInstallationId");
		Map<String, Object> registration = server.registrations().get(installation);
		assertEquals(stored("GcmRegistrationId"), registration.get("registrationId"));
		assertEquals("android", registration.get("deviceType"));
		String token = stored("GcmRegistrationId");
		// The analytics hit must carry both ids in exactly this order, each followed by &.
		assertTrue(waitFor(() -> server.analyticsHits().stream().anyMatch(h -> h.get("path").equals("/analytics/selbelix")
				&& ("mnsInstallationId=" + installation + "&token=" + token + "&").equals(h.get("params")))));

		List<String> topics = Arrays.asList("5f0c2e1a-7b3d-4c8e-9a21-3d4b5c6d7e8f", "another-app");
		PushRegistrationHelper.getInstance().onKeysLoaded(topics);
		// The server must receive the topics in the same order they were passed.
		assertTrue(waitFor(() -> topics.equals(server.registrations().get(installation).get("topics"))));
	}

	@Test
	public void aMessageIsANotificationWhoseTapOpensTheAppShowingIt() throws Exception {
		server();
		NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		deliver("Summer sale starts today", "Demo Store");
		List<Notification> shown = shadowOf(notifications).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Demo Store", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Summer sale starts today", shown.get(0).extras.getString(Notification.EXTRA_TEXT));

		// getSavedIntent returns the intent wrapped in the notification's pending intent, which
		// opens the splash screen.
		Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		SplashScreenController splash = Robolectric.buildActivity(SplashScreenController.class, tap).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The splash screen forwards to the root through the next started activity. Building the
		// root with that intent shows the message and clears the notification.
		Intent next = shadowOf(splash).getNextStartedActivity();
		Robolectric.buildActivity(SideMenuTabBarController.class, next).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Summer sale starts today", Shop.dialog());
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

		// The second message has no title. Because the root is already running, no notification is
		// posted.
		deliver("Only two days left", null);                     // the app runs: the root shows it at once
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Only two days left", Shop.dialog());
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}
}
