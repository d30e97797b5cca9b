/*
 * Hands a click on the attached view to the methods view's validateAndSubmit; the clicked view is
 * not passed.
 */
package com.selbelix.engine.modules.view;

import android.view.View;

class ShippingClickListener implements View.OnClickListener {
    final ShippingAndPaymentMethodsView owner;

    ShippingClickListener(ShippingAndPaymentMethodsView view) {
        owner = view;
    }

    @Override
    public void onClick(View v) {
        owner.validateAndSubmit();
    }
}
