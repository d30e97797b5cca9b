/*
 * Recolors a coupon spinner's text after each selection. It looks up the spinner's text1 view and
 * applies the holder's textColor to it.
 */
package com.selbelix.engine.modules.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class CouponItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final OrderCouponView.CouponSpinner colorHolder;
    CouponItemSelectedListener(OrderCouponView.CouponSpinner colorHolder) {
        this.colorHolder = colorHolder;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // findViewById searches the whole spinner hierarchy and returns the first view with this
        // id. If the layout has no text1 view, the selection is left uncolored.
        TextView textView = (TextView)parent.findViewById(android.R.id.text1);
        if (textView != null) {
            textView.setTextColor(this.colorHolder.textColor);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
