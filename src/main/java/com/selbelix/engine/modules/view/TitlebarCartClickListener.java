/*
 * A click on the title bar cart button runs the button's applyAction; the clicked view is not
 * used.
 */
package com.selbelix.engine.modules.view;

import android.view.View;

class TitlebarCartClickListener implements View.OnClickListener {
    final BasicTitlebarCartButton owner;

    TitlebarCartClickListener(BasicTitlebarCartButton button) {
        owner = button;
    }

    @Override
    public void onClick(View v) {
        owner.applyAction();
    }
}
