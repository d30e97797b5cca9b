package com.selbelix.engine.helpers;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Floats or lowers the hint label as the watched field's text changes.
 */
class HintTextWatcher implements TextWatcher {
    final HintTextView view;

    HintTextWatcher(HintTextView view) {
        this.view = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        view.updateFloating(s);
    }
}
