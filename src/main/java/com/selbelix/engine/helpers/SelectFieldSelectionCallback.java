/*
 * Receives the value chosen in a SelectFieldController and moves the SelectField's spinner
 * selection to match it.
 */
package com.selbelix.engine.helpers;

import com.selbelix.engine.controllers.SelectFieldController;

class SelectFieldSelectionCallback implements SelectFieldController.SelectionListener {
	final SelectField selectField;

	SelectFieldSelectionCallback(SelectField selectField) {
		this.selectField = selectField;
	}

	@Override
	public void onSelected(Object value) {
		// Select the item that was selected
		int pos = selectField.options.indexOf(value);
		// A placeholder occupies position 0, so option index 2 maps to spinner position 3.
		if (selectField.placeholderLabel != null) {
			pos++;
		}
		selectField.setSelection(pos);
	}
}
