// Stand-in for the tab strip library com.astuetz.PagerSlidingTabStrip: the served 1.0.1 lacks the
// drawable icon provider a_2 that the root module's pager adapter implements, so this small
// replacement is used instead. Only the members the code calls.
package com.astuetz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable row of tabs, one per page of a ViewPager, with an indicator line under the selected
 * tab that follows the pager while it scrolls. A tab shows the adapter's drawable when the adapter
 * implements {@link a_2} and returns one, else the page title.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** Supplies a drawable for a tab; null means the tab shows its page title. */
    public interface a_2 {
        Drawable b(int position);
    }

    private final LinearLayout tabsContainer;
    private final PageListener pageListener = new PageListener();
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;

    private int tabCount;
    private int currentPosition;
    private float currentPositionOffset;

    private int indicatorColor = 0xFF666666;
    private int textColor = 0xFF666666;
    private boolean shouldExpand;
    private final int indicatorHeight;
    private final int scrollOffset;
    private final float textSizeSp = 12;
    private int tabPadding;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This stub ignores attrs. The library's class reads its styleable attributes here, such as
     * the indicator, underline and divider colours and sizes, so XML settings have no effect in
     * this stub.
     */
    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        indicatorHeight = dp(3);
        scrollOffset = dp(52);
        tabPadding = dp(24);
        indicatorPaint.setStyle(Paint.Style.FILL);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        // This stub adds its listener and keeps any others on the pager. The library's 1.0.1
        // instead calls setOnPageChangeListener, replacing the pager's listener.
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter.getCount();

        for (int i = 0; i < tabCount; i++) {
            Drawable icon = adapter instanceof a_2 ? ((a_2) adapter).b(i) : null;
            if (icon != null) {
                ImageButton tab = new ImageButton(getContext());
                tab.setImageDrawable(icon);
                tab.setBackgroundColor(0);
                addTab(i, tab);
            } else {
                TextView tab = new TextView(getContext());
                CharSequence title = adapter.getPageTitle(i);
                tab.setText(title != null ? title : "");
                tab.setGravity(Gravity.CENTER);
                tab.setSingleLine();
                addTab(i, tab);
            }
        }

        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        updateTabStyles();
        requestLayout();
    }

    private void addTab(int position, View tab) {
        tab.setFocusable(true);
        tab.setOnClickListener(new TabClickListener(position));
        tabsContainer.addView(tab, position);
    }

    /**
     * Unlike the library, which upper-cases text tabs by default and gives each tab a background
     * drawable, this stub keeps titles as given and sets no tab background.
     */
    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            View tab = tabsContainer.getChildAt(i);
            tab.setLayoutParams(shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            if (tab instanceof TextView) {
                TextView text = (TextView) tab;
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
                text.setTextColor(textColor);
            }
        }
    }

    /** Scrolls so that the tab at position, moved on by offset pixels, sits near the left edge. */
    private void scrollToChild(int position, int offset) {
        if (tabCount == 0 || position >= tabCount) {
            return;
        }
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        scrollTo(newScrollX, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        scrollToChild(currentPosition, 0);
    }

    /**
     * This stub draws only the indicator. The library's class also draws a full-width underline
     * and dividers between tabs.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0 || currentPosition >= tabCount) {
            return;
        }
        int height = getHeight();

        // the indicator moves from the current tab toward the next one while the pager scrolls
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            lineLeft += currentPositionOffset * (nextTab.getLeft() - lineLeft);
            lineRight += currentPositionOffset * (nextTab.getRight() - lineRight);
        }

        indicatorPaint.setColor(indicatorColor);
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, indicatorPaint);
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        updateTabStyles();
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        updateTabStyles();
        requestLayout();
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        this.tabPadding = paddingPx;
        updateTabStyles();
    }

    /** Selects the page of the tab it belongs to. */
    private class TabClickListener implements OnClickListener {
        private final int position;

        TabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            pager.setCurrentItem(position);
        }
    }

    /** Moves the indicator with the pager and hands every event on to the delegate listener. */
    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            if (position < tabCount) {
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // a click or setCurrentItem without smooth scrolling gives no scroll events
            currentPosition = position;
            currentPositionOffset = 0f;
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }
}
