package com.selbelix.engine.controllers;

/**
 * Typing in the login screen's password field slides away an error banner that is still shown,
 * as typing in the username field does.
 */
class PasswordTextWatcher extends UsernameTextWatcher {

	PasswordTextWatcher(WixLoginController owner) {
		super(owner);
	}
}
