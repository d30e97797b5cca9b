/*
 * Dismisses the quilt's active cell on any tap on the view it is attached to.
 */
package com.selbelix.engine.modules.view;

import android.view.View;

class QuiltClickListener implements View.OnClickListener {
    final QuiltView view;

    QuiltClickListener(QuiltView quiltView) {
        this.view = quiltView;
    }

    @Override
    public void onClick(View v) {
        view.dismissActiveCell();
    }
}
