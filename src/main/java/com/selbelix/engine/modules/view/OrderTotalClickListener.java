/*
 * Forwards a tap on the order total to checkout, passing the tapped view along.
 */
package com.selbelix.engine.modules.view;

import android.view.View;

class OrderTotalClickListener implements View.OnClickListener {
    final OrderTotalView view;

    OrderTotalClickListener(OrderTotalView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        this.view.checkout(v);
    }
}
