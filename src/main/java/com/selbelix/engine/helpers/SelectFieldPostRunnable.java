/*
 * Deferred task posted by SelectFieldItemListener that tells the field's select listener its
 * selection changed, passing the field itself.
 */
package com.selbelix.engine.helpers;

class SelectFieldPostRunnable implements Runnable {
	final SelectFieldItemListener itemListener;

	SelectFieldPostRunnable(SelectFieldItemListener itemListener) {
		this.itemListener = itemListener;
	}

	@Override
	public void run() {
		itemListener.selectField.selectListener.onSelectionChanged(itemListener.selectField);
	}
}
