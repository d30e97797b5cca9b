/*
 * A ViewPager that keeps its parent from intercepting touches. Both its own intercept check and
 * any disallow request from its children end by telling the parent to disallow interception.
 */
package com.selbelix.engine.helpers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class InternalViewPager extends ViewPager {

    public InternalViewPager(Context context) {
        super(context);
    }

    public InternalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            getParent().requestDisallowInterceptTouchEvent(true);
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
        // Whatever the child asks for, the parent is still told to disallow, so a child passing
        // false cannot hand the gesture to an outer view.
        getParent().requestDisallowInterceptTouchEvent(true);
    }
}
