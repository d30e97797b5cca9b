/*
 * Serves a version 2 bundle whose app model names a different root module than the side-menu root.
 * After the validation-failed broadcast it checks that the configuration manager still uses the
 * served bundle directory, the old model and version 1, and that the running screen is left as it
 * was.
 */
package com.selbelix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.selbelix.engine.config2.ConfigurationManager;
import com.selbelix.engine.modules.root.SideMenuTabBarController;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ConfigValidationTest extends AppTest {

	@Test
	public void aConfigurationFailingValidationIsRolledBackAndTheAppKeepsTheOldOne() throws Exception {
		try (ServedBundle served = new ServedBundle()) {
			// version 2 with a tab-bar root, which the app model gate refuses
			served.header("{\"configurationVersion\": 2}").replace("app_model.plist", ModuleManagerTest.SIDE_MENU_ROOT, "exW9xuDLBXuLjjru");
			SideMenuTabBarController root = StartTest.launch().get();
			assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
					.anyMatch(i -> "com.selbelix.confUpdateValidationFailed".equals(i.getAction()))));

			ConfigurationManager configuration = ConfigurationManager.getInstance();
			// getPath(null) gives the bundle directory in use, which must still be the served
			// bundle's directory.
			assertEquals("conf_bundles/" + served.dir.getName(), configuration.getPath(null));
			assertTrue(configuration.getAppModel().toString().contains(ModuleManagerTest.SIDE_MENU_ROOT));
			assertEquals(1L, ((Number) configuration.getSettingsMap().get("configurationVersion")).longValue());
			assertNull(ServedBundle.designDialog());
			assertNull(ServedBundle.relaunched(root));
			// The old Info tab still shows, so none of the refused update reached the screen.
			assertTrue(ScreenTexts.of(root.getWindow().getDecorView()).contains("Info"));
		}
	}
}
