/*
 * Forwards a tap on the coupon control to the coupon view's requestCoupon.
 */
package com.selbelix.engine.modules.view;

import android.view.View;

class CouponClickListener implements View.OnClickListener {
    final OrderCouponView view;
    CouponClickListener(OrderCouponView view) {
        this.view = view;
    }
    @Override
    public void onClick(View v) {
        this.view.requestCoupon();
    }
}
