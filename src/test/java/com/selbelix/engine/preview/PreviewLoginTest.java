/*
 * Drives the preview entry as a user would. signIn builds WixLoginController, leaves the welcome
 * panel through btnContinue, fills both fields and presses login. error reads the message label,
 * and apps returns the account's app list. The first test walks field checks, a server refusal, a
 * success and a restart that reuses the stored session. The second opens a listed app and checks
 * that its configuration was written to disk and the root was rebuilt on it.
 */
package com.selbelix.engine.preview;

import com.selbelix.engine.AppTest;
import com.selbelix.engine.ScreenTexts;
import com.selbelix.engine.ServedBundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selbelix.engine.asset.AssetLoader;
import com.selbelix.engine.config2.ConfigurationManager;
import com.selbelix.engine.controllers.WixLoginController;
import com.selbelix.engine.modules.root.SideMenuTabBarController;
import com.wix.touch.standalone.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.List;

import standin.StandInServer;

/** The preview entry: account login, the account's apps, and opening one of them. */
public class PreviewLoginTest extends AppTest {

	/**
	 * The second row of the account's list, index 1, opens this app.
	 */
	static final String BAKERY = "8d2b7c4e-1f3a-4e6b-9c5d-2a7e8f9b0c1d";

	/** Opens the entry, goes on from the welcome panel and signs in; returns the entry. */
	static WixLoginController signIn(String email, String password) {
		WixLoginController login = Robolectric.buildActivity(WixLoginController.class).setup().get();
		// The form is filled only after leaving the welcome panel.
		login.findViewById(R.id.btnContinue).performClick();
		((EditText) login.findViewById(R.id.textfieldUsername)).setText(email);
		((EditText) login.findViewById(R.id.textfieldPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		return login;
	}

	static String error(WixLoginController login) {
		return ((TextView) login.findViewById(R.id.lblErrorMessage)).getText().toString();
	}

	static ListView apps(WixLoginController login) {
		return (ListView) login.findViewById(R.id.listApps);
	}

	@Test
	public void loginRefusesEmptyFieldsShowsTheServicesErrorAndKeepsTheSession() throws Exception {
		StandInServer server = server();
		WixLoginController login = signIn("", "");
		// Empty email is reported first; with an email but no password the message changes to the
		// password one.
		assertEquals(login.getString(R.string.please_enter_email_message), error(login));
		((EditText) login.findViewById(R.id.textfieldUsername)).setText("multi@example.com");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals(login.getString(R.string.please_enter_password_message), error(login));
		// No login POST at all shows both refusals come from the entry itself. The request list is
		// the failure message.
		assertFalse(server.requests().toString(), server.requests().stream().anyMatch(r -> r.startsWith("POST /account/login")));

		((EditText) login.findViewById(R.id.textfieldPassword)).setText("wrong");
		login.findViewById(R.id.btnLogin).performClick();
		// Awaited because the refusal arrives from the server; its text carries "wrong-password".
		assertTrue(waitFor(() -> error(login).contains("wrong-password")));

		((EditText) login.findViewById(R.id.textfieldPassword)).setText("secret2");
		login.findViewById(R.id.btnLogin).performClick();
		// getCount counts adapter items, which exist before any row is laid out.
		assertTrue(waitFor(() -> apps(login).getCount() == 3));
		assertTrue(ScreenTexts.of(apps(login)).containsAll(List.of("Demo Store", "Corner Bakery", "Book Nook")));

		// the next start (cookies rebuilt from storage alone) skips the form and lists the apps
		AssetLoader.getInstance().configureCookies();
		assertTrue(AssetLoader.getInstance().hasSession());
		WixLoginController next = Robolectric.buildActivity(WixLoginController.class).setup().get();
		// An INVISIBLE welcome container means the new entry skipped the welcome panel.
		assertEquals(View.INVISIBLE, next.findViewById(R.id.welcomeMessageContainer).getVisibility());
		assertTrue(waitFor(() -> apps(next).getCount() == 3));
	}

	@Test
	public void pickingAnAppDownloadsItsConfigurationAndOpensTheAppOnIt() throws Exception {
		WixLoginController login = signIn("multi@example.com", "secret2");
		// getChildCount waits for laid-out rows, which getChildAt at the next line needs.
		assertTrue(waitFor(() -> apps(login).getChildCount() == 3));
		apps(login).getChildAt(1).performClick();
		// the preview applies a downloaded configuration at once, with no "design updated" dialog
		assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
		// A null design dialog means the configuration was applied without asking.
		assertNull(ServedBundle.designDialog());
		SideMenuTabBarController root = ServedBundle.relaunched(login);

		assertEquals(BAKERY, ConfigurationManager.getInstance().getAppInstanceId());
		// The downloaded bundle lands under files/conf_bundles/<id>/app_model.plist.
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "conf_bundles/" + BAKERY + "/app_model.plist").exists());
		List<String> texts = ScreenTexts.of(root.getWindow().getDecorView());
		// texts.toString() is the failure message, so a failing run prints every text on screen.
		assertTrue(texts.toString(), texts.containsAll(List.of("Welcome", "About us")));
		assertFalse(texts.toString(), texts.contains("Shop"));
		// finish is awaited because it can come after the relaunch.
		assertTrue(waitFor(login::isFinishing));
	}
}
