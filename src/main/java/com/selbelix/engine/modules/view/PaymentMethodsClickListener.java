/*
 * Closes the expanded method panel. It hides the close image, fades the backdrop out over 500 ms,
 * and animates the method view out, hiding the container afterwards.
 */
package com.selbelix.engine.modules.view;

import android.view.View;

import com.selbelix.engine.helpers.MethodView;

class PaymentMethodsClickListener implements View.OnClickListener {
    final ShippingAndPaymentMethodsView owner;

    PaymentMethodsClickListener(ShippingAndPaymentMethodsView view) {
        owner = view;
    }

    @Override
    public void onClick(View v) {
        owner.closeMoreImage.setVisibility(View.GONE);
        owner.moreBackground.animate().alpha(0f).setDuration(500).setInterpolator(MethodView.interpolator);
        owner.expandingMethodView.animateOut(new HidePaymentViewRunnable(this));
    }
}
