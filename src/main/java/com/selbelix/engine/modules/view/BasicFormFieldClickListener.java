/*
 * Forwards a click on an attached field view to the owning form's shared click handler, passing
 * the view along.
 */
package com.selbelix.engine.modules.view;

import android.view.View;

class BasicFormFieldClickListener implements View.OnClickListener {
    final BasicFormView owner;

    BasicFormFieldClickListener(BasicFormView view) {
        owner = view;
    }

    @Override
    public void onClick(View v) {
        owner.handleViewClick(v);
    }
}
