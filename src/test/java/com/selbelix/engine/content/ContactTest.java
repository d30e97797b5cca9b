package com.selbelix.engine.content;

import static com.selbelix.engine.CatalogScreens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.selbelix.engine.AppTest;
import com.selbelix.engine.CatalogScreens;
import com.selbelix.engine.controllers.ContactFormController;
import com.selbelix.engine.modules.root.SideMenuTabBarController;
import com.wix.touch.standalone.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import standin.StandInServer;

public class ContactTest extends AppTest {

	/** Fills the form and taps its send button. */
	static void send(ContactFormController form, String email, String message) throws Exception {
		((EditText) form.view.findViewById(R.id.tbEmail)).setText(email);
		((EditText) form.view.findViewById(R.id.tbContent)).setText(message);
		form.onMenuItemClick(null);
		// settle runs after the click so the send's queued work is done before callers check the
		// server or dialogs.
		CatalogScreens.settle();
	}

	@Test
	public void contactFormMessageReachesTheServerAndAnEmptyOneIsRefused() throws Exception {
		StandInServer server = server();
		// The server may already hold messages, so later checks index from this count rather than
		// from zero; with 2 earlier messages the new one is read at index 2.
		int before = server.contactMessages().size();
		SideMenuTabBarController root = CatalogScreens.launch();
		CatalogScreens.tapMenu(root, "Contact");
		assertEquals("Contact", ((TextView) root.findViewById(R.id.toolbarTitle)).getText().toString());
		// button searches the view tree for a Button with exactly this text and returns null if
		// none matches, so a renamed label fails here with a NullPointerException.
		StaticBlocksTest.button(top(root).view, "Write to us").performClick();
		CatalogScreens.settle();
		// The cast relies on settle having left the form on top after the click.
		ContactFormController form = (ContactFormController) top(root);
		assertEquals("From:", ((TextView) form.view.findViewById(R.id.lblEmailTitle)).getText().toString());

		// A message of only spaces counts as empty: the dialog must show and the server's count
		// must stay at before.
		send(form, "ann@example.com", "   ");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(before, server.contactMessages().size());
		ShadowDialog.getLatestDialog().dismiss();

		send(form, "ann@example.com", "Do you ship to Norway?");
		// waitFor polls instead of asserting at once, leaving time for the message to reach the
		// server.
		assertTrue(waitFor(() -> server.contactMessages().size() == before + 1));
		Map<String, Object> got = server.contactMessages().get(before);
		assertEquals("ann@example.com", got.get("email"));
		assertEquals("Do you ship to Norway?", got.get("message"));
		// After a successful send the form is expected to close, so the top controller must stop
		// being a ContactFormController.
		assertTrue(waitFor(() -> !(top(root) instanceof ContactFormController)));
	}

	/**
	 * Each button starts an activity, and getNextStartedActivity takes them in order, so each read
	 * matches the button just clicked.
	 */
	@Test
	public void emailSmsAndCallButtonsStartTheirIntents() throws Exception {
		SideMenuTabBarController root = CatalogScreens.launch();
		CatalogScreens.tapMenu(root, "Contact");
		StaticBlocksTest.button(top(root).view, "E-mail").performClick();
		Intent email = shadowOf(root).getNextStartedActivity();
		// The e-mail is wrapped in a chooser; the message intent itself sits in EXTRA_INTENT and
		// carries the subject.
		assertEquals(Intent.ACTION_CHOOSER, email.getAction());
		Intent inner = email.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("A question about my order", inner.getStringExtra(Intent.EXTRA_SUBJECT));

		StaticBlocksTest.button(top(root).view, "SMS").performClick();
		assertEquals("+15550100", shadowOf(root).getNextStartedActivity().getStringExtra("address"));

		StaticBlocksTest.button(top(root).view, "Call").performClick();
		Intent call = shadowOf(root).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+15550100", call.getDataString());
		// Starting the call must not finish the root activity.
		assertFalse(root.isFinishing());
	}
}
