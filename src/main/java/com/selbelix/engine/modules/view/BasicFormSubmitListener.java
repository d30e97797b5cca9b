/*
 * Turns a click on the attached view into a form submission; the clicked view itself is ignored.
 */
package com.selbelix.engine.modules.view;

import android.view.View;

class BasicFormSubmitListener implements View.OnClickListener {
    final BasicFormView owner;

    BasicFormSubmitListener(BasicFormView view) {
        owner = view;
    }

    @Override
    public void onClick(View v) {
        owner.submit();
    }
}
