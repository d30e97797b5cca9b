/*
 * Runs HeaderUpdateTask against the served header and reads the outcome in two places: the private
 * LastHeaderVersion preference and the count of required_update_detected broadcasts. A header
 * without a version must clear pendingUpdate so that the next check can start.
 */
package com.selbelix.engine.config2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.selbelix.engine.AppTest;
import com.selbelix.engine.ServedBundle;
import com.selbelix.engine.callbacks.StorageProvider.StorageScope;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The header-only re-check (scheduled in visualizer mode only): a newer server version is first
 * only noted, a still newer one is announced with required_update_detected; nothing is fetched.
 */
public class HeaderCheckTest extends AppTest {

	@Test
	public void aNewerServerVersionIsNotedThenAnnounced() throws Exception {
		try (ServedBundle served = new ServedBundle()) {
			ConfigurationManager configuration = ConfigurationManager.getInstance();

			served.header("{\"configurationVersion\": 2}");
			new HeaderUpdateTask(configuration).run();
			// Long.valueOf(2).equals matches only a stored Long 2; an Integer 2 would not match.
			assertTrue(waitFor(() -> Long.valueOf(2).equals(lastHeaderVersion())));
			assertEquals(0, announcements());

			served.header("{\"configurationVersion\": 3}");
			new HeaderUpdateTask(configuration).run();
			assertTrue(waitFor(() -> Long.valueOf(3).equals(lastHeaderVersion())));
			// The broadcast count covers both runs, so 1 means only the version 3 run announced.
			assertEquals(1, announcements());
			// fetched() counts only requests made since the ServedBundle was created, so an empty
			// list means no bundle file was fetched during either check.
			assertEquals(Collections.emptyList(), served.fetched());
		}
	}

	@Test
	public void aHeaderWithoutAVersionEndsTheCheckSoTheNextOneRuns() throws Exception {
		try (ServedBundle served = new ServedBundle()) {
			ConfigurationManager configuration = ConfigurationManager.getInstance();

			served.header("{\"allowIgnoreAppUpdate\": true}");
			new HeaderUpdateTask(configuration).run();
			// Waiting on pendingUpdate shows the check ended even though no version was stored.
			assertTrue(waitFor(() -> configuration.pendingUpdate == null));

			served.header("{\"configurationVersion\": 2}");
			new HeaderUpdateTask(configuration).run();
			assertTrue(waitFor(() -> Long.valueOf(2).equals(lastHeaderVersion())));
		}
	}

	private static Object lastHeaderVersion() {
		return PreferencesStorage.getInstance().load("LastHeaderVersion", Long.class, StorageScope.Private);
	}

	private static long announcements() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "required_update_detected".equals(i.getAction())).count();
	}
}
