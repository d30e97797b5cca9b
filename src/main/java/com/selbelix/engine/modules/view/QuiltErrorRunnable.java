/*
 * Reports a quilt load failure. The loading indicator is hidden first so it is gone before the
 * error dialog appears.
 */
package com.selbelix.engine.modules.view;

import com.selbelix.engine.helpers.AppDialogs;
import com.selbelix.engine.helpers.OverlayActivityIndicator;

class QuiltErrorRunnable implements Runnable {

    final QuiltView view;
    final Throwable error;

    QuiltErrorRunnable(QuiltView quiltView, Throwable error) {
        this.view = quiltView;
        this.error = error;
    }

    @Override
    public void run() {
        OverlayActivityIndicator.hideIndicator(view);
        AppDialogs.showError(this.error, null);
    }
}
