/*
 * A text view inside the customizations view that claims touch events while the user is pressing
 * on it. On ACTION_DOWN it stops the parent from intercepting, on ACTION_UP it allows interception
 * again, and it then runs normal TextView handling.
 */
package com.selbelix.engine.modules.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.TextView;

class CustomizationTextView extends TextView {
    final ItemCustomizationsView owner;
    CustomizationTextView(ItemCustomizationsView owner, Context context) {
        super(context);
        this.owner = owner;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return super.onTouchEvent(event);
    }
}
