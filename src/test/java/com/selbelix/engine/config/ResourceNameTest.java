/*
 * Gives ConfigurationUpdater a manifest with one resource whose name starts with "../" and whose
 * URL is a file in the cache folder. The listener records only the failure and ignores the other
 * callbacks. The test expects onUpdateFailed with an invalid-name message and no evil.txt in the
 * files folder.
 */
package com.selbelix.engine.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selbelix.engine.AppTest;
import com.selbelix.engine.asset.AssetLoader;
import com.selbelix.engine.callbacks.StorageProvider;
import com.selbelix.engine.config2.AnalyticsDispatcher;
import com.selbelix.engine.config2.ConfigurationManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

public class ResourceNameTest extends AppTest {

	@Test
	public void aManifestResourceNamedOutOfTheTempFolderIsRefused() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File source = new File(app.getCacheDir(), "evil.txt");
		Files.write(source.toPath(), "x".getBytes());
		// A one-slot array lets the anonymous listener store the failure while the variable stays
		// final.
		final Throwable[] failure = new Throwable[1];
		ConfigurationManager configuration = ConfigurationManager.getInstance();
		ConfigurationUpdater updater = new ConfigurationUpdater(app, new ConfigurationListener() {
			public StorageProvider getPreferences() { return configuration.getPreferences(); }
			public void onUpdateFinished(ConfigurationUpdater u, ConfigurationUpdater.UpdateMode mode) { }
			public void onUpdateFailed(ConfigurationUpdater u, Throwable ex) { failure[0] = ex; }
			public void onAppDisabledCleared(ConfigurationUpdater u) { }
			public void onAppUpdateCleared(ConfigurationUpdater u) { }
		}, configuration.getBaseUrl(), configuration, AssetLoader.getInstance(), AnalyticsDispatcher.getInstance());

		// The header is set directly instead of being fetched from the server.
		updater.header = new JSONObject("{\"configurationVersion\": 2}");
		// The file: URL from toURI lets the updater read the source without the server.
		updater.processManifest(new JSONObject().put("resources", new JSONArray().put(new JSONObject()
				.put("name", "../evil.txt").put("hash", "1").put("updateMode", "Immediate")
				.put("urls", new JSONArray().put(source.toURI().toString())))));

		assertTrue(waitFor(() -> failure[0] != null));
		assertEquals("Invalid resource name: ../evil.txt", failure[0].getMessage());
		// The refused name must not leave a copy under the files folder.
		assertFalse(new File(app.getFilesDir(), "evil.txt").exists());
	}
}
