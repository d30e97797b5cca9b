/*
 * Spinner selection listener for a SelectField. When the field has a select listener, it posts the
 * notification to the field's queue instead of calling the listener inside the selection callback.
 */
package com.selbelix.engine.helpers;

import android.view.View;
import android.widget.AdapterView;

class SelectFieldItemListener implements AdapterView.OnItemSelectedListener {
	final SelectField selectField;

	SelectFieldItemListener(SelectField selectField) {
		this.selectField = selectField;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// Call the select listener
		if (selectField.selectListener != null) {
			// The runnable reads selectListener again when it runs, not at posting time.
			selectField.post(new SelectFieldPostRunnable(this));
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
