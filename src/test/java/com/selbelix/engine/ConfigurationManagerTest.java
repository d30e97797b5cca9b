/*
 * Loads the packaged configuration from disk, then rewrites its app model so the root module guid
 * differs and expects the same load to fail. This shows that the app model check runs when the
 * configuration is loaded from disk.
 */
package com.selbelix.engine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selbelix.engine.config2.ConfigurationManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public class ConfigurationManagerTest extends AppTest {

	@Test
	public void bundledConfigurationLoadsAndAnAppModelWithAnotherRootIsRejected() throws Exception {
		ConfigurationManager configuration = ConfigurationManager.getInstance();
		assertTrue(configuration.loadConfigFromDisk(false));

		// the same model with a tab-bar root in place of the side-menu root
		File model = new File(RuntimeEnvironment.getApplication().getFilesDir(), configuration.getPath("app_model.plist"));
		String text = new String(java.nio.file.Files.readAllBytes(model.toPath()), StandardCharsets.UTF_8);
		// replaceFirst treats the guid as a regex; it holds only letters and digits, so it matches
		// literally.
		String tabBarRoot = text.replaceFirst(ModuleManagerTest.SIDE_MENU_ROOT, "exW9xuDLBXuLjjru");
		// Overwriting the file in place means the next load reads the edited model from the same
		// path.
		try (FileOutputStream out = new FileOutputStream(model)) {
			out.write(tabBarRoot.getBytes(StandardCharsets.UTF_8));
		}
		assertFalse(configuration.loadConfigFromDisk(false));
	}
}
