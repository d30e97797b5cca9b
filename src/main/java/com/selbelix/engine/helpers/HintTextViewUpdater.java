package com.selbelix.engine.helpers;

class HintTextViewUpdater implements Runnable {
    final HintTextView view;

    HintTextViewUpdater(HintTextView view)
    {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.editText != null)
        {
            // The hint floats exactly when the field holds at least one character.
            view.setFloating(view.editText.getText().length() > 0, false);
        }
    }
}
