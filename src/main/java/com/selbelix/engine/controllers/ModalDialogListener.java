/*
 * Callbacks a ModalDialogController sends for OK and Cancel clicks, showing and dismissal, each
 * with the dialog and its type.
 */
package com.selbelix.engine.controllers;

public interface ModalDialogListener
{
	void onPositive(ModalDialogController dialog, Object type);
	void onNegative(ModalDialogController dialog, Object type);
	void onShown(ModalDialogController dialog, Object type);
	void onDismissed(ModalDialogController dialog, Object type);
}
