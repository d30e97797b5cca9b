/*
 * Shows a full-size overlay with a centred spinner as a direct child of a ViewGroup, and counts
 * how many callers have asked for it. showIndicator reuses an overlay that is already there, or
 * creates one in the requested style, and adds one to pendingCount. hideIndicator takes one away,
 * and dismissIndicator with all set clears the count. When the count reaches zero the overlay
 * fades out and is removed. The module helpers use the module's NavigationController as the
 * container.
 */
package com.selbelix.engine.helpers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.selbelix.engine.BaseViewController;
import com.selbelix.engine.controllers.NavigationController;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;

public class OverlayActivityIndicator extends FrameLayout {

    /**
     * The style is applied only when an overlay is created, so later calls that find one already
     * there keep its first style.
     */
    public enum IndicatorStyle {
        Simple,
        SimpleWithWhiteBackground,
        BlackOverlay
    }

    protected ProgressBar progressBar;
    /**
     * Set to 0 by configure and raised to 1 by the showIndicator call that created the overlay. It
     * is never lowered below 0.
     */
    protected int pendingCount;

    public OverlayActivityIndicator(Context context) {
        super(context);
    }

    public OverlayActivityIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayActivityIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static ProgressBar createProgressBar(Context context) {
        ProgressBar bar = new ProgressBar(context);

        // The spinner's indeterminate drawable is tinted with a fixed colour in SRC_ATOP mode only
        // when that check returns true.
        if (com.b.a.a.a_2.b()) bar.getIndeterminateDrawable().setColorFilter(0xFFA3A3A3, PorterDuff.Mode.SRC_ATOP);
        return bar;
    }

    /**
     * Only direct children are searched, and the first match wins, so an overlay nested deeper in
     * the tree is not found.
     */
    public static OverlayActivityIndicator findIndicator(ViewGroup decor) {
        for (int i = 0; i < decor.getChildCount(); i++) {
            View v = decor.getChildAt(i);
            if (v instanceof OverlayActivityIndicator) {
                return (OverlayActivityIndicator)v;
            }
        }

        return null;
    }

    /**
     * Called after other children are added, to keep the overlay above them.
     */
    public static void bringIndicatorToFront(ViewGroup decor) {
        if (decor == null) return;

        OverlayActivityIndicator indicator = findIndicator(decor);
        if (indicator != null) {
            decor.bringChildToFront(indicator);
        }
    }

    public static void showIndicator(ViewGroup decor, IndicatorStyle style, String loadingText) {
        if (decor == null) return;

        OverlayActivityIndicator indicator;
        if ((indicator = findIndicator(decor)) == null) {
            indicator = new OverlayActivityIndicator(decor.getContext());

            // Background depends on the style
            indicator.configure(style, loadingText);

            decor.addView(indicator, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            decor.bringChildToFront(indicator);
        }
        // Each show call must be paired with one hide. Example: two shows followed by one hide
        // leave the count at 1 and the overlay on screen.
        indicator.pendingCount++;
    }

    public static void hideIndicator(ViewGroup decor) {
        dismissIndicator(decor, false);
    }

    public static void dismissIndicator(ViewGroup decor, boolean all) {
        if (decor == null) return;

        OverlayActivityIndicator indicator;
        if ((indicator = findIndicator(decor)) != null) {
            // This guard makes extra hides, or hides with no overlay, do nothing instead of making
            // the count negative or starting a second fade-out.
            if (indicator.pendingCount <= 0) return;

            if (!all) indicator.pendingCount--;
            else indicator.pendingCount = 0;

            if (indicator.pendingCount == 0) {
                // The overlay is faded out over 0.3 and then removed from decor by the runnable,
                // so the next show creates a new overlay.
                AnimationHelper.animate(indicator, AnimationHelper.AnimationType.FadeOut, 0.3f, new RemoveViewRunnable(decor, indicator));
            }
        }
    }

    /**
     * Does nothing if the module is null, has no view controller, or has no navigation controller.
     */
    public static void showForModule(Module module, IndicatorStyle indicatorStyle, String loadingText) {
        if (module != null) {
            BaseViewController controller = ModuleManager.getInstance().findViewController(module);
            if (controller != null) {
                NavigationController navigationController = controller.navigationController;
                if (navigationController != null) {
                    showIndicator(navigationController, indicatorStyle, loadingText);
                }
            }
        }
    }

    /**
     * Does nothing if the module is null, has no view controller, or has no navigation controller.
     * It takes away one count, matching one showForModule call.
     */
    public static void dismissForModule(Module module) {
        if (module != null) {
            BaseViewController controller = ModuleManager.getInstance().findViewController(module);
            if (controller != null) {
                NavigationController navigationController = controller.navigationController;
                if (navigationController != null) {
                    hideIndicator(navigationController);
                }
            }
        }
    }

    /**
     * The count is reset to 0 here, and the caller adds one. The three styles differ only in the
     * background colour set before the spinner is added.
     */
    public void configure(IndicatorStyle indicatorStyle, String loadingText) {
        pendingCount = 0;
        
        if (indicatorStyle == IndicatorStyle.SimpleWithWhiteBackground) {
            initWhite(loadingText);
        }
        else if(indicatorStyle == IndicatorStyle.BlackOverlay) {
            initBlack(loadingText);
        }
        else {
            initTransparent(loadingText);
        }
    }

    void initTransparent(String loadingText) {
        setBackgroundColor(0xFFFFFF);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        progressBar = OverlayActivityIndicator.createProgressBar(getContext());
        addView(progressBar, params);

        progressBar.setVisibility(View.VISIBLE);
    }

    void initWhite(String loadingText) {
        setBackgroundColor(Color.WHITE);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        progressBar = OverlayActivityIndicator.createProgressBar(getContext());
        addView(progressBar, params);

        progressBar.setVisibility(View.VISIBLE);
    }

    void initBlack(String loadingText) {
        setBackgroundColor(0x80000000);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        progressBar = OverlayActivityIndicator.createProgressBar(getContext());
        addView(progressBar, params);

        progressBar.setVisibility(View.VISIBLE);
    }

}
