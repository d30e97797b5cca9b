/*
 * When run, marks the ModalDialogController as shown, so a dismiss queued earlier through
 * dismissWhenShown goes ahead at that point.
 */
package com.selbelix.engine.controllers;

import com.selbelix.engine.helpers.ObjectRunnable;

class DismissTimer extends ObjectRunnable
{
	final ModalDialogController dialog;
	
	DismissTimer(ModalDialogController dialog, Object ref, int delayMillis)
	{
		super(ref, delayMillis);
		
		this.dialog = dialog;
	}
	
	@Override
	public void run()
	{
		this.dialog.markShown();
	}
}
