/*
 * Forwards a Cancel button click to the dialog's onNegativeClick, which reports it to the dialog's
 * listener if one is set.
 */
package com.selbelix.engine.controllers;

import android.view.View;

class NegativeClickListener implements View.OnClickListener
{
	final ModalDialogController dialog;
	
    NegativeClickListener(ModalDialogController dialog)
    {
    	this.dialog = dialog;
    }
    
    @Override
    public void onClick(View view)
    {
		dialog.onNegativeClick(view);
    }
}
