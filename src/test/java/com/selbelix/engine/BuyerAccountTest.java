/*
 * Exercises buyer log-in, registration and log-out through the Shop helpers, and reads the session
 * state straight from CartManager. logIn fills the user name and password fields and taps the Log
 * in button. The title-bar button reads Log in or Log out according to the session. The tests rely
 * on the server's accounts: anna with apple123 and ben with banana42. They also rely on the
 * session id being sent with later item-list requests.
 */
package com.selbelix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.selbelix.engine.cart.CartManager;
import com.selbelix.engine.modules.root.SideMenuTabBarController;

import org.junit.Test;

import standin.StandInServer;

public class BuyerAccountTest extends AppTest {

	private static void logIn(SideMenuTabBarController root, String user, String password) {
		Shop.type(root, "User name", user);
		Shop.password(root, password);
		Shop.find(root, Button.class, "Log in").performClick();   // the button, not the page's title
	}

	@Test
	public void logInFromTheTitleBarKeepsTheSessionAndLogsOut() throws Exception {
		StandInServer server = server();
		SideMenuTabBarController root = StartTest.launch().get();
		Shop.menu(root, "Create account");
		assertTrue(waitFor(() -> Shop.shows(root, "Create your account")));
		assertEquals("Log in", Shop.titleButton(root).getTitle());
		Shop.tapTitleButton(root);
		assertTrue(waitFor(() -> Shop.shows(root, "Log in to your account")));

		logIn(root, "anna", "pear");
		// A wrong password shows the server's error dialog and leaves no session id.
		assertTrue(waitFor(() -> "Wrong user name or password".equals(Shop.dialog())));
		assertNull(CartManager.getInstance().sessionId);

		logIn(root, "anna", "apple123");
		assertTrue(waitFor(() -> CartManager.getInstance().isLoggedIn() && Shop.shows(root, "Create your account")));
		assertEquals("Log out", Shop.titleButton(root).getTitle());
		String session = CartManager.getInstance().sessionId;
		Shop.menu(root, "T-Shirts");
		// Once logged in, opening a category must send the session id as X-SESSION with its
		// GetItemList request.
		assertTrue(waitFor(() -> server.requests().stream().anyMatch(r -> r.contains("GetItemList") && r.contains("X-SESSION=" + session))));

		Shop.menu(root, "Create account");
		// Tapping Log out clears the session id at once, with no wait before the check.
		Shop.tapTitleButton(root);
		assertNull(CartManager.getInstance().sessionId);
		assertEquals("Log in", Shop.titleButton(root).getTitle());
	}

	@Test
	public void registerLogsTheNewBuyerInAndATakenNameIsRefused() throws Exception {
		server();
		SideMenuTabBarController root = StartTest.launch().get();
		Shop.menu(root, "Create account");
		assertTrue(waitFor(() -> Shop.shows(root, "Create your account")));
		Shop.type(root, "User name", "anna");
		Shop.password(root, "secret1");
		Shop.type(root, "E-mail", "other@example.com");
		Shop.tap(root, "Register");
		// anna already exists, so registration is refused with a dialog.
		assertTrue(waitFor(() -> "This user name is already taken".equals(Shop.dialog())));

		// The nanoTime suffix gives a name not yet taken, since the server runs for the whole JVM
		// across tests.
		String name = "carla" + System.nanoTime();
		Shop.type(root, "User name", name);
		// Only the user name is retyped; the password and e-mail fields keep the earlier input.
		Shop.tap(root, "Register");
		assertTrue(waitFor(() -> CartManager.getInstance().isLoggedIn()));
		assertEquals("Log out", Shop.titleButton(root).getTitle());
	}

	@Test
	public void theAccountPageAsksForTheLoginFirst() throws Exception {
		server();
		SideMenuTabBarController root = StartTest.launch().get();
		Shop.menu(root, "My account");
		assertTrue(waitFor(() -> Shop.shows(root, "Log in to your account")));
		assertTrue(!Shop.shows(root, "You are logged in."));

		logIn(root, "ben", "banana42");
		assertTrue(waitFor(() -> Shop.shows(root, "You are logged in.")));

		// Logging out from the account page puts it back to the log-in form.
		Shop.tapTitleButton(root);
		assertTrue(waitFor(() -> Shop.shows(root, "Log in to your account") && !Shop.shows(root, "You are logged in.")));
	}
}
