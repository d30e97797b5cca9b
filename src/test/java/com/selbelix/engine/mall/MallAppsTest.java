/*
 * Two tests of the mall's record of downloaded apps, kept by the MallManager singleton together
 * with each app's conf_bundles folder. The first stores an install referrer and lets the mall
 * entry open the named app. It then checks that the app is listed and that picking it in the
 * search downloads no configuration again. The second builds the list through fetchAppDetails and
 * saveAppMetadata, then checks the order after markOpened, a metadata refresh started by
 * notifyError, and deletion with the bundle folder. Helpers from MallEntryTest and MallSearchTest
 * do the entry, the search and the waiting.
 */
package com.selbelix.engine.mall;

import com.selbelix.engine.AppTest;
import com.selbelix.engine.ScreenTexts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selbelix.engine.config2.MallManager;
import com.selbelix.engine.controllers.MallWelcomeController;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import standin.StandInServer;

/**
 * Downloaded mall apps: the mall entry keeps each app it opened, and MallManager keeps their order,
 * metadata and bundles for the app switcher (MallSwitcherTest).
 */
public class MallAppsTest extends AppTest {

	/**
	 * BAKERY is taken from MallEntryTest so both classes name the same served app; BOOKS is a
	 * second app used for ordering and deletion.
	 */
	static final String BAKERY = MallEntryTest.BAKERY, BOOKS = "b47d0e3f-9a2c-4f1b-8e6d-5c3a2b1f0e9d";

	static List<String> ids() {
		// The ids keep the order getDownloadedApps gives, which the second test expects to put the
		// most recently opened app first.
		return MallManager.getInstance().getDownloadedApps().stream().map(MallManager.MallAppEntry::getAppId).collect(Collectors.toList());
	}

	static File file(String id, String name) {
		// The metadata files sit inside the app's bundle folder, under metadata.
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "conf_bundles/" + id + "/metadata/" + name);
	}

	@Test
	public void anOpenedAppIsKeptAsDownloadedAndTheSearchShowsItInstalled() throws Exception {
		StandInServer server = server();
		MallEntryTest.installReferrer("appInstanceId%3D" + BAKERY);
		// openedApp returns null if no app started within its waits, so the failure shows here
		// rather than in a later check.
		assertNotNull(MallEntryTest.openedApp(MallEntryTest.openMall()));
		assertEquals(List.of(BAKERY), ids());
		assertEquals("Corner Bakery", MallManager.getInstance().findApp(BAKERY).getName());

		MallWelcomeController mall = MallEntryTest.openMall();
		assertTrue(MallSearchTest.search(mall, "bread", 1));
		// An installed app's result carries the ' (Installed)' suffix after its name.
		assertEquals("Corner Bakery (Installed)", ScreenTexts.of(MallSearchTest.results(mall)).get(0));
		// picking it downloads nothing again
		int before = server.requests().size();
		MallSearchTest.results(mall).getChildAt(0).performClick();
		// Idling the main looper runs the click's posted work before the requests are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(server.requests().subList(before, server.requests().size()).stream().noneMatch(r -> r.contains("/configurations/")));
		assertNull(shadowOf(mall).getNextStartedActivity());
	}

	@Test
	public void downloadedAppsComeLastOpenedFirstRefreshTheirMetadataAndDeleteWithTheirBundle() throws Exception {
		MallManager mall = MallManager.getInstance();
		List<MallManager.AppDetails> details = new ArrayList<>();
		for (String id : new String[]{BOOKS, BAKERY}) {
			mall.fetchAppDetails(id, new MallManager.AppMetadataListener() {
				public void onDetails(MallManager.AppDetails d) { details.add(d); }
				public void onDetailsError(String error) { }
			});
			// The expected size grows by one each round: 1 after BOOKS, 2 after BAKERY.
			assertTrue(waitFor(() -> details.size() == (id.equals(BOOKS) ? 1 : 2)));
			mall.saveAppMetadata(null, null, details.get(details.size() - 1));
			// The short sleep gives BAKERY a later save than BOOKS, which puts it first in the
			// next check.
			Thread.sleep(5);
		}
		assertEquals(List.of(BAKERY, BOOKS), ids());
		// Marking BOOKS as opened moves it ahead of BAKERY.
		mall.markOpened(BOOKS);
		assertEquals(List.of(BOOKS, BAKERY), ids());

		// a refresh fetches the details again with the icon and screenshot, and tells the switcher
		assertFalse(file(BAKERY, "icon.png").exists());
		// The icon was checked as absent just before, so its appearing shows that this refresh
		// fetched it.
		mall.notifyError(BAKERY);
		assertTrue(MallSearchTest.waitWithClock(() -> file(BAKERY, "icon.png").exists() && file(BAKERY, "screenshot.png").exists()));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "com.selbelix.mallAppMetadataRefreshed".equals(i.getAction())));
		// After the refresh BAKERY leads again, ahead of the BOOKS opened before it.
		assertEquals(List.of(BAKERY, BOOKS), ids());

		mall.deleteApp(BOOKS);
		assertEquals(List.of(BAKERY), ids());
		// Deleting removes the app from the list and from hasApp, and removes its bundle folder
		// from disk.
		assertFalse(mall.hasApp(BOOKS));
		assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "conf_bundles/" + BOOKS).exists());
	}
}
