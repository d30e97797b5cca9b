/*
 * Shows the downloaded mall apps as two synced pagers, a strip of icons over a strip of
 * screenshots, and lets the user pick, search for or drag-remove an app. show() calls expandMenu,
 * which shrinks the content, blocks touches on the live content and enables swiping; hide()
 * reverses this and reports the dismissal to the OptionsHandler. While pages scroll,
 * animateScrollOffset fades and lowers neighbours and updateContentPosition moves the
 * touch-blocking layout to follow. startDrag sets selectedItem, which makes the layout take over
 * all touches until the icon is dropped on the remove box or returned. A broadcast receiver is
 * registered on construction and must be released through close().
 */
package com.selbelix.engine.helpers;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbelix.engine.BaseViewController;
import com.selbelix.engine.config2.AnalyticsDispatcher;
import com.selbelix.engine.config2.ConfigurationManager;
import com.selbelix.engine.config2.MallManager;
import com.selbelix.engine.config2.MallManager.MallAppEntry;
import com.selbelix.engine.theme.ResourceCache;
import com.selbelix.engine.theme.TintedColorDrawable;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

import java.util.List;

public class MallOptionsMenu extends RelativeLayout implements FallbackImageView.FallbackListener, MallSearchView.SearchStateListener,
    TouchBlockingRelativeLayout.TouchBlockedListener, SliderPanel
{
    public MallOptionsMenu(Context context)
    {
        super(context);
        initialize();
    }

    public MallOptionsMenu(Context context, AttributeSet set)
    {
        super(context, set);
        initialize();
    }

    public MallOptionsMenu(Context context, AttributeSet set, int defStyle)
    {
        super(context, set, defStyle);
        initialize();
    }

    /**
     * Returns how far the content pager must be pulled left so that, once scaled down, pages show
     * a 48dp boundary each side. Example: 1080px width at density 3 gives 288px reserved and a
     * 792px target, so 1080 * (1080 / 792 - 1) = 392px.
     */
    public static int computePageMargin(DisplayMetrics metrics)
    {
        // the content is shown with a 48dp boundary on left and right
        float rawWidth = metrics.widthPixels;
        // Both sides are reserved, hence the factor of 2.
        float boundaryReservedPixels = 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, metrics);
        float targetWidth = rawWidth - boundaryReservedPixels;

        // This equals rawWidth * reserved / targetWidth, so it grows as the target width shrinks;
        // a screen narrower than 96dp would give a negative target and a negative margin.
        return (int) (rawWidth * (rawWidth / targetWidth - 1));
    }

    @Override
    public void reset()
    {
    }

    @Override
    public void update()
    {
    }

    @Override
    public void close()
    {
        // close() must come after initialize() registered the receiver, and only once, because
        // Android throws IllegalArgumentException when unregistering a receiver that is not
        // registered.
        searchView.unregisterUpdates();
        getContext().unregisterReceiver(metadataReceiver);
    }

    /**
     * Supplies the screenshot pages, one per entry in items, each tagged "item_<position>" so the
     * menu can find pages later with findViewWithTag.
     */
    public class ContentPagerAdapter extends PagerAdapter
    {
        /**
         * Gives a direct handle on the enclosing menu.
         */
        final MallOptionsMenu menu = MallOptionsMenu.this;

        /**
         * Builds the page for an app other than the running one; its image is loaded later by
         * refreshIcons, not here.
         */
        private View createPageView(int position)
        {
            FallbackImageView triggeringView = new FallbackImageView(getContext());

            triggeringView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The tag is the only link between a position and its view; refreshIcons,
            // animateScrollOffset and removeItem all look pages up by it.
            triggeringView.setTag("item_" + position);

            GestureDetector lp = new GestureDetector(getContext(), new MallOptionsMenuGestureListenerAlt(this, position));

            triggeringView.setOnTouchListener(new MallOptionsMenuTouchListenerAlt(this, lp));
            // 89 of 255 is about 0.35, the same resting opacity and the same 30dp drop that
            // animateScrollOffset gives an unfocused page, so new pages start out already in the
            // unfocused state.
            triggeringView.setImageAlpha(89);
            triggeringView.setTranslationY(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics()));

            return triggeringView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // instantiateItem returns the view itself as the key, so the key is the view to
            // remove.
            container.removeView((View) object);
        }

        @Override
        public int getCount()
        {
            // Reads items live; refreshMenu replaces items together with new adapters rather than
            // changing the count under an existing adapter.
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View view;

            // The page for the app currently running, matched by comparing its app id with the
            // configured base URL, is a plain white view instead of an image.
            if (items.get(position).getAppId().equals(ConfigurationManager.getInstance().getBaseUrl()))
            {
                // Because this is not a FallbackImageView, refreshIcons never loads a screenshot
                // into it and applyPageTransform falls back to view alpha.
                view = new View(getContext());

                view.setBackgroundColor(Color.WHITE);
                container.addView(view);

                // The tag is set after addView but before returning, so it is in place before any
                // lookup runs.
                view.setTag("item_" + position);

                GestureDetector lp = new GestureDetector(getContext(), new MallOptionsMenuGestureListener(this, position));

                view.setOnTouchListener(new MallOptionsMenuTouchListener(this, lp));
            }
            else
            {
                // createPageView does not add its view, so it is added here, unlike the branch
                // above.
                view = createPageView(position);

                container.addView(view);
            }

            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // Identity match, matching the view returned from instantiateItem.
            return object == view;
        }
    }

    /**
     * Supplies the icon pages, inflated from mall_icon_item, with tap, click and long-click
     * listeners per position and the same "item_<position>" tags as the content pages.
     */
    public class IconPagerAdapter extends PagerAdapter
    {
        final MallOptionsMenu menu = MallOptionsMenu.this;

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }

        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());

            // Inflated without a parent, so the root's XML layout params are not applied; the
            // pager supplies its own.
            View view = layoutInflater.inflate(R.layout.mall_icon_item, null);
            FallbackImageView image = findIconImage(view);
            TextView label = findLabel(view);

            view.setOnClickListener(new MallOptionsItemClickListener(this, position));
            image.setOnClickListener(new MallOptionsItemTapListener(this, position));
            image.setLongClickable(true);

            // Same tag scheme as the content pager, so the icon and screenshot for one app share
            // one tag.
            view.setTag("item_" + position);
            image.setOnLongClickListener(new MallOptionsItemLongClickListener(this, position));

            // updateLabel sets this text again when a page is refreshed.
            label.setText(items.get(position).getName());
            label.setTypeface(ResourceCache.getInstance().getTypeface("SystemThin"));

            // 24dp right padding on every icon page; the pager adds its own 48dp page margin set
            // in onFinishInflate.
            view.setPadding(0, 0, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                24,
                getResources().getDisplayMetrics()), 0);

            container.addView(view);

            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }
    }

    /**
     * Created and registered in initialize and unregistered in close.
     */
    private BroadcastReceiver metadataReceiver;

    private View optionsLine;

    private MallSearchView searchView;
    private ImageView searchButton;
    private View removeBox;
    private TextView titleView;
    private TextView removeLabel;
    private ImageView removeImage;

    private RelativeLayout contentContainer;

    private RelativeLayout normalToolbar;
    private RelativeLayout removeToolbar;

    /**
     * Package-visible flags read by code outside this class; here isClosing is set by hide and
     * checked by selectItem, and isRemoving guards removeItem against running twice.
     */
    boolean isBusy;
    boolean isReady;
    boolean wasMoved;
    boolean isClosing;
    boolean isRemoving;

    /**
     * Overlay image that follows the finger during a drag; positioned purely through translation
     * values.
     */
    ImageView draggingIcon;

    /**
     * True while the dragged icon overlaps the remove box; decides on release between removeItem
     * and returnDraggingIcon.
     */
    private boolean overRemove;
    private boolean isSearching;
    /**
     * Set by selectItem before it calls hide; when true, hide fades the splash overlay in while it
     * grows back to full size.
     */
    private boolean splashPending;

    /**
     * The icon in the pager that is being dragged, dimmed while draggingIcon stands in for it.
     */
    ImageView selectedIcon;
    private View selectedView;

    @Override
    public void show()
    {
        // Expands with the same 500 ms used by hide.
        expandMenu(500);
    }

    @Override
    public void hide()
    {
        // Set first so selectItem ignores taps made while the menu is closing.
        isClosing = true;

        // With no base URL there is no running app, so the configuration's saved state is restored
        // before the content grows back.
        if (TextUtils.isEmpty(ConfigurationManager.getInstance().getBaseUrl()))
        {
            ConfigurationManager.getInstance().restoreState();
        }

        // Returns the pager and container to scale 1 and no offset, undoing expandMenu.
        contentPager.animate().scaleX(1).scaleY(1).translationY(0).setDuration(500).setInterpolator(new DecelerateInterpolator(1.5f)).setListener(null);
        contentContainer.animate().scaleX(1).scaleY(1).translationY(0).setDuration(500).setInterpolator(new DecelerateInterpolator(1.5f)).setListener(null);

        // When a different app was chosen the splash overlay fades in from transparent while
        // growing; otherwise it only snaps back to full size and keeps its current visibility.
        if (splashPending)
        {
            splashOverlay.setVisibility(VISIBLE);
            splashOverlay.setAlpha(0);

            // The overlay's scale and translation animate back over the same 500 ms as the
            // content, so they stay aligned.
            splashOverlay.animate().alpha(1).scaleX(1).scaleY(1).translationY(0).setDuration(500).setInterpolator(new DecelerateInterpolator(1.5f));
        }
        else
        {
            splashOverlay.setScaleX(1);
            splashOverlay.setScaleY(1);
            splashOverlay.setTranslationY(0);
        }

        // Swiping is turned off at once so no page change starts during the closing animation.
        iconPager.setSwipeEnabled(false);
        contentPager.setSwipeEnabled(false);

        // A 0-to-1 driver for the layout update listener; the end listener and the hide runnable
        // run once it completes.
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1);

        anim.setDuration(500);
        anim.setInterpolator(new DecelerateInterpolator(1.5f));
        anim.addUpdateListener(new MallLayoutUpdateListener(this));
        anim.addListener(new MenuAnimationEndListener(this));
        anim.addListener(AnimationUtils2.createRunnableListener(new MenuHideRunnable(this)));
        anim.start();

        // The handler is optional; with none set, hiding only animates.
        if (optionsHandler != null)
        {
            optionsHandler.onOptionDismissed();
        }
    }

    /**
     * Shrinks the content to leave a 48dp strip on each side, moves it down and unlocks swiping;
     * duration applies only to the pager and container animations, the scroll animator always runs
     * 500 ms.
     */
    public void expandMenu(long duration)
    {
        // 128dp before scaling; multiplied by the scale below.
        float rawUp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 128, getResources().getDisplayMetrics());

        // shrink the content so that a 48dp boundary shows on left and right
        float rawWidth = getResources().getDisplayMetrics().widthPixels;
        float boundaryReservedPixels = 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        float targetWidth = rawWidth - boundaryReservedPixels;

        // Example at 1080px wide and density 3: 792 / 1080 = 0.733.
        float scale = targetWidth / rawWidth;

        // 128dp = 384px at density 3, times 0.733 gives about 282px of downward offset.
        float pageMarginPx = (rawUp * scale);

        contentPager.animate().scaleX(scale).scaleY(scale).translationY(pageMarginPx).setDuration(duration).setInterpolator(new DecelerateInterpolator(1.5f)).setListener(
            null);
        contentContainer.animate().scaleX(scale).scaleY(scale).translationY(pageMarginPx).setDuration(duration).setInterpolator(
            new DecelerateInterpolator(1.5f)).setListener(null);

        // From here touches on the live content go to onBlockedTouch, and updateContentPosition
        // and selectItem treat the menu as open.
        touchBlockingLayout.setIsTouchBlocked(true);
        // The splash overlay jumps straight to the shrunken geometry instead of animating, so it
        // already matches the content if hide later fades it in.
        splashOverlay.setScaleX(scale);
        splashOverlay.setScaleY(scale);
        splashOverlay.setTranslationY(pageMarginPx);

        // now enable scrolling
        iconPager.setSwipeEnabled(true);
        contentPager.setSwipeEnabled(true);

        // Posted so it runs after the current layout pass, when the pagers can move to their first
        // page.
        post(new MallInitialPageRunnable(this));

        // Drives the scroll update listener for 500 ms while the shrink animation runs.
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1);

        anim.setDuration(500);
        anim.setInterpolator(new DecelerateInterpolator(1.5f));
        anim.addUpdateListener(new MallScrollUpdateListener(this));
        anim.addListener(new MallAnimationEndListener(this));
        anim.start();

        if (optionsHandler != null)
        {
            optionsHandler.onOptionSelected();
        }

        // Reports the running app's base URL each time the menu opens.
        AnalyticsDispatcher.getInstance().trackRating(ConfigurationManager.getInstance().getBaseUrl());
    }

    @Override
    public void onBlockedTouch(MotionEvent event)
    {
        // Touches on the blocked live content are forwarded to the screenshot pager so swiping on
        // it scrolls the pages.
        try
        {
            contentPager.dispatchTouchEvent(event);
        }
        catch (IllegalArgumentException e)
        {
            Log.e("MallOptionsMenu", "issue delegating touch event to screenshot scroller: " + e);
        }
    }

    @Override
    public void onFallbackLoaded(FallbackImageView image, long millis, Object tag)
    {
        // Images that took longer than 300 ms animate out of desaturation over one second; fast
        // loads appear at once.
        if (millis > 300)
        {
            MaterialDesignImageAnimator.animateDesaturation(image, 1000);
        }

        // The tag is the MallAppEntry that loadIconImage passed to load, so this cast holds for
        // images loaded through this class.
        MallAppEntry item = (MallAppEntry) tag;

        // One listener serves icons and screenshots; comparing the fallback URL with the entry's
        // icon URL tells which was loaded, e.g. a match means the bitmap is stored as the icon.
        boolean isIcon = image.getFallbackImageUrl().equals(item.getIconUrl());

        // save the loaded image
        MallManager.getInstance().saveImage(((BitmapDrawable) image.getDrawable()).getBitmap(), item.getAppId(), isIcon);
    }

    @Override
    public void onLoaded(FallbackImageView image, long millis, Object tag)
    {
        if (millis > 300)
        {
            MaterialDesignImageAnimator.animateDesaturation(image, 1000);
        }
    }

    @Override
    public void onFailed(FallbackImageView self, Object tag)
    {
        MallAppEntry entry = (MallAppEntry) tag;

        // On failure the image is replaced by a plain drawable made from the entry's icon colour,
        // for icons and screenshots alike.
        self.setImageDrawable(TintedColorDrawable.parseHexDrawable(entry.getIconColor()));
    }

    /**
     * Selects the first page whose app id matches; if none matches, only the search is hidden.
     */
    @Override
    public void onAppInstalled(String appId)
    {
        hideSearch();

        // hideSearch runs first so the pagers are visible again before selectItem scrolls them.
        for (int i = 0; i < items.size(); i++)
        {
            if (items.get(i).getAppId().equals(appId))
            {
                selectItem(i);

                break;
            }
        }
    }

    @Override
    public void onSearchStarted()
    {
        // Clearing the flag lets selectItem run again once the search has closed.
        touchBlocked = false;

        searchView.unregisterUpdates();
        hideSearch();

        // The 300 ms delay lets the 300 ms fade from hideSearch finish before the refresh runs.
        postDelayed(new MallRefreshRunnable(this), 300);
    }

    @Override
    public void onSearchFinished()
    {
        // The keyboard is hidden before the search view closes its app and the search fades out.
        BaseViewController.hideKeyboard(this);

        searchView.closeApp();

        hideSearch();
    }

    @Override
    protected void onFinishInflate()
    {
        // Binds views from the inflated layout; items are already loaded because the constructors
        // call initialize before inflation finishes.
        contentPager = (MallScreenshotViewPager) findViewById(R.id.contentScroller);
        searchButton = (ImageView) findViewById(R.id.btnSearch);
        searchView = (MallSearchView) findViewById(R.id.mallSearchView);
        iconPager = (SyncViewPager) findViewById(R.id.iconScroller);
        draggingIcon = (ImageView) findViewById(R.id.draggingIcon);
        removeBox = findViewById(R.id.removeBox);
        splashOverlay = (ImageView) findViewById(R.id.imgSplashOverlay);

        removeLabel = (TextView) findViewById(R.id.lblRemove);
        removeImage = (ImageView) findViewById(R.id.imgRemove);

        contentContainer = (RelativeLayout) findViewById(R.id.contentContainer);

        toolbar = (Toolbar) findViewById(R.id.mallToolBar);

        optionsLine = findViewById(R.id.mallOptionsLine);
        titleView = (TextView) findViewById(R.id.mallToolbarTitle);

        titleView.setTypeface(ResourceCache.getInstance().getTypeface("SystemLight"));

        removeImage.setColorFilter(TintedColorDrawable.multiplyFilter(getResources().getColor(R.color.mall_remove_normal_color)));

        normalToolbar = (RelativeLayout) findViewById(R.id.toolbarNormalContainer);
        removeToolbar = (RelativeLayout) findViewById(R.id.toolbarRemoveContainer);

        searchView.setTransparentBackground();

        searchButton.setOnClickListener(new MallClickListener(this));
        searchButton.setColorFilter(TintedColorDrawable.multiplyFilter(getResources().getColor(R.color.mall_title_color)));

        // Keeping every page alive means every "item_<n>" view stays attached, which the tag
        // lookups in refreshIcons, animateScrollOffset and removeItem depend on.
        iconPager.setOffscreenPageLimit(items.size());
        contentPager.setOffscreenPageLimit(items.size());

        contentAdapter = new ContentPagerAdapter();

        contentPager.setAdapter(contentAdapter);

        searchView.setCompletionHandler(this);

        searchView.showResults();

        // With the 392px example this sets a -392px left margin, pulling the pager left by that
        // amount.
        int pageMargin = computePageMargin(getResources().getDisplayMetrics());
        LayoutParams layoutParams = (LayoutParams) contentPager.getLayoutParams();

        // Applied as a negative margin so the pager is wider on its left side than the visible
        // area.
        layoutParams.leftMargin = -pageMargin;

        contentPager.setLayoutParams(layoutParams);

        iconAdapter = new IconPagerAdapter();

        iconPager.setAdapter(iconAdapter);
        iconPager.setIsDominant(true);

        int boundary = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());

        // Icons are spaced 48dp apart and the first sits 48dp from the left edge, matching the
        // strip left free by the shrunken content.
        iconPager.setPageMargin((int) (boundary * 1));
        iconPager.setPadding(boundary, 0, 0, 0);

        // Each pager is linked to the other so scrolling one moves both; the icon pager was set
        // dominant just above.
        iconPager.setSyncedViewPager(contentPager);
        contentPager.setSyncedViewPager(iconPager);

        // One listener watches both pagers.
        MallPageChangeListener listener = new MallPageChangeListener(this);

        contentPager.addOnPageChangeListener(listener);
        iconPager.addOnPageChangeListener(listener);

        // Pages may not be attached yet at this point, so refreshIcons and updateLabel skip views
        // they cannot find.
        refreshItem(0);

        // The superclass is called only after all children are wired.
        super.onFinishInflate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // While an icon is being dragged every touch is taken from the children, so the pagers
        // cannot scroll under the finger.
        return selectedItem != null ? true : super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Dragging is active exactly while selectedItem is non-null; startDrag sets it and
        // showNormalToolbar clears it.
        if (selectedItem != null)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_MOVE:
                    // Centres the icon on the finger: x = 500 with a 120px icon gives translation
                    // 440.
                    draggingIcon.setTranslationX(event.getX() - draggingIcon.getMeasuredWidth() / 2);
                    draggingIcon.setTranslationY(event.getY() - draggingIcon.getMeasuredHeight() / 2);

                    updateDragHover();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture is handled like a release, so an icon over the box is
                    // still removed.
                    if (overRemove)
                    {
                        removeItem();
                    }
                    else
                    {
                        returnDraggingIcon();
                    }
                    break;
            }

            return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Window position the dragged icon started from, used to send it back.
     */
    private Point dragOrigin;
    MallAppEntry selectedItem;
    private OptionsHandler optionsHandler;

    ContentPagerAdapter contentAdapter;
    IconPagerAdapter iconAdapter;
    SyncViewPager iconPager;
    /**
     * Downloaded apps in page order; positions in both pagers index into this list.
     */
    List<MallAppEntry> items;
    MallScreenshotViewPager contentPager;
    private ImageView splashOverlay;

    @Override
    public void onDetailsShown()
    {
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public void onDetailsClosing()
    {
        // Makes selectItem ignore taps until onSearchCleared, onSearchStarted or hideSearch clears
        // the flag.
        touchBlocked = true;
    }

    @Override
    public void onSearchCleared()
    {
        touchBlocked = false;
    }

    /**
     * Layout holding the live content; set through setContent and expected non-null once show or
     * selectItem run.
     */
    TouchBlockingRelativeLayout touchBlockingLayout;
    /**
     * Separate from the touch-blocking layout's own state: it only stops selectItem while details
     * close or a search runs.
     */
    private boolean touchBlocked;

    private void initialize()
    {
        // Runs from every constructor, so items is loaded before onFinishInflate sets the
        // offscreen limits from its size.
        items = MallManager.getInstance().getDownloadedApps();

        touchBlocked = false;
        isReady = false;
        wasMoved = false;

        IntentFilter filter = new IntentFilter();

        filter.addAction("com.selbelix.mallAppMetadataRefreshed");

        metadataReceiver = new MallMetadataRefreshReceiver(this);

        // Paired with unregisterReceiver in close; the receiver holds this menu.
        getContext().registerReceiver(metadataReceiver, filter);
    }

    private void updateDragHover()
    {
        // The dragged icon's bounds come from its translation, which is the same window-relative
        // position that startDrag gives it.
        Rect bounds = new Rect((int) draggingIcon.getTranslationX(), (int) draggingIcon.getTranslationY(),
            (int) draggingIcon.getTranslationX() + draggingIcon.getMeasuredWidth(),
            (int) draggingIcon.getTranslationY() + draggingIcon.getMeasuredHeight());
        // The remove box is measured in the same adjusted coordinates, so the two rectangles can
        // be compared.
        int[] location = getWindowLocation(removeBox);
        Rect removeBounds = new Rect(location[0], location[1], location[0] + removeBox.getMeasuredWidth(), location[1] + removeBox.getMeasuredHeight());

        // Rect.intersect also changes bounds, but only the boolean result is used.
        if (bounds.intersect(removeBounds))
        {
            overRemove = true;

            removeLabel.setTextColor(getResources().getColor(R.color.mall_remove_color));
            removeImage.setColorFilter(TintedColorDrawable.multiplyFilter(getResources().getColor(R.color.mall_remove_color)));
            draggingIcon.setColorFilter(TintedColorDrawable.multiplyFilter(getResources().getColor(R.color.mall_remove_color)));
        }
        else
        {
            // Leaving the box restores the normal colours and removes the tint from the dragged
            // icon.
            overRemove = false;

            removeLabel.setTextColor(getResources().getColor(R.color.mall_remove_normal_color));
            removeImage.setColorFilter(TintedColorDrawable.multiplyFilter(getResources().getColor(R.color.mall_remove_normal_color)));
            draggingIcon.setColorFilter(null);
        }
    }

    /**
     * Reloads images around the given page and sets its label; called on inflation and after
     * refreshMenu.
     */
    final void refreshItem(int position)
    {
        refreshIcons(position);
        updateLabel(position);
    }

    /**
     * Fades and lowers the current and next pages as a page-scroll offset goes from 0 to 1, then
     * makes the live content follow.
     */
    final void animateScrollOffset(int position, float offset)
    {
        // With one app there is no neighbour, so nothing is transformed.
        if (items.size() > 1)
        {
            View currentContentView = contentPager.findViewWithTag("item_" + position);
            View nextContentView = contentPager.findViewWithTag("item_" + (position + 1));
            View currentIconView = iconPager.findViewWithTag("item_" + position);
            View nextIconView = iconPager.findViewWithTag("item_" + (position + 1));

            // At offset 0 the first page is fully opaque and the second at 0.35; at 0.5 both are
            // 0.35 + 0.65 * (1 - 0.707) = 0.54.
            float firstAlpha = 0.35f + 0.65f * (1 - (float) Math.sin(offset * Math.PI / 2));
            float secondAlpha = 0.35f + 0.65f * (1 - (float) Math.sin((1 - offset) * Math.PI / 2));

            float unitUp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());

            // At offset 0 the first page sits at 0 and the second 30dp down; at offset 1 they
            // swap.
            float firstUp = (1 - (float) Math.sin((1 - offset) * Math.PI / 2)) * unitUp;
            float secondUp = (1 - (float) Math.sin(offset * Math.PI / 2)) * unitUp;

            // Missing views are skipped inside applyPageTransform, which matters at the last page
            // where position + 1 has no view.
            applyPageTransform(currentContentView, currentIconView, firstAlpha, firstUp);
            applyPageTransform(nextContentView, nextIconView, secondAlpha, secondUp);

            updateContentPosition();
        }
    }

    /**
     * Rebuilds both pagers from the stored apps, e.g. once an app opened from search has been
     * saved, and moves them to the running app's page.
     */
    final void refreshMenu()
    {
        items = MallManager.getInstance().getDownloadedApps();
        contentAdapter = new ContentPagerAdapter();
        iconAdapter = new IconPagerAdapter();
        contentPager.setAdapter(contentAdapter);
        iconPager.setAdapter(iconAdapter);
        iconPager.setOffscreenPageLimit(items.size());
        contentPager.setOffscreenPageLimit(items.size());

        // Defaults to the first page when the running app is not in the list; without a break, the
        // last match wins.
        int position = 0;
        for (int i = 0; i < items.size(); i++)
        {
            // The base URL is read on every pass.
            if (items.get(i).getAppId().equals(ConfigurationManager.getInstance().getBaseUrl()))
            {
                position = i;
            }
        }

        // Jumps without animation since the pagers were just rebuilt.
        contentPager.setCurrentItem(position, false);
        iconPager.setCurrentItem(position, false);
        refreshItem(position);

        // onDetailsShown hid the toolbar while the app's screenshot was revealed.
        toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Applies one page's opacity to both its screenshot and its icon and moves the screenshot
     * down.
     */
    private void applyPageTransform(View contentView, View iconView, float alpha, float translationY)
    {
        if (contentView != null)
        {
            // Image views get image alpha in 0 to 255, e.g. 0.35 becomes 89; other views use view
            // alpha.
            if (contentView instanceof ImageView)
            {
                ((ImageView) contentView).setImageAlpha((int) (255 * alpha));
            }
            else
            {
                contentView.setAlpha(alpha);
            }

            contentView.setTranslationY(translationY);
        }

        if (iconView != null)
        {
            iconView.setAlpha(alpha);
        }
    }

    /**
     * position is the current page and offset the page of this image; images more than radius
     * pages away are cleared.
     */
    private void updateIconImage(FallbackImageView image, int position, int offset, int radius, boolean isIcon)
    {
        if (image != null)
        {
            // Example: on page 3 with radius 1, pages 2 to 4 load and page 5 is cleared.
            if (Math.abs(position - offset) > radius)
            {
                image.setImageBitmap(null);
                image.setImageDrawable(null);
            }
            else
            {
                loadIconImage(image, offset, isIcon);
            }
        }
    }

    /**
     * Chooses the icon or screenshot source for item i; load is given a local path and a URL to
     * fall back on.
     */
    private void loadIconImage(FallbackImageView image, int i, boolean isIcon)
    {
        MallAppEntry entry = items.get(i);
        String imagePath = isIcon ? entry.getIconPath() : entry.getScreenshotPath();
        String imageUrl = isIcon ? entry.getIconUrl() : entry.getScreenshotUrl();

        // The entry is passed as the tag and this menu as listener, which is how the load
        // callbacks above receive a MallAppEntry.
        image.load(imagePath, imageUrl, entry, this);
    }

    /**
     * Loads or clears images on every page depending on their distance from the current position.
     */
    private void refreshIcons(int position)
    {
        for (int i = 0; i < items.size(); i++)
        {
            View iconView = iconPager.findViewWithTag("item_" + i);
            View contentView = contentPager.findViewWithTag("item_" + i);

            FallbackImageView fullImage = null;
            FallbackImageView iconImage = null;

            // The running app's white placeholder is not a FallbackImageView, so it stays null and
            // is skipped.
            if (contentView instanceof FallbackImageView)
            {
                fullImage = (FallbackImageView) contentView;
            }

            if (iconView != null)
            {
                iconImage = findIconImage(iconView);
            }

            // Icons load within one page of the current one and screenshots within two.
            updateIconImage(iconImage, position, i, 1, true);
            updateIconImage(fullImage, position, i, 2, false);
        }
    }

    /**
     * Sets the label of the current icon page; does nothing if that page is not attached.
     */
    private void updateLabel(int position)
    {
        View view = iconPager.findViewWithTag("item_" + position);
        TextView label = null;

        if (view != null)
        {
            label = findLabel(view);
        }

        if (label != null)
        {
            label.setText(items.get(position).getName());
        }
    }

    /**
     * Returns the view's position in the window with the visible frame's top removed, the
     * coordinate space used for draggingIcon and the remove box.
     */
    private int[] getWindowLocation(View v)
    {
        int[] loc = new int[2];

        v.getLocationInWindow(loc);

        Rect winFrame = new Rect();

        getWindowVisibleDisplayFrame(winFrame);

        // Example: window y 300 with the visible frame starting at 72 gives 228.
        loc[1] -= winFrame.top;

        return loc;
    }

    /**
     * Opens the app at index: both pagers scroll to it and the menu hides, then either the running
     * session is checked or the chosen app is started.
     */
    final void selectItem(final int index)
    {
        // Ignored while busy, while the menu is not open (touches not blocked), while closing, or
        // while details or search have set touchBlocked.
        if (isBusy || !touchBlockingLayout.isTouchBlocked() || isClosing || touchBlocked)
        {
            return;
        }

        MallAppEntry selectedApp = items.get(index);

        iconPager.setCurrentItem(index, true);
        contentPager.setCurrentItem(index, true);

        // Choosing the app already running keeps its session instead of switching.
        boolean refreshSession = selectedApp.getAppId().equals(ConfigurationManager.getInstance().getBaseUrl());

        if (refreshSession)
        {
            postDelayed(new MallSessionCheckRunnable(this), 300);
        }

        // Must be set before hide(), which reads it to decide whether to fade the splash overlay
        // in.
        splashPending = !refreshSession;

        AnalyticsDispatcher.getInstance().trackTutorial(selectedApp.getAppId());

        // hide() runs right away; the follow-up runnables run 300 ms later.
        hide();

        if (!refreshSession)
        {
            postDelayed(new MallAddToCartRunnable(this, selectedApp), 300);
        }
    }

    /**
     * Begins dragging the icon at index: a floating copy replaces it and the normal toolbar swaps
     * with the remove toolbar.
     */
    final void startDrag(int index)
    {
        overRemove = false;
        // Setting selectedItem makes onInterceptTouchEvent capture all following touches.
        selectedItem = items.get(index);
        selectedIcon = findIconImage(iconPager.findViewWithTag("item_" + index));
        selectedView = contentPager.findViewWithTag("item_" + index);

        draggingIcon.setColorFilter(null);

        // The icon page must be attached, since both lookups here are used without null checks.
        int[] iconLocation = getWindowLocation(selectedIcon);

        dragOrigin = new Point(iconLocation[0], iconLocation[1]);

        draggingIcon.setTranslationX(dragOrigin.x);
        draggingIcon.setTranslationY(dragOrigin.y);

        draggingIcon.setVisibility(VISIBLE);
        draggingIcon.setImageDrawable(selectedIcon.getDrawable());

        // The original icon stays in place, dimmed, while the copy moves.
        selectedIcon.setAlpha(0.1f);

        selectedView.animate().alpha(0.25f).setDuration(300);

        // The normal toolbar fades out while the remove toolbar fades in over the same 300 ms.
        normalToolbar.animate().alpha(0).setDuration(300).setListener(AnimationUtils2.createViewListener(normalToolbar));

        removeToolbar.setVisibility(VISIBLE);
        removeToolbar.setAlpha(0);
        removeToolbar.animate().alpha(1).setDuration(300).setListener(null);
    }

    /**
     * Fades the pagers out and the search view in; repeat calls while searching do nothing.
     */
    final void showSearch()
    {
        // Guard keeps a second call from restarting the fades.
        if (isSearching)
        {
            return;
        }

        isSearching = true;

        optionsLine.animate().alpha(0).setDuration(300);
        contentPager.animate().alpha(0).setDuration(300);
        iconPager.animate().alpha(0).setDuration(300);

        searchView.setVisibility(VISIBLE);
        searchView.setAlpha(0);
        searchView.animate().alpha(1).setDuration(300).setListener(null);
        searchView.focusSearch();

        contentContainer.animate().alpha(0).setDuration(300).setListener(AnimationUtils2.createViewListener(contentContainer));
    }

    /**
     * Reverses showSearch; does nothing unless a search is showing.
     */
    private void hideSearch()
    {
        if (isSearching)
        {
            isSearching = false;
            // Also lifts the block on selectItem set while searching.
            touchBlocked = false;

            searchView.animate().alpha(0).setDuration(300).setListener(AnimationUtils2.createViewListener(searchView));

            // Made visible before the fade-in, since only alpha was changed by showSearch.
            contentPager.setVisibility(VISIBLE);
            iconPager.setVisibility(VISIBLE);

            contentPager.setAlpha(0);
            iconPager.setAlpha(0);

            optionsLine.animate().alpha(1).setDuration(300);
            contentPager.animate().alpha(1).setDuration(300);
            iconPager.animate().alpha(1).setDuration(300);

            contentContainer.setVisibility(VISIBLE);
            contentContainer.setAlpha(0);
            contentContainer.animate().alpha(1).setDuration(300).setListener(null);
        }
    }

    /**
     * Sends the dragged icon back to its start position and restores the page and toolbar.
     */
    private void returnDraggingIcon()
    {
        // The overlay runnable runs only once the 300 ms return finishes.
        draggingIcon.animate().translationX(dragOrigin.x).translationY(dragOrigin.y).setDuration(300).setInterpolator(new DecelerateInterpolator(1.5f)).setListener(
            AnimationUtils2.createRunnableListener(new MallHideOverlayRunnable(this)));

        // selectedItem is cleared here, so touches reach the pagers again before the icon has
        // finished returning.
        showNormalToolbar();

        selectedView.animate().alpha(1).setDuration(300);
    }

    /**
     * Ends the drag state and swaps the remove toolbar back for the normal one.
     */
    final void showNormalToolbar()
    {
        // Clearing this stops onInterceptTouchEvent from taking touches.
        selectedItem = null;

        removeToolbar.animate().alpha(0).setDuration(300).setListener(AnimationUtils2.createViewListener(removeToolbar));

        normalToolbar.setVisibility(VISIBLE);
        normalToolbar.setAlpha(0);
        normalToolbar.animate().alpha(1).setDuration(300).setListener(null);
    }

    /**
     * Animates the dragged app away and slides neighbouring pages into its place; the reload
     * runnable runs after the 500 ms shrink.
     */
    private void removeItem()
    {
        // selectedItem stays set during removal, so a second release could reach here; the flag
        // stops a repeat.
        if (isRemoving)
        {
            return;
        }

        isRemoving = true;

        int[] rawLocation = getWindowLocation(removeBox);

        // Centres the icon on the remove box: box x 400, width 200, icon 120 gives 400 + 100 - 60
        // = 440.
        int targetX = rawLocation[0] + removeBox.getMeasuredWidth() / 2 - draggingIcon.getMeasuredWidth() / 2;
        int targetY = rawLocation[1] + removeBox.getMeasuredHeight() / 2 - draggingIcon.getMeasuredHeight() / 2;

        // The icon moves into the box and shrinks to nothing at the same time.
        draggingIcon.animate().translationX(targetX).translationY(targetY).scaleX(0).scaleY(0).setDuration(500).setListener(
            AnimationUtils2.createRunnableListener(new MallReloadRunnable(this)));

        // The removed screenshot slides down by its own height, out of sight.
        selectedView.animate().translationY(selectedView.getMeasuredHeight()).setDuration(500);

        // Lookup by equality in the current list; the icon page at that position must be attached.
        int selectedPosition = items.indexOf(selectedItem);
        View iconView = iconPager.findViewWithTag("item_" + selectedPosition);

        iconView.animate().alpha(0).setDuration(500);

        // If the running app is removed, the live content layout fades out too.
        if (items.get(selectedPosition).getAppId().equals(ConfigurationManager.getInstance().getBaseUrl()))
        {
            touchBlockingLayout.animate().alpha(0).setDuration(500).setListener(AnimationUtils2.createViewListener(touchBlockingLayout));
        }

        // Not the last page: every later page shifts one page width plus margin to the left.
        if (selectedPosition < items.size() - 1)
        {
            // move left the rest
            for (int i = selectedPosition + 1; i < items.size(); i++)
            {
                iconView = iconPager.findViewWithTag("item_" + i);

                View fullView = contentPager.findViewWithTag("item_" + i);

                iconView.animate().translationX(-iconView.getMeasuredWidth() - iconPager.getPageMargin()).setDuration(500);

                ViewPropertyAnimator animator = fullView.animate().translationX(-fullView.getMeasuredWidth() - contentPager.getPageMargin()).setDuration(500);

                // The page that takes the removed spot is brought to full opacity and its resting
                // position.
                if (i == selectedPosition + 1)
                {
                    animator.alpha(1).translationY(0);

                    // Image alpha is separate from view alpha and was lowered by
                    // applyPageTransform, so it is reset to 255 here.
                    if (fullView instanceof ImageView)
                    {
                        ((ImageView) fullView).setImageAlpha(255);
                    }
                }
            }
        }
        else
        {
            // Last page: every earlier page shifts right instead, so the previous page fills the
            // gap; with one app this loop does nothing.
            for (int i = 0; i < selectedPosition; i++)
            {
                iconView = iconPager.findViewWithTag("item_" + i);

                View fullView = contentPager.findViewWithTag("item_" + i);

                iconView.animate().translationX(iconView.getMeasuredWidth() + iconPager.getPageMargin()).setDuration(500);

                // Each page's translation is handed to the reset runnable when its slide ends.
                ViewPropertyAnimator animator = fullView.animate().translationX(fullView.getMeasuredWidth() + contentPager.getPageMargin()).setDuration(500).setListener(
                    AnimationUtils2.createRunnableListener(new MallTranslationResetRunnable(this, fullView)));

                if (i == selectedPosition - 1)
                {
                    animator.alpha(1).translationY(0);
                }
            }

            // Drives the refresh update listener over the same 500 ms as the slides.
            ValueAnimator anim = ValueAnimator.ofFloat(0, 1);

            anim.setDuration(500);
            anim.setInterpolator(new DecelerateInterpolator(1.5f));
            anim.addUpdateListener(new MallRefreshUpdateListener(this));
            anim.start();
        }
    }

    /**
     * While the menu is open, places the touch-blocking layout relative to the first screenshot
     * page, allowing for the current scale of the content pager.
     */
    final void updateContentPosition()
    {
        // When the menu is closed the layout keeps its position.
        if (touchBlockingLayout.isTouchBlocked())
        {
            View firstFullView = contentPager.findViewWithTag("item_0");

            if (firstFullView != null)
            {
                int[] rawLocation = getWindowLocation(firstFullView);

                float rawWidth = getResources().getDisplayMetrics().widthPixels;
                float boundaryReservedPixels = 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
                float targetWidth = rawWidth - boundaryReservedPixels;
                float scale = targetWidth / rawWidth;

                // Fraction of the shrink completed, times 48dp: target scale 0.733 and current
                // scale 0.867 give 0.5, so 24dp; fully shrunk gives 48dp.
                float targetAwayLeft = (1 - contentPager.getScaleX()) / (1 - scale) * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                    getResources().getDisplayMetrics());

                Rect viewBounds = new Rect();

                getWindowVisibleDisplayFrame(viewBounds);

                float targetX = rawLocation[0] - targetAwayLeft;
                // Vertical position combines the first page's own drop, scaled by the container,
                // with the pager's offset from expandMenu.
                float targetY = firstFullView.getTranslationY() * contentContainer.getScaleY() + contentPager.getTranslationY();

                // Only translation changes; the layout's size and scale are left alone.
                touchBlockingLayout.setTranslationX(targetX);
                touchBlockingLayout.setTranslationY(targetY);
            }
        }
    }

    @Override
    public void setOptionsHandler(OptionsHandler options)
    {
        optionsHandler = options;
    }

    /**
     * Receives the live content layout and registers this menu for its blocked touches; null is
     * stored without a listener.
     */
    @Override
    public void setContent(TouchBlockingRelativeLayout touchBlocker)
    {
        touchBlockingLayout = touchBlocker;

        // Passing null leaves any earlier listener on the previous layout in place.
        if (touchBlockingLayout != null)
        {
            touchBlockingLayout.setTouchBlockedListener(this);
        }
    }

    private Toolbar toolbar;

    /**
     * Finds the icon image inside an icon page; findViewById returns null when the view has no
     * such child.
     */
    public static FallbackImageView findIconImage(View view)
    {
        return (FallbackImageView) view.findViewById(R.id.imgMallIcon);
    }

    /**
     * Finds the app-name label inside an icon page; null when the view has no such child.
     */
    public static TextView findLabel(View view)
    {
        return (TextView) view.findViewById(R.id.lblAppName);
    }
}
