/*
 * Drives smooth scrolling for the category layout manager, in steps of whole item heights.
 */
package com.selbelix.engine.modules.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

class ParallaxSmoothScroller extends LinearSmoothScroller {
    final CategoryParallaxView.CategoryLayoutManager owner;

    ParallaxSmoothScroller(CategoryParallaxView.CategoryLayoutManager layoutManager, Context context) {
        super(context);
        owner = layoutManager;
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // Speed is one millisecond per dp. For example, at density 2 each pixel takes 0.5 ms.
        float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, displayMetrics);
        return 1f / density;
    }

    @Override
    public int calculateDyToMakeVisible(View view, int snapPreference) {
        int viewStart = owner.getDecoratedTop(view);
        // Aims the view's top at three item heights down. For example, with itemHeight 200 and a
        // top of 450, the result is 600 - 450 = 150.
        return (owner.parallaxView.itemHeight * 3) - viewStart;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        // Gives the remaining distance to the target slot. For example, target 4 at height 200
        // with an offset of 500 gives 300.
        int offset = (owner.parallaxView.itemHeight * targetPosition) - owner.scrollOffset;
        return new PointF(0f, offset);
    }

    @Override
    protected int calculateTimeForDeceleration(int dx) {
        // Dividing by 0.29 makes deceleration last about 3.4 times the plain scrolling time for
        // the same distance.
        return (int) (super.calculateTimeForScrolling(dx) / 0.29f);
    }
}
