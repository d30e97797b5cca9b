package com.selbelix.engine.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selbelix.engine.AppTest;
import com.selbelix.engine.CatalogScreens;
import com.selbelix.engine.asset.AssetLoader;
import com.selbelix.engine.asset.DataCallback;
import com.selbelix.engine.config.UrlRewriter;
import com.selbelix.engine.general.AppDelegate;
import com.selbelix.engine.general.AssetUrlResolver;

import org.junit.Test;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class ContentUrlsTest extends AppTest {

	/**
	 * The app instance id the launched app runs as; it appears both in the rewritten query and in
	 * the bundle folder path.
	 */
	static final String ID = "5f0c2e1a-7b3d-4c8e-9a21-3d4b5c6d7e8f";

	@Test
	public void topologyUrlsNameTheServiceEndpointAndLoadFromIt() throws Exception {
		CatalogScreens.launch();
		// The service name is replaced by the service's address and the path is kept, so
		// configurations plus app_model.plist becomes the host's /configurations/app_model.plist
		// followed by the id and version query.
		String url = UrlRewriter.rewriteTopologyUrl("topology://configurations/app_model.plist");
		assertEquals("http://127.0.0.1:8089/configurations/app_model.plist?app-instance-id=" + ID + "&version=1.0.0", url);
		assertNull(UrlRewriter.rewriteTopologyUrl("http://127.0.0.1:8089/content/resources.plist"));
		assertNull(UrlRewriter.rewriteTopologyUrl("topology://noSuchService/a.plist"));

		// a plist named by a topology url loads from the service
		List<Object> got = new java.util.ArrayList<>();
		// The callback stores either the data or the error in got, so the wait below ends on
		// failure as well as success.
		AssetLoader.getInstance().loadPlist("topology://configurations/app_model.plist", new DataCallback() {
			public void onSuccess(HashMap<String, Object> data, Object tag) { got.add(data); }
			public void onFailure2(Throwable t, Object tag) { got.add(t); }
		}, null);
		assertTrue(waitFor(() -> !got.isEmpty()));
		assertTrue(String.valueOf(got.get(0)), ((HashMap<?, ?>) got.get(0)).get("modules") instanceof List);
	}

	@Test
	public void confUrlsResolveToTheBundleFilesAndOthersStayAsGiven() throws Exception {
		CatalogScreens.launch();
		File common = new File(AppDelegate.getInstance().getFilesDir(), "conf_bundles/" + ID + "/common_conf.json");
		assertTrue(common.exists());
		// resolveAssetUrl gives a file: URL only when the named file exists in the bundle; a
		// missing file or a non-conf URL gives null.
		assertEquals("file:" + common.getAbsolutePath(), AssetUrlResolver.resolveAssetUrl("conf://common_conf.json"));
		assertNull(AssetUrlResolver.resolveAssetUrl("conf://no_such_file.png"));
		assertNull(AssetUrlResolver.resolveAssetUrl("http://127.0.0.1:8089/content/welcome.html"));
		// Unlike resolveAssetUrl, rewriteUrl returns the given URL unchanged when nothing
		// resolves.
		assertEquals("http://127.0.0.1:8089/content/welcome.html", new AssetUrlResolver().rewriteUrl("http://127.0.0.1:8089/content/welcome.html"));
		assertEquals("conf://no_such_file.png", new AssetUrlResolver().rewriteUrl("conf://no_such_file.png"));
	}
}
