/*
 * Forwards a click on any view it is attached to to the owning form's click handler, passing the
 * clicked view.
 */
package com.selbelix.engine.modules.view;

import android.view.View;

class BasicFormClickListener implements View.OnClickListener {
    final BasicFormView owner;

    BasicFormClickListener(BasicFormView view) {
        owner = view;
    }

    @Override
    public void onClick(View v) {
        owner.handleViewClick(v);
    }
}
