/*
 * A ViewPager that shows pages built from bitmaps, image URLs or ready-made views, each paired
 * with a tag that is passed to an OnImageClickListener when its page is clicked. The setImages
 * methods store the items and tags, clear the view-to-tag map, and create or refresh an
 * ImagePagerAdapter, which builds each page on demand and records its tag in viewTags. A clicked
 * page can be outlined: onItemClick selects it, onLayout fits highlightRect to it and dispatchDraw
 * strokes that rectangle. An optional Handler-based auto-scroll advances one page per interval,
 * restarts its countdown on every scroll, and is stopped by stopAutoScroll or onComplete.
 */
package com.selbelix.engine.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbelix.engine.asset.AssetImageView;
import com.selbelix.engine.asset.AssetLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class HorizontalImagePicker extends ViewPager implements View.OnClickListener, Callback {

    public interface OnImageClickListener {
        public void onImageClick(HorizontalImagePicker imagePicker, Object tag);
    }

    /**
     * Adapter over the outer items and tags lists. Each page is singleImageWidthFraction of the
     * pager's width, so a value below 1 shows several pages at once.
     */
    protected class ImagePagerAdapter extends PagerAdapter {
        @Override public int getCount() {
            if (items == null) return 0;
            else return items.size();
        }
        @Override public float getPageWidth(int position) {
            return singleImageWidthFraction;
        }
        @Override public boolean isViewFromObject(View view, Object object) {
            return (object == (Object)view);
        }
        /**
         * Returning POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, so
         * replacing the lists takes effect at once.
         */
        @Override public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View)object;
            // Removing the tag keeps viewTags limited to attached pages; a page view that
            // implements Callback is then told it is finished through onComplete.
            viewTags.remove(view);
            container.removeView(view);
            if (view instanceof Callback) {
                Callback cb = (Callback)view;
                cb.onComplete();
            }
        }

        @Override public Object instantiateItem(ViewGroup container, int position) {

            // Get current image and tag
            Object tag = tags.get(position);
            // tags and items have equal length, because each setter checks this before storing
            // them.
            Object item = items.get(position);

            // Create image view
            View view = null;

            // Construct image view from a bitmap
            if (item instanceof Bitmap) {
                Bitmap image = (Bitmap)item;
                ImageView imageView = new ImageView(HorizontalImagePicker.this.getContext());
                imageView.setImageBitmap(image);
                imageView.setOnClickListener(HorizontalImagePicker.this);
                container.addView(imageView);
                viewTags.put(imageView, tag);
                view = imageView;
            }

            // Construct image view from a URL
            if (item instanceof String) {
                String url = (String)item;
                AssetImageView assetImageView = new AssetImageView(HorizontalImagePicker.this.getContext());
                // Without a named loading style, the URL image uses the transparent loading style.
                if (loadingStyleName != null) {
                    assetImageView.setLoadingStyleFromString(loadingStyleName);
                } else {
                    assetImageView.loadingStyle = AssetImageView.LoadingStyle.Transparent;
                }
                if (scalingName != null) {
                    assetImageView.setScalingFromString(scalingName);
                }
                assetImageView.setOnClickListener(HorizontalImagePicker.this);
                container.addView(assetImageView);
                viewTags.put(assetImageView, tag);
                assetImageView.setImageFromUrl(url, AssetLoader.CachePolicy.NoCache);
                view = assetImageView;
            }

            // Use a ready-made view
            if (item instanceof View) {
                view = (View)item;
                view.setOnClickListener(HorizontalImagePicker.this);
                container.addView(view);
                viewTags.put(view, tag);
            }

            // An item of any other type leaves view null, and null is returned as the page object.
            return view;
        }
    }

    /**
     * Non-null only while auto-scroll is running; onScrollChanged and stopAutoScroll use it as the
     * running flag.
     */
    protected Handler autoScrollHandler;
    protected Runnable autoScrollTask;

    protected ArrayList<Object> tags;
    protected ArrayList<?> items;

    /**
     * Maps each attached page view to its tag so clicks can be resolved; filled by instantiateItem
     * and emptied by destroyItem and the setImages methods.
     */
    protected HashMap<View, Object> viewTags;

    protected float singleImageWidthFraction;

    protected Rect highlightRect;

    protected View selectedView;
    protected int imageSpacing;

    /**
     * Total absolute movement per axis since ACTION_DOWN, used to tell horizontal drags from
     * vertical ones.
     */
    private float totalDeltaX;
    private float totalDeltaY;
    private float lastX;
    private float lastY;

    /**
     * Seconds between automatic page advances; 0 turns auto-scroll off.
     */
    protected float autoScrollInterval;

    /**
     * False until the first layout after new items, which then resets the scroll to the origin.
     */
    protected boolean scrolledToStart;

    public OnImageClickListener onImageClickListener;
    public boolean highlightEnabled;
    public int highlightWidth;
    public int highlightColor;
    protected Paint highlightPaint;

    public AnimationHelper.AnimationType transition;

    public int initialPage;
    public int lastPage;

    public String loadingStyleName;
    public String scalingName;

    public HorizontalImagePicker(Context context) {
        super(context);
        initialize();
    }

    @Override
    public void onComplete() {
        stopAutoScroll();
        // Clearing the adapter removes every page through destroyItem, which forwards onComplete
        // to page views that implement Callback.
        setAdapter(null);
    }

    public void setAutoScrollInterval(float autoScrollInterval) {
        this.autoScrollInterval = autoScrollInterval;
        // A timer starts only when none is running, e.g. 2.5 s posts the task after 2500 ms;
        // changing a nonzero interval while it runs keeps the current Handler, and onScrollChanged
        // uses the new interval from the next scroll.
        if ((this.autoScrollInterval != 0) && (autoScrollHandler == null)) {
            autoScrollHandler = new Handler();
            autoScrollTask = new HorizontalImagePickerAutoScroller(this);
            autoScrollHandler.postDelayed(autoScrollTask, Math.round(this.autoScrollInterval * 1000));
        } else if (this.autoScrollInterval == 0) {
            stopAutoScroll();
        }
    }

    void setSelectedView(View view) {
        // Selection is ignored when highlighting is off; requestLayout lets onLayout compute
        // highlightRect for the new view.
        if (highlightEnabled) {
            selectedView = view;
            requestLayout();
            invalidate();
        }
    }

    /**
     * Only edits existing layout params; if none are set this does nothing, and it does not
     * request a new layout.
     */
    public void setHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = height;
        }
    }

    void onItemClick(View view) {
        Object tag = viewTags.get(view);
        // A view with no tag is ignored, and the page is selected only when a listener is set.
        if (tag != null) {
            if (onImageClickListener != null) {
                onImageClickListener.onImageClick(this, tag);
                setSelectedView(view);
            }
        }
    }

    @Override protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // highlightRect comes from onLayout; drawing after the children keeps the outline on top
        // of the pages.
        if (selectedView != null) {
            highlightPaint.setColor(highlightColor);
            highlightPaint.setStrokeWidth(highlightWidth);
            canvas.drawRect(highlightRect, highlightPaint);
        }
    }

    void initialize() {
        items = null;
        onImageClickListener = null;
        viewTags = new HashMap<View, Object>();
        singleImageWidthFraction = 1.0f;
        highlightEnabled = true;
        highlightColor = 0xFF000000;
        highlightWidth = 1;
        highlightPaint = new Paint();
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightRect = new Rect();
        selectedView = null;
        imageSpacing = 0;
        transition = AnimationHelper.AnimationType.FadeIn;
        // Keeps two pages on each side of the current one alive.
        setOffscreenPageLimit(2);
        initialPage = 0;
        lastPage = 0;
        loadingStyleName = null;
        scalingName = null;
        autoScrollHandler = null;
        autoScrollInterval = 0;
        scrolledToStart = false;
    }

    public void stopAutoScroll() {
        if (autoScrollHandler != null) {
            autoScrollHandler.removeCallbacks(autoScrollTask);
            autoScrollHandler = null;
            autoScrollTask = null;
        }
    }

    void autoScrollNext() {
        int item = getCurrentItem();
        PagerAdapter adapter = getAdapter();
        if (adapter != null) {
            int count = adapter.getCount();
            if (count > 0) {
                // Wraps from the last page to the first, e.g. from page 4 of 5 to page 0.
                item = (item + 1) % count;
                setCurrentItem(item, true);
            }
        }
    }

    @Override public void onClick(View view) {
        onItemClick(view);
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Asks the parent not to intercept at the start of every event, so horizontal swipes stay
        // with this pager.
        getParent().requestDisallowInterceptTouchEvent(true);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                totalDeltaY = 0;
                totalDeltaX = 0;
                lastX = ev.getX();
                lastY = ev.getY();
            } break;

            case MotionEvent.ACTION_MOVE: {
                float x = ev.getX();
                float y = ev.getY();
                // Movement is summed in absolute terms, so back-and-forth motion still counts
                // toward the axis.
                totalDeltaX += Math.abs(x - lastX);
                totalDeltaY += Math.abs(y - lastY);
                lastX = x;
                lastY = y;
                // Let the parent take over mostly vertical gestures
                if (totalDeltaY > totalDeltaX) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
            } break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // The first layout after new items jumps the scroll back to the origin before the pages
        // are laid out.
        if (!scrolledToStart) {
            scrolledToStart = true;
            scrollTo(0, 0);
        }

        super.onLayout(changed, l, t, r, b);
        if (selectedView != null) {
            // Inset by half the stroke width so the outline, which is drawn centred on the
            // rectangle's edge, stays inside the selected page; a width of 4 gives an inset of 2.
            int padding = highlightWidth / 2;
            highlightRect.left = selectedView.getLeft() + padding;
            highlightRect.bottom = selectedView.getBottom() - padding;
            highlightRect.top = selectedView.getTop() + padding;
            highlightRect.right = selectedView.getRight() - padding;
        }
    }

    @Override protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Any scroll, by the user or by auto-scroll, pushes the next automatic advance a full
        // interval away.
        if (autoScrollHandler != null) {
            autoScrollHandler.removeCallbacks(autoScrollTask);
            autoScrollHandler.postDelayed(autoScrollTask, Math.round(autoScrollInterval * 1000));
        }
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        PagerAdapter adapter = getAdapter();
        if (adapter == null) return super.onTouchEvent(event);
        int count = adapter.getCount();
        if (count == 0) return super.onTouchEvent(event);
        float fw = adapter.getPageWidth(0);
        // If all pages together are narrower than the pager, e.g. 3 pages at 0.3 is 0.9, there is
        // nothing to scroll and the touch is refused; page 0's width stands for all pages because
        // the adapter gives each the same fraction.
        if ((fw * count) < 1.0f) return false;
        return super.onTouchEvent(event);
    }

    public void setImageSpacing(int imageSpacing) {
        // Used as the ViewPager page margin, the gap between neighbouring pages.
        setPageMargin(imageSpacing);
        this.imageSpacing = imageSpacing;
    }

    public void setImages(ArrayList<Object> tags, ArrayList<Bitmap> images) {
        // A null list or a size mismatch leaves the current content unchanged.
        if (tags == null) return;
        if (images == null) return;
        if (tags.size() != images.size()) return;
        viewTags.clear();
        selectedView = null;
        items = images;
        this.tags = tags;
        PagerAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new ImagePagerAdapter();
            setAdapter(adapter);
        }
        // Goes back to the first page without animation, and the flag makes the next layout reset
        // the scroll position.
        setCurrentItem(0, false);
        scrolledToStart = false;
    }

    public void setImagesWithUrls(ArrayList<Object> tags, ArrayList<Object> urls) {
        if (tags == null) return;
        if (urls == null) return;
        if (tags.size() != urls.size()) return;
        viewTags.clear();
        selectedView = null;
        items = urls;
        this.tags = tags;
        PagerAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new ImagePagerAdapter();
            setAdapter(adapter);
        }
        setCurrentItem(0, false);
        scrolledToStart = false;
    }

    public void setImagesWithViews(ArrayList<Object> tags, ArrayList<View> views, int selectedViewIndex) {
        if (tags == null) return;
        if (views == null) return;
        if (tags.size() != views.size()) return;
        // Unlike the other setters, this one sets the selection from selectedViewIndex instead of
        // clearing it; an out-of-range index keeps any earlier selection.
        if ((selectedViewIndex >= 0) && (selectedViewIndex < views.size())) {
            setSelectedView(views.get(selectedViewIndex));
        }
        viewTags.clear();
        items = views;
        this.tags = tags;
        PagerAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new ImagePagerAdapter();
            setAdapter(adapter);
        }
        setCurrentItem(0, false);
        scrolledToStart = false;
    }

    public void setSingleImageWidthFraction(float singleImageWidthFraction) {
        this.singleImageWidthFraction = singleImageWidthFraction;
        PagerAdapter adapter = getAdapter();
        if (adapter != null) {
            // Rebuilds the pages so the new width fraction takes effect.
            adapter.notifyDataSetChanged();
        }
    }
}
