/*
 * Callback interface telling a listener that an option was either selected or dismissed.
 */
package com.selbelix.engine.helpers;

public interface OptionsHandler {
	public void onOptionSelected();
	
	public void onOptionDismissed();
}
