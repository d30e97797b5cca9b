/*
 * Run after the expanding method view has animated out, it hides the more container so that it no
 * longer takes layout space.
 */
package com.selbelix.engine.modules.view;

import android.view.View;

class HidePaymentViewRunnable implements Runnable {
    final PaymentMethodsClickListener parent;

    HidePaymentViewRunnable(PaymentMethodsClickListener clickListener) {
        parent = clickListener;
    }

    @Override
    public void run() {
        parent.owner.moreContainer.setVisibility(View.GONE);
    }
}
