/*
 * Checks that one tap on a category row sends one analytics hit to each of two endpoints the
 * server records: one hit is keyed by an event name and the other by an event id. Both counts are
 * taken before the tap. Waiting for larger counts and then reading at those indexes picks the
 * first hit that arrived after the tap, not one sent at launch.
 */
package com.selbelix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selbelix.engine.config2.ConfigurationManager;
import com.selbelix.engine.modules.root.SideMenuTabBarController;

import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import standin.StandInServer;

public class AnalyticsTest extends AppTest {

	/**
	 * Keeps the server's recorded hits whose value under key equals value. equals is called on
	 * value, so a hit that lacks the key gives null and is dropped.
	 */
	private static List<Map<String, String>> hits(StandInServer server, String key, String value) {
		return server.analyticsHits().stream().filter(h -> value.equals(h.get(key))).collect(Collectors.toList());
	}

	@Test
	public void aCategoryTapReachesBothProviders() throws Exception {
		StandInServer server = server();
		SideMenuTabBarController root = CatalogScreens.launch();
		int selbelix = hits(server, "event", "categorySelected").size();
		int other = hits(server, "evid", "506").size();
		BrowseCategoriesTest.tapRow(CatalogScreens.top(root), "Stationery");

		assertTrue(waitFor(() -> hits(server, "event", "categorySelected").size() > selbelix
				&& hits(server, "evid", "506").size() > other));
		String app = ConfigurationManager.getInstance().getAppInstanceId();
		// Index selbelix is the first hit after the tap. For example, with 2 categorySelected hits
		// at launch, get(2) is the tap's hit.
		Map<String, String> hit = hits(server, "event", "categorySelected").get(selbelix);
		assertEquals("/analytics/selbelix", hit.get("path"));
		assertEquals("id=c3&title=Stationery&", hit.get("params"));
		assertEquals(app + " release", hit.get("app"));
		// local time in seconds: within a day of the UTC seconds now
		assertTrue(hit.get("time"), Math.abs(Long.parseLong(hit.get("time")) - System.currentTimeMillis() / 1000) < 86400);
		// Same indexing for the evid-keyed hit. Its fields carry the category id and title as
		// separate keys rather than as one params string.
		hit = hits(server, "evid", "506").get(other);
		assertEquals("/analytics/events/app-builder-ugc", hit.get("path"));
		assertEquals("c3", hit.get("categoryId"));
		assertEquals("Stationery", hit.get("title"));
		assertEquals(app, hit.get("appId"));
		assertEquals("62", hit.get("src"));
	}
}
