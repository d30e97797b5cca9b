/*
 * Turns "Action" messages into one of four ways of contacting the business. These are an in-app
 * contact form, an email chooser, an SMS screen and a direct phone call, each reading its texts or
 * number from module data. Message names are mapped to handler codes in setUp, and sendMessage
 * switches on the code. Every message, handled or not, is then passed on to the ActionModule base
 * implementation.
 */
package com.selbelix.engine.modules.action;

import android.content.Intent;
import android.net.Uri;

import com.selbelix.engine.config2.AnalyticsDispatcher;
import com.selbelix.engine.controllers.ContactFormController;
import com.selbelix.engine.general.AppDelegate;
import com.selbelix.engine.modules.ActionModule;
import com.selbelix.engine.modules.Module;

import java.util.HashMap;
import java.util.Map;

/**
 * Launches various ways to contact the business, from contact forms to phone calls.
 */
public class ContactAction extends ActionModule {

    /**
     * Maps "Action" message values to handler codes. It is filled in setUp(), which must run
     * before any "Action" message arrives.
     */
    private Map<String,Integer> actionCodes;

    /**
     * Show contact form.
     */
    private void showContactForm() {
        // Labels and placeholders come from module data. The form is attached as a page of the
        // root activity.
        ContactFormController controller = new ContactFormController();
        controller.setEmailTitle((String) getModuleData().data.get("ContactFormSenderLabel"));
        controller.setEmailHint((String) getModuleData().data.get("ContactFormSenderPlaceholder"));
        controller.setContentHint((String) getModuleData().data.get("ContactFormMessagePlaceholder"));
        controller.setName(getModuleData().name);
        AppDelegate.getInstance().getRootActivity().onPageAttached(controller, null, true);

        // track registration on analytics
        AnalyticsDispatcher.getInstance().trackRegistration(controller.getName());
    }

    /**
     * Send email.
     */
    private void sendEmail() {
        // let the user pick an email app using a chooser intent
        Intent email = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to apps that handle email messages.
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_SUBJECT, (String) getModuleData().data.get("EmailSubject"));
        // A null title leaves the chooser with its default heading.
        Intent sender = Intent.createChooser(email, null);
        AppDelegate.getInstance().getRootActivity().startActivity(sender);
    }

    /**
     * Send SMS.
     */
    private void sendSms() {
        // send SMS directly using an intent
        Intent sms = new Intent(Intent.ACTION_VIEW);
        // The SMS MIME type plus the "address" extra prefill the recipient from PhoneNumber.
        sms.setType("vnd.android-dir/mms-sms");
        sms.putExtra("address", (String) getModuleData().data.get("PhoneNumber"));
        AppDelegate.getInstance().getRootActivity().startActivity(sms);
    }

    /**
     * Make a phone call.
     */
    private void callPhone() {
        // ACTION_CALL dials at once rather than showing the dialer, which on Android needs the
        // CALL_PHONE permission.
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + (String) getModuleData().data.get("PhoneNumber")));
        AppDelegate.getInstance().getRootActivity().startActivity(callIntent);
    }

    @Override
    public void sendMessage(String msgId, Object value, Module sender) {
        if (msgId.equals("Action")) {
            if (value != null && value instanceof String) {
                // Strings not in the map, and non-string values, do nothing here and only reach
                // the base handler.
                if (actionCodes.containsKey(value)) {
                    switch (actionCodes.get((String) value)) {
                        case 0:
                            showContactForm();
                            break;

                        case 1:
                            sendEmail();
                            break;

                        case 2:
                            sendSms();
                            break;

                        case 3:
                            callPhone();
                            break;
                    }
                }
            }
        }
        // Runs for every message id, including handled "Action" messages.
        super.sendMessage(msgId, value, sender);
    }

    @Override
    public void setUp() {
        super.setUp();
        // Codes 0 to 3 must match the switch cases in sendMessage.
        actionCodes = new HashMap<String, Integer>();
        actionCodes.put("ContactForm", 0);
        actionCodes.put("ContactEmail", 1);
        actionCodes.put("ContactSMS", 2);
        actionCodes.put("ContactPhone", 3);
    }
}
