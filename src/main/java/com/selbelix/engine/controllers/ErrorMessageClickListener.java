/*
 * Tapping the error banner calls WixLoginController.hideErrorMessage, which slides the banner up
 * out of view.
 */
package com.selbelix.engine.controllers;

import android.view.View;

class ErrorMessageClickListener implements View.OnClickListener {
    final WixLoginController controller;

    ErrorMessageClickListener(WixLoginController loginController) {
        controller = loginController;
    }

    @Override
    public void onClick(View view) {
        controller.hideErrorMessage();
    }
}
