/*
 * Receives the result of sending the contact form. Both outcomes hide the overlay indicator and
 * clear the form's sending flag, so the send icon works again. A failure also shows an error
 * dialog and records analytics event 2002 with the same text. A success leaves the form by calling
 * onBackPressed on the current activity.
 */
package com.selbelix.engine.controllers;

import com.selbelix.engine.config2.ResultListener;
import com.selbelix.engine.general.AppDelegate;
import com.selbelix.engine.helpers.AppDialogs;
import com.selbelix.engine.helpers.OverlayActivityIndicator;
import com.selbelix.engine.config2.AnalyticsDispatcher;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

import java.util.HashMap;

class ContactFormCallback implements ResultListener {

	final ContactFormController contactForm;

	ContactFormCallback(ContactFormController owner) {
		contactForm = owner;
	}

	@Override
	public void onEventFailed(Throwable t, HashMap<String, Object> data) {
		OverlayActivityIndicator.hideIndicator(contactForm.navigationController);
		AppDialogs.showError(t, contactForm.view.getResources().getString(R.string.problem_sending_contact_form));
		AnalyticsDispatcher.getInstance().trackIndexedEvent(2002, contactForm.view.getResources().getString(R.string.problem_sending_contact_form));
		// Cleared last so a new send cannot start before the indicator and dialog have been
		// handled.
		contactForm.sending = false;
	}

	@Override
	public void onEventSent(HashMap<String, Object> data) {
		OverlayActivityIndicator.hideIndicator(contactForm.navigationController);
		AppDelegate.getInstance().getCurrentActivity().onBackPressed();
		contactForm.sending = false;
	}
}
