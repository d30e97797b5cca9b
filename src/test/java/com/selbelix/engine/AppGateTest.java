/*
 * Serves header JSON through ServedBundle to check the app's two start-up gates. One gate is a
 * disabled-app message that locks the app behind a dialog. The other is a required engine version
 * that raises an update dialog, forced or ignorable according to allowIgnoreAppUpdate. Each
 * scenario opens ServedBundle in try-with-resources, so it is closed when the scenario ends. The
 * private finders return Robolectric's latest dialog only while it is showing, so waitFor can poll
 * them until the app has posted its dialog.
 */
package com.selbelix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.selbelix.engine.config2.ConfigurationManager;
import com.selbelix.engine.controllers.ModalDialogController;
import com.selbelix.engine.modules.root.SideMenuTabBarController;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** The header's gates: the app disabled message and the required engine version. */
public class AppGateTest extends AppTest {

	/**
	 * The same text is served as the header's appDisabledMessage and expected as the lock dialog's
	 * only visible text.
	 */
	private static final String CLOSED = "The store is closed for maintenance";

	@Test
	public void appDisabledMessageLocksTheAppBehindADialogOnEveryResume() throws Exception {
		try (ServedBundle served = new ServedBundle()) {
			served.header("{\"configurationVersion\": 1, \"appDisabledMessage\": \"" + CLOSED + "\"}");
			ActivityController<SideMenuTabBarController> root = StartTest.launch();
			assertTrue(waitFor(() -> lockDialog() != null));
			Dialog lock = lockDialog();
			assertEquals(Collections.singletonList(CLOSED), ScreenTexts.of(lock.getWindow().getDecorView()));
			// Back is pressed on the dialog itself. It must stay showing, so back cannot dismiss
			// the lock.
			lock.onBackPressed();
			assertTrue(lock.isShowing());

			// After pause and resume a different showing dialog is expected, which shows the lock
			// is raised again on resume rather than left over.
			root.pause().resume();
			assertNotSame(lock, lockDialog());
			assertTrue(lockDialog().isShowing());
		}
	}

	@Test
	public void aRequiredEngineVersionAboveTheEnginesForcesTheUpdateDialog() throws Exception {
		try (ServedBundle served = new ServedBundle()) {
			// The header requires engine version 1.1 and forbids ignoring the update, so the
			// negative button is hidden (GONE) and back leaves the dialog up.
			served.header("{\"configurationVersion\": 1, \"requiredEngineVersion\": \"1.1\", \"allowIgnoreAppUpdate\": false,"
					+ " \"appUpdateUrl\": \"http://127.0.0.1:8089/app\"}");
			ActivityController<SideMenuTabBarController> root = StartTest.launch();
			assertTrue(waitFor(() -> updateDialog() != null));
			AlertDialog dialog = updateDialog();
			assertEquals("Update required", shadowOf(dialog).getTitle().toString());
			assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
			dialog.onBackPressed();
			assertTrue(dialog.isShowing());

			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idling the main looper lets the click's work run before the activity it started is
			// read back as an ACTION_VIEW intent to appUpdateUrl.
			shadowOf(Looper.getMainLooper()).idle();
			Intent store = shadowOf(root.get()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertEquals("http://127.0.0.1:8089/app", store.getDataString());

			// still in force when the app comes back
			root.pause().resume();
			shadowOf(Looper.getMainLooper()).idle();
			assertNotNull(updateDialog());
			assertNotSame(dialog, updateDialog());
		}
	}

	@Test
	public void anIgnorableUpdateCancelledIsHeldOffOnTheNextCheck() throws Exception {
		try (ServedBundle served = new ServedBundle()) {
			served.header("{\"configurationVersion\": 1, \"requiredEngineVersion\": \"1.1\", \"allowIgnoreAppUpdate\": true}");
			StartTest.launch();
			assertTrue(waitFor(() -> updateDialog() != null));
			AlertDialog dialog = updateDialog();
			assertEquals("Update available", shadowOf(dialog).getTitle().toString());
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();

			// A second check after the cancel. waitFor runs until two confUpdateComplete
			// broadcasts exist, the launch's check and this one. The latest alert dialog is then
			// still the cancelled one and not showing, so this check raised no new dialog.
			ConfigurationManager.getInstance().checkForUpdates();
			assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
					.filter(i -> "com.selbelix.confUpdateComplete".equals(i.getAction())).count() == 2));
			assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void versionsCompareNumberByNumber() {
		ConfigurationManager configuration = ConfigurationManager.getInstance();
		// compareValues compares dot-separated numbers, not text. 1.10 against 1.9 compares 10
		// with 9 and gives 1. As the first case shows, a missing trailing part counts as zero, so
		// 1.2 equals 1.2.0.
		assertEquals(0, configuration.compareValues("1.2", "1.2.0"));
		assertEquals(1, configuration.compareValues("1.10", "1.9"));
		assertEquals(-1, configuration.compareValues("1.0.0", "1.1"));
	}

	private static Dialog lockDialog() {
		// Null unless the newest dialog is a ModalDialogController of type AppLocked and is still
		// showing, so waitFor keeps polling until the lock is up.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof ModalDialogController && "AppLocked".equals(((ModalDialogController) dialog).type)
				&& dialog.isShowing() ? dialog : null;
	}

	private static AlertDialog updateDialog() {
		// Only a showing dialog counts, so a dismissed update dialog reads as none.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}
}
