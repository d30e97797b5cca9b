/*
 * Checks two checkout helpers directly, with no app screens: the field validator's rules and the
 * messages it puts into a value holder, and how mask triggers choose the entry that matches a URL.
 * Each assertion pairs one input with the result the helper must give.
 */
package com.selbelix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selbelix.engine.helpers.FieldValidator;
import com.selbelix.engine.helpers.MaskTriggers;
import com.selbelix.engine.helpers.ValueHolder;

import org.junit.Test;

public class CheckoutRulesTest extends AppTest {

	@Test
	public void fieldRulesGiveTheirMessages() {
		// One holder is reused across the failing checks, so each message check reads the message
		// of the validation just before it.
		ValueHolder<String> error = new ValueHolder<>(null);
		assertFalse(FieldValidator.validateRequired("City", "", error));
		assertEquals("City is required", error.value);
		assertTrue(FieldValidator.validateRequired("City", "Hamburg", new ValueHolder<>(null)));

		assertTrue(FieldValidator.isValidEmail("anna@example.com"));
		assertFalse(FieldValidator.validateEmail("anna@example", error));
		assertEquals("Email not valid", error.value);

		// A null holder is passed here and for the short number below, so the validator must
		// accept having nowhere to put a message.
		assertTrue(FieldValidator.validatePhone("+49-40-1234567", null));
		assertFalse(FieldValidator.validatePhone("040 1234567", error));
		assertEquals("Phone number not valid", error.value);
		assertFalse(FieldValidator.validatePhone("1234", null));
	}

	@Test
	public void triggersMatchByPrefixOrPatternAndTheShortestWins() {
		MaskTriggers triggers = new MaskTriggers();
		// Three trigger forms are used: a prefix: tag, a bare URL, and a regex: tag that is found
		// anywhere inside the URL.
		triggers.addTrigger("prefix:http://shop/pay/cancel", "Cancel");
		triggers.addTrigger("http://shop/pay/complete", "Complete");
		triggers.addTrigger("regex:[?&]status=done", "Redirect");
		// matched receives the trigger text itself, without the query that the URL carries.
		ValueHolder<String> matched = new ValueHolder<>(null);

		assertEquals("Complete", triggers.getBestMatch("http://shop/pay/complete?order=7", matched));
		assertEquals("http://shop/pay/complete", matched.value);
		assertEquals("Cancel", triggers.getBestMatch("http://shop/pay/cancel?order=7", null));
		assertEquals("Redirect", triggers.getBestMatch("http://bank/back?order=7&status=done", null));
		// a bare trigger matches at the start only
		assertNull(triggers.getBestMatch("http://bank/?next=http://shop/pay/complete", null));

		// both match: the shorter trigger is taken
		triggers.addTrigger("prefix:http://shop/", "Cancel");
		assertEquals("Cancel", triggers.getBestMatch("http://shop/pay/complete", null));
	}
}
