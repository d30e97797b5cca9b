/*
 * Each test serves a bundle that differs from the installed one only in its app model, where Info
 * becomes About and the version rises to 2. It then launches the app and follows how the update
 * arrives under one update mode. Progress is read from three signals: the model file on disk, the
 * broadcasts the configuration manager sends, and whether a design dialog appears and the root is
 * relaunched. ServedBundle sits in try-with-resources so it is closed when each test ends.
 */
package com.selbelix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.selbelix.engine.callbacks.StorageProvider.StorageScope;
import com.selbelix.engine.config2.ConfigurationManager;
import com.selbelix.engine.config2.PreferencesStorage;
import com.selbelix.engine.modules.root.SideMenuTabBarController;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/** A newer configuration on the server reaches the bundle and the app, in each update mode. */
public class ConfigUpdateTest extends AppTest {

	/** The served bundle at version 2, with the "Info" tab and page renamed "About". */
	private static ServedBundle renamedInfo(String mode) throws Exception {
		// header raises the served version to 2, above the installed version 1, which is what
		// makes the app see an update; replace edits only app_model.plist.
		ServedBundle served = new ServedBundle();
		served.header("{\"configurationVersion\": 2}").replace("app_model.plist", "<string>Info</string>", "<string>About</string>");
		// With a null mode no update_modes.json is written, and the immediate test expects its
		// dialog and relaunch.
		if (mode != null)
			served.write("update_modes.json", "{\"app_model.plist\": \"" + mode + "\"}");
		return served;
	}

	/**
	 * Reads the model at the path the configuration manager currently reports under the app's
	 * files dir; any read failure, such as a missing file, counts as not updated.
	 */
	private static boolean bundleHasAbout() {
		File model = new File(RuntimeEnvironment.getApplication().getFilesDir(),
				ConfigurationManager.getInstance().getPath("app_model.plist"));
		try {
			return new String(Files.readAllBytes(model.toPath()), "UTF-8").contains("About");
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	public void immediateUpdateFetchesTheChangedFileAndRelaunchesTheRootOnIt() throws Exception {
		try (ServedBundle served = renamedInfo(null)) {
			SideMenuTabBarController root = StartTest.launch().get();
			// The design dialog is the sign that the immediate update has finished.
			assertTrue(waitFor(() -> ServedBundle.designDialog() != null));
			assertTrue(bundleHasAbout());
			// only the file whose hash changed is fetched
			assertEquals(Collections.singletonList("app_model.plist"), served.fetched());
			// A progress broadcast carrying 100 shows that the download reported completion.
			assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
					.anyMatch(i -> "com.selbelix.confUpdateProgress".equals(i.getAction()) && i.getIntExtra("Progress", 0) == 100));

			List<String> texts = ScreenTexts.of(ServedBundle.relaunched(root).getWindow().getDecorView());
			assertTrue(texts.toString(), texts.contains("About"));
			assertFalse(texts.toString(), texts.contains("Info"));
			// the relaunched root is built anew, with no complaint of a module already made
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
	}

	@Test
	public void deferredUpdateIsRememberedAndAppliedOnTheNextCheck() throws Exception {
		try (ServedBundle served = renamedInfo("Deferred")) {
			SideMenuTabBarController root = StartTest.launch().get();
			// In deferred mode the file is downloaded and a private flag is stored, while the
			// screen stays unchanged.
			assertTrue(waitFor(() -> deferredFlag() != null));
			assertTrue(bundleHasAbout());
			assertNull(ServedBundle.designDialog());
			assertNull(ServedBundle.relaunched(root));

			// the next update check applies it
			ConfigurationManager.getInstance().checkForUpdates();
			assertNotNull(ServedBundle.designDialog());
			List<String> texts = ScreenTexts.of(ServedBundle.relaunched(root).getWindow().getDecorView());
			assertTrue(texts.toString(), texts.contains("About"));
			// Applying the deferred update clears the stored flag.
			assertNull(deferredFlag());
		}
	}

	@Test
	public void silentUpdateIsLoadedWithoutDialogOrRelaunch() throws Exception {
		try (ServedBundle served = renamedInfo("Silent")) {
			SideMenuTabBarController root = StartTest.launch().get();
			// Silent mode shows no dialog, so the completion broadcast is the only signal to wait
			// for.
			assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
					.anyMatch(i -> "com.selbelix.confUpdateComplete".equals(i.getAction()))));
			assertTrue(bundleHasAbout());
			// The model in memory is already the new one, even though the screen was not rebuilt.
			assertTrue(ConfigurationManager.getInstance().getAppModel().toString().contains("About"));
			assertNull(ServedBundle.designDialog());
			assertNull(ServedBundle.relaunched(root));

			// the next start from the launcher, after an exit, shows it
			root.finish();
			List<String> texts = ScreenTexts.of(StartTest.launch().get().getWindow().getDecorView());
			assertTrue(texts.toString(), texts.contains("About"));
		}
	}

	/**
	 * Returns the stored flag, or null when none is stored; callers only test for null.
	 */
	private static Object deferredFlag() {
		return PreferencesStorage.getInstance().load("deferredUpdateRequired", Boolean.class, StorageScope.Private);
	}
}
