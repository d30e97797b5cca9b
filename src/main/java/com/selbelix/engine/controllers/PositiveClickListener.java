/*
 * Forwards an OK button click to the dialog's onPositiveClick, which reports it to the dialog's
 * listener if one is set.
 */
package com.selbelix.engine.controllers;

import android.view.View;

class PositiveClickListener implements View.OnClickListener
{
	final ModalDialogController dialog;
	
    PositiveClickListener(ModalDialogController dialog)
    {
    	this.dialog = dialog; 
    }
    
    @Override
    public void onClick(View view)
    {
		dialog.onPositiveClick(view);
    }
}
