/*
 * Consumes every touch on the attached view by returning true, so the event goes no further than
 * this listener.
 */
package com.selbelix.engine.modules.view;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener implements View.OnTouchListener {
    final ShippingAndPaymentMethodsView owner;

    ConsumeTouchListener(ShippingAndPaymentMethodsView view) {
        owner = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
