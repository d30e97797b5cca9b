/*
 * Tests the About button's list dialog. Row 0 opens the privacy page with an app-instance-id query
 * in a WebViewController, and row 1 opens the EULA URL that TopologyManager holds. pick() clicks
 * the button, settles, then clicks a row of the dialog's list and settles again.
 */
package com.selbelix.engine.content;

import static com.selbelix.engine.CatalogScreens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.ListView;

import com.selbelix.engine.AppTest;
import com.selbelix.engine.CatalogScreens;
import com.selbelix.engine.config2.TopologyManager;
import com.selbelix.engine.controllers.WebViewController;
import com.selbelix.engine.modules.root.SideMenuTabBarController;
import com.wix.touch.standalone.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AboutTest extends AppTest {

	/** Taps About and picks the row of the list dialog. */
	static void pick(SideMenuTabBarController root, int row) throws Exception {
		root.findViewById(R.id.btnAbout).performClick();
		CatalogScreens.settle();
		Dialog about = ShadowDialog.getLatestDialog();
		ListView list = (ListView) about.findViewById(R.id.list);
		// The row view is built from the adapter instead of being taken from the list's children,
		// and the row index also serves as the item id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		CatalogScreens.settle();
	}

	@Test
	public void aboutOpensThePrivacyPolicyAndTermsFromTopology() throws Exception {
		SideMenuTabBarController root = CatalogScreens.launch();
		// The second row needs the EULA URL from topology, so the test waits for it before any
		// tap.
		assertTrue(waitFor(() -> TopologyManager.getInstance().getEulaUrl() != null));

		pick(root, 0);
		assertTrue(top(root) instanceof WebViewController);
		String privacy = shadowOf((WebView) top(root).view).getLastLoadedUrl();
		assertEquals("http://127.0.0.1:8089/legal/privacy?app-instance-id=5f0c2e1a-7b3d-4c8e-9a21-3d4b5c6d7e8f", privacy);

		pick(root, 1);
		// The page loaded is exactly the URL topology holds, and that URL is a legal EULA path.
		assertEquals(TopologyManager.getInstance().getEulaUrl(), shadowOf((WebView) top(root).view).getLastLoadedUrl());
		assertTrue(TopologyManager.getInstance().getEulaUrl().contains("/legal/eula?"));
	}
}
