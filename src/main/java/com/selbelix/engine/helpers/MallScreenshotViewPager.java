/*
 * Pager whose horizontal padding comes from MallOptionsMenu.computePageMargin, with children
 * allowed to draw outside their bounds and a 16dp gap between pages. Measuring forces the width to
 * the screen width plus that padding on both sides, whatever width the parent offers.
 */
package com.selbelix.engine.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

public class MallScreenshotViewPager extends SyncViewPager
{
    public MallScreenshotViewPager(Context context)
    { super(context); configurePager(); }

    public MallScreenshotViewPager(Context context, AttributeSet attrs)
    { super(context, attrs); configurePager(); }

    private void configurePager()
    {
        setClipChildren(false);
        setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));

        int pageMargin = MallOptionsMenu.computePageMargin(getResources().getDisplayMetrics());
        setPadding(pageMargin, 0, pageMargin, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int pageMargin = MallOptionsMenu.computePageMargin(getResources().getDisplayMetrics());
        // With a 1080 px screen and a margin of 60, the pager measures exactly 1200 px, so the
        // area inside the padding is the full screen width.
        int viewPagerWidth = 2 * pageMargin + getResources().getDisplayMetrics().widthPixels;

        super.onMeasure(MeasureSpec.makeMeasureSpec(viewPagerWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
    }
}
