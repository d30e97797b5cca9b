/*
 * Validates one form field on behalf of BasicFormView. It reads the field's current value by
 * position, then asks the form to check it. Any message the form produces is shown on the
 * EditText.
 */
package com.selbelix.engine.modules.view;

import android.widget.EditText;

import com.selbelix.engine.helpers.HintEditText;
import com.selbelix.engine.helpers.ValueHolder;

import java.util.HashMap;

class FormValidator extends HintEditText.FieldValidator {
    final BasicFormView form;
    final HashMap values;
    final int position;
    final EditText editText;

    FormValidator(BasicFormView form, HashMap values, int position, EditText editText) {
        this.form = form;
        this.values = values;
        this.position = position;
        this.editText = editText;
    }

    @Override
    public boolean validate() {
        String value = form.readFieldValue(values, position);
        // The holder starts as null and lets validateField pass the error message back. If the
        // form leaves it unset, setError receives null.
        ValueHolder<String> message = new ValueHolder<>(null);
        if (!form.validateField(value, values, position, message)) {
            this.editText.setError(message.value);
            return false;
        }
        return true;
    }
}
