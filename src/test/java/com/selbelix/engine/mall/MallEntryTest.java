package com.selbelix.engine.mall;

import com.selbelix.engine.AppTest;
import com.selbelix.engine.ScreenTexts;
import com.selbelix.engine.ServedBundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.selbelix.engine.callbacks.StorageProvider.StorageScope;
import com.selbelix.engine.config2.ConfigurationManager;
import com.selbelix.engine.config2.FingerprintManager;
import com.selbelix.engine.config2.PreferencesStorage;
import com.selbelix.engine.controllers.MallWelcomeController;
import com.selbelix.engine.general.ReferrerBroadcastReceiver;
import com.selbelix.engine.modules.root.SideMenuTabBarController;
import com.wix.touch.standalone.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import standin.StandInServer;

/** The mall entry: a stored install referrer, a deep link to an app, the wait for the referrer, or the search. */
public class MallEntryTest extends AppTest {

	static final String BAKERY = "8d2b7c4e-1f3a-4e6b-9c5d-2a7e8f9b0c1d";

	/** The store hands the install referrer to the manifest's receiver. */
	static void installReferrer(String referrer) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static MallWelcomeController openMall() {
		return Robolectric.buildActivity(MallWelcomeController.class).setup().get();
	}

	/** The mall entry as it opens once the referrer was handled: on the search. */
	static MallWelcomeController openSearch() {
		ReferrerBroadcastReceiver.markReferrerHandled(RuntimeEnvironment.getApplication());
		return openMall();
	}

	/** Waits (up to 20 s) for the app the mall started and builds its root; null if none started. */
	static SideMenuTabBarController openedApp(MallWelcomeController mall) throws InterruptedException {
		if (!waitFor(() -> shadowOf(mall).peekNextStartedActivity() != null) && !waitFor(() -> shadowOf(mall).peekNextStartedActivity() != null))
			return null;
		return ServedBundle.relaunched(mall);
	}

	static boolean searchShown(MallWelcomeController mall) {
		return mall.findViewById(R.id.editTextContainer).getLayoutParams().height > 0;
	}

	@Test
	public void aStoredReferrerOpensItsAppOnce() throws Exception {
		StandInServer server = server();
		installReferrer("appInstanceId%3D" + BAKERY + "%26referralInfo%3Dsummer%2520sale");
		MallWelcomeController mall = openMall();
		SideMenuTabBarController root = openedApp(mall);
		assertEquals(BAKERY, ConfigurationManager.getInstance().getAppInstanceId());
		assertTrue(ScreenTexts.of(root.getWindow().getDecorView()).containsAll(List.of("Welcome", "About us")));
		assertTrue(mall.isFinishing());
		// decoded once by the entry and once by the query parser
		assertTrue(server.analyticsHits().stream().anyMatch(h -> BAKERY.equals(h.get("targetAppId")) && "summer sale".equals(h.get("referralInfo"))));

		// the next start does not open the handled referrer again: it enters the search
		int before = server.requests().size();
		MallWelcomeController next = openMall();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(searchShown(next));
		assertNull(shadowOf(next).getNextStartedActivity());
		assertFalse(server.requests().subList(before, server.requests().size()).stream().anyMatch(r -> r.startsWith("GET /mall")));
	}

	@Test
	public void aDeepLinkOpensTheAppItNamesOnce() throws Exception {
		// the manifest hands the link to the mall entry
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("selbelix-mall://app/" + BAKERY));
		assertEquals(MallWelcomeController.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
		// an unknown app: after the load error the search works as after a start without a link
		MallWelcomeController unknown = Robolectric.buildActivity(MallWelcomeController.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("selbelix-mall://app/no-such-app"))).setup().get();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
		assertTrue(waitFor(() -> searchShown(unknown)));
		assertTrue(MallSearchTest.search(unknown, "bread", 1));

		SideMenuTabBarController bakery = openedApp(Robolectric.buildActivity(MallWelcomeController.class, link).setup().get());
		assertNotNull(bakery);
		assertEquals(BAKERY, ConfigurationManager.getInstance().getAppInstanceId());
		assertNull(PreferencesStorage.getInstance().load("deep_link_app_id", String.class, StorageScope.Shared));

		// a second link while the bakery runs: its root is told to close, and the linked app opens
		SideMenuTabBarController demo = MallSwitcherTest.openLink(MallSwitcherTest.DEMO);
		Intent exit = shadowOf(bakery).getNextStartedActivity();
		assertEquals(SideMenuTabBarController.class.getName(), exit.getComponent().getClassName());
		assertTrue(exit.getBooleanExtra("com.selbelix.engine.BaseRootActivity.exit", false));
		assertEquals(MallSwitcherTest.DEMO, ConfigurationManager.getInstance().getAppInstanceId());
		assertTrue(ScreenTexts.of(demo.getWindow().getDecorView()).contains("Clothing"));
	}

	@Test
	public void withoutAReferrerTheEntryWaitsAndAtTheEndOpensTheAppTheFingerprintPageNames() throws Exception {
		// the visitor came from the app's page in the mall directory, which the stand-in remembers
		read("http://127.0.0.1:8089/fingerprint/visit?app-instance-id=" + BAKERY + "&referral-info=mall");
		MallWelcomeController mall = openMall();
		assertEquals(View.VISIBLE, mall.findViewById(R.id.initializingContainer).getVisibility());
		assertFalse(searchShown(mall));

		// the hidden page's script sends it on to the marker address, which the WebView asks its client about
		shadowOf(Looper.getMainLooper()).idle();
		Field field = FingerprintManager.class.getDeclaredField("webView");
		field.setAccessible(true);
		WebView page = (WebView) field.get(FingerprintManager.getInstance());
		String html = read(shadowOf(page).getLastLoadedUrl());
		String target = html.substring(html.indexOf("href = \"") + 8, html.indexOf("\";"));
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, target));

		assertNotNull(openedApp(mall));
		assertEquals(BAKERY, ConfigurationManager.getInstance().getAppInstanceId());
	}

	@Test
	public void aReferrerArrivingWhileTheEntryWaitsOpensItsApp() throws Exception {
		MallWelcomeController mall = openMall();
		installReferrer("appInstanceId%3D" + BAKERY);
		assertNotNull(openedApp(mall));
		assertEquals(BAKERY, ConfigurationManager.getInstance().getAppInstanceId());
	}

	@Test
	public void aReferrerForAnUnknownAppShowsTheLoadError() throws Exception {
		installReferrer("appInstanceId%3Dno-such-app");
		MallWelcomeController mall = openMall();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
		assertTrue(ScreenTexts.of(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(mall.getString(R.string.mall_load_error)));
		assertNull(shadowOf(mall).getNextStartedActivity());
	}

	static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
