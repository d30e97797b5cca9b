package com.selbelix.engine.helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Carousel of item views around a current item at its centre. Views come from the DataSource, one
 * per item in the visible window, and are handed back through the Delegate and reused when their
 * item leaves it. Dragging moves the items, a fling carries them on, and they always come to rest
 * with an item at the centre. The CarouselType decides where items sit around the current one.
 * A tap on an item that the Delegate lets be selected brings it to the centre and reports it.
 */
public class iCarousel extends ViewGroup {

    public enum CarouselType {
        CoverFlow,
        CoverFlow2,
        Wheel,
        Cylinder,
        Linear,
        Rotary,
        TimeMachine
    }

    public interface DataSource {
        public int numberOfItems(iCarousel carousel);

        /**
         * reusingView is a view that left the carousel, or null. Returning null leaves the item
         * without a view.
         */
        public View viewForItem(iCarousel carousel, int index, View reusingView);

        /**
         * How many items a drag can pull the carousel past either end before it springs back.
         */
        public int numberOfPlaceholders(iCarousel carousel);
    }

    public interface Delegate {
        /**
         * Distance in pixels between the centres of neighbouring items. 0 or less uses the size of
         * the item views.
         */
        public float itemWidth(iCarousel carousel);

        /**
         * Factor applied to itemWidth; 0 or less means 1.
         */
        public float itemSpacing(iCarousel carousel);

        public int numberOfVisibleItems(iCarousel carousel);

        /**
         * The view has been taken out of the carousel and may be handed back later for reuse.
         */
        public void onViewRecycled(iCarousel carousel, View view);

        public boolean shouldSelectItem(iCarousel carousel, int index);

        public void onItemSelected(iCarousel carousel, int index);
    }

    /**
     * Width and height of an item view, with insets (margins) around it inside its slot. Negative
     * insets let a view reach over its neighbours.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(int width, int height, int left, int top, int right, int bottom) {
            super(width, height);
            setMargins(left, top, right, bottom);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public void setInsets(int left, int top, int right, int bottom) {
            setMargins(left, top, right, bottom);
        }
    }

    private static final float FLING_SECONDS = 0.3f;
    private static final float MAX_TILT = 50f;

    public CarouselType type = CarouselType.Linear;
    public boolean vertical;
    /**
     * Scales how far a fling carries the items.
     */
    public float scrollSensitivity = 1f;
    /**
     * Scales how far a drag moves the items.
     */
    public float dragSensitivity = 1f;
    /**
     * The count read from the data source by the last reloadData.
     */
    public int numberOfItems;

    private DataSource dataSource;
    private Delegate delegate;

    /**
     * Position in items: item i is at the centre when scrollOffset is i.
     */
    private float scrollOffset;
    private final SparseArray<View> itemViews = new SparseArray<View>();
    private final ArrayList<View> recycledViews = new ArrayList<View>();
    private final HashMap<View, Float> itemDepths = new HashMap<View, Float>();
    private Integer[] drawingOrder = new Integer[0];

    private ValueAnimator scrollAnimator;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private boolean dragging;
    private float downPosition;
    private float downOffset;

    public iCarousel(Context context) {
        this(context, null);
    }

    public iCarousel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public iCarousel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setChildrenDrawingOrderEnabled(true);
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
        reloadData();
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
        requestLayout();
    }

    /**
     * Recounts the items and asks again for every view, with none to reuse, since sizes may have
     * changed. The current item is kept when it still exists.
     */
    public void reloadData() {
        for (int i = itemViews.size() - 1; i >= 0; i--) {
            recycle(itemViews.valueAt(i));
        }
        itemViews.clear();
        recycledViews.clear();

        numberOfItems = (dataSource != null) ? Math.max(0, dataSource.numberOfItems(this)) : 0;
        scrollOffset = clampOffset(scrollOffset, 0);

        requestLayout();
        invalidate();
    }

    /**
     * Moves by count items over duration seconds; 0 or less moves at once.
     */
    public void scrollByNumberOfItems(int count, float duration) {
        if (numberOfItems == 0) return;
        stopScrolling();
        float target = Math.round(scrollOffset) + count;
        scrollToOffset(wraps() ? target : clampOffset(target, 0), duration);
    }

    /**
     * Stops scrolling and hands every view back through the delegate. The data source and delegate
     * are dropped, so the carousel shows nothing until they are set again.
     */
    public void cleanup() {
        stopScrolling();
        for (int i = itemViews.size() - 1; i >= 0; i--) {
            recycle(itemViews.valueAt(i));
        }
        itemViews.clear();
        recycledViews.clear();
        itemDepths.clear();
        dataSource = null;
        delegate = null;
        numberOfItems = 0;
        invalidate();
    }

    // Layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + params.leftMargin + params.rightMargin);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + params.topMargin + params.bottomMargin);
        }
        // The carousel takes all the room it is offered; only an unbounded side follows its items.
        setMeasuredDimension(measureSide(widthMeasureSpec, maxWidth + getPaddingLeft() + getPaddingRight()),
                measureSide(heightMeasureSpec, maxHeight + getPaddingTop() + getPaddingBottom()));
    }

    private static int measureSide(int spec, int content) {
        return (MeasureSpec.getMode(spec) == MeasureSpec.UNSPECIFIED) ? content : MeasureSpec.getSize(spec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            for (int i = 0; i < getChildCount(); i++) {
                measureItem(getChildAt(i));
            }
        }
        updateItemViews();
    }

    private void measureItem(View view) {
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        int widthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                getPaddingLeft() + getPaddingRight() + params.leftMargin + params.rightMargin, params.width);
        int heightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY),
                getPaddingTop() + getPaddingBottom() + params.topMargin + params.bottomMargin, params.height);
        view.measure(widthSpec, heightSpec);
    }

    /**
     * Centres the view's slot (the view plus its insets) in the carousel.
     */
    private void layoutItem(View view) {
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        int slotWidth = width + params.leftMargin + params.rightMargin;
        int slotHeight = height + params.topMargin + params.bottomMargin;
        int left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - slotWidth) / 2 + params.leftMargin;
        int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - slotHeight) / 2 + params.topMargin;
        view.layout(left, top, left + width, top + height);
    }

    /**
     * Brings the views in line with scrollOffset: views of items that left the visible window are
     * recycled, missing ones are asked for, and every view is placed.
     */
    private void updateItemViews() {
        if (getWidth() == 0 || getHeight() == 0) return;

        ArrayList<Integer> visible = visibleIndexes();
        for (int i = itemViews.size() - 1; i >= 0; i--) {
            if (!visible.contains(itemViews.keyAt(i))) {
                View view = itemViews.valueAt(i);
                itemViews.removeAt(i);
                recycle(view);
            }
        }

        for (int index : visible) {
            View view = itemViews.get(index);
            if (view == null) view = loadView(index);
            if (view == null) continue;

            layoutItem(view);
            placeItem(view, offsetOf(index));
        }

        updateDrawingOrder();
        invalidate();
    }

    private View loadView(int index) {
        if (dataSource == null) return null;

        View reusing = recycledViews.isEmpty() ? null : recycledViews.remove(recycledViews.size() - 1);
        View view = dataSource.viewForItem(this, index, reusing);
        // A reusable view that the data source did not take is let go.
        if (view == null) return null;

        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!checkLayoutParams(params)) {
            params = (params == null) ? generateDefaultLayoutParams() : generateLayoutParams(params);
        }
        addViewInLayout(view, -1, params, true);
        measureItem(view);
        itemViews.put(index, view);
        return view;
    }

    private void recycle(View view) {
        removeViewInLayout(view);
        itemDepths.remove(view);
        if (delegate != null) delegate.onViewRecycled(this, view);
        recycledViews.add(view);
    }

    private boolean wraps() {
        return type == CarouselType.Rotary || type == CarouselType.Cylinder || type == CarouselType.Wheel;
    }

    private int visibleItemCount() {
        int count = (delegate != null) ? delegate.numberOfVisibleItems(this) : 0;
        return (count > 0) ? count : 3;
    }

    /**
     * The window spans the visible count around the centre, plus one item on the side the
     * carousel is moving towards.
     */
    private ArrayList<Integer> visibleIndexes() {
        ArrayList<Integer> indexes = new ArrayList<Integer>();
        int count = numberOfItems;
        int visible = visibleItemCount();
        if (count == 0) return indexes;

        if (wraps() && count <= visible) {
            for (int i = 0; i < count; i++) indexes.add(i);
            return indexes;
        }

        int first = (int) Math.floor(scrollOffset) - (visible - 1) / 2;
        int last = (int) Math.ceil(scrollOffset) + visible / 2;
        for (int i = first; i <= last; i++) {
            if (wraps()) {
                int index = ((i % count) + count) % count;
                if (!indexes.contains(index)) indexes.add(index);
            } else if (i >= 0 && i < count) {
                indexes.add(i);
            }
        }
        return indexes;
    }

    /**
     * Distance of the item from the centre in items; in a ring, the shorter way round.
     */
    private float offsetOf(int index) {
        float offset = index - scrollOffset;
        if (wraps() && numberOfItems > 0) {
            offset = offset % numberOfItems;
            if (offset < -numberOfItems / 2f) offset += numberOfItems;
            else if (offset >= numberOfItems / 2f) offset -= numberOfItems;
        }
        return offset;
    }

    /**
     * Keeps an offset in the item range, or up to slack items past it; a ring only wraps it.
     */
    private float clampOffset(float offset, int slack) {
        if (numberOfItems == 0) return 0;
        if (wraps()) {
            offset = offset % numberOfItems;
            return (offset < 0) ? offset + numberOfItems : offset;
        }
        return Math.max(-slack, Math.min(numberOfItems - 1 + slack, offset));
    }

    private float itemStep() {
        float width = (delegate != null) ? delegate.itemWidth(this) : 0;
        if (width <= 0) {
            View view = (itemViews.size() > 0) ? itemViews.valueAt(0) : null;
            if (view != null) {
                LayoutParams params = (LayoutParams) view.getLayoutParams();
                width = vertical ? view.getMeasuredHeight() + params.topMargin + params.bottomMargin
                        : view.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            }
        }
        if (width <= 0) width = (vertical ? getHeight() : getWidth()) / (float) visibleItemCount();

        float spacing = (delegate != null) ? delegate.itemSpacing(this) : 0;
        return Math.max(1f, width * ((spacing > 0) ? spacing : 1f));
    }

    private int ringCount() {
        int visible = visibleItemCount();
        return Math.max(1, wraps() ? Math.min(numberOfItems, visible) : visible);
    }

    /**
     * Radius at which neighbouring items of the ring are one step apart.
     */
    private static float ringRadius(float step, int ring) {
        if (ring <= 1) return 0;
        return (float) (step / (2 * Math.sin(Math.PI / ring)));
    }

    /**
     * Places the view for an item offset items from the centre. along runs with the scroll
     * direction, across perpendicular to it; depth below 0 is further away, which shrinks the view
     * and draws it behind nearer ones.
     */
    private void placeItem(View view, float offset) {
        float step = itemStep();
        float along = 0;
        float across = 0;
        float depth = 0;
        float tilt = 0;
        float spin = 0;
        float alpha = 1;
        float order;

        switch (type) {
            case Rotary:
            case Cylinder:
            case Wheel: {
                int ring = ringCount();
                double angle = offset * 2 * Math.PI / ring;
                float radius = ringRadius(step, ring);
                along = (float) (Math.sin(angle) * radius);
                order = (float) Math.cos(angle);
                if (type == CarouselType.Wheel) {
                    // The ring stands in the screen plane with its centre beyond the far side.
                    across = (float) ((1 - Math.cos(angle)) * radius);
                    spin = (float) Math.toDegrees(angle);
                } else {
                    depth = (float) ((Math.cos(angle) - 1) * radius);
                    if (type == CarouselType.Cylinder) {
                        tilt = (float) -Math.toDegrees(angle);
                        // Items on the back of the cylinder would show mirrored.
                        if (Math.cos(angle) < 0) alpha = 0;
                    }
                }
                break;
            }
            case CoverFlow:
            case CoverFlow2: {
                boolean second = type == CarouselType.CoverFlow2;
                // The first style tilts items over a whole step, the second within half a step.
                float tiltFraction = Math.max(-1f, Math.min(1f, second ? offset * 2 : offset));
                float near = Math.max(-1f, Math.min(1f, offset));
                along = step * (near * (second ? 0.9f : 0.75f) + (offset - near) * (second ? 0.25f : 0.3f));
                tilt = -tiltFraction * MAX_TILT;
                depth = -Math.abs(tiltFraction) * step * 0.5f;
                order = -Math.abs(offset);
                break;
            }
            case TimeMachine: {
                // Coming items wait behind and above the current one; passed items come forward
                // and fade out.
                depth = -offset * step * 0.5f;
                across = -Math.max(0, offset) * step * 0.1f;
                alpha = (offset < 0) ? Math.max(0, 1 + offset) : Math.max(0, 1 - offset / (visibleItemCount() + 1));
                order = -offset;
                break;
            }
            case Linear:
            default:
                along = offset * step;
                order = -Math.abs(offset);
                break;
        }

        float perspective = step * 2;
        float scale = perspective / (perspective - Math.min(depth, perspective / 2));

        if (vertical) {
            view.setTranslationX(across);
            view.setTranslationY(along);
            view.setRotationX(-tilt);
            view.setRotationY(0);
            view.setRotation(-spin);
        } else {
            view.setTranslationX(along);
            view.setTranslationY(across);
            view.setRotationX(0);
            view.setRotationY(tilt);
            view.setRotation(spin);
        }
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setAlpha(alpha);
        itemDepths.put(view, order);
    }

    private void updateDrawingOrder() {
        Integer[] order = new Integer[getChildCount()];
        for (int i = 0; i < order.length; i++) order[i] = i;
        Arrays.sort(order, new DepthComparator(this));
        drawingOrder = order;
    }

    final float depthOf(int childIndex) {
        Float depth = itemDepths.get(getChildAt(childIndex));
        return (depth != null) ? depth : Float.NEGATIVE_INFINITY;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Back to front; the order is rebuilt whenever the items are placed.
        return (drawingOrder.length == childCount) ? drawingOrder[i] : i;
    }

    private static class DepthComparator implements Comparator<Integer> {
        final iCarousel carousel;

        DepthComparator(iCarousel carousel) {
            this.carousel = carousel;
        }

        @Override
        public int compare(Integer a, Integer b) {
            return Float.compare(carousel.depthOf(a), carousel.depthOf(b));
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    // Scrolling

    private void scrollToOffset(float target, float seconds) {
        stopScrolling();
        if (seconds <= 0 || target == scrollOffset) {
            scrollOffset = clampOffset(target, 0);
            updateItemViews();
            return;
        }
        scrollAnimator = ValueAnimator.ofFloat(scrollOffset, target);
        scrollAnimator.setDuration((long) (seconds * 1000));
        scrollAnimator.setInterpolator(new DecelerateInterpolator());
        ScrollAnimationListener listener = new ScrollAnimationListener(this);
        scrollAnimator.addUpdateListener(listener);
        scrollAnimator.addListener(listener);
        scrollAnimator.start();
    }

    private void stopScrolling() {
        if (scrollAnimator != null) {
            ValueAnimator animator = scrollAnimator;
            scrollAnimator = null;
            animator.cancel();
        }
    }

    final void onScrollAnimated(float offset) {
        scrollOffset = offset;
        updateItemViews();
    }

    final void onScrollAnimationEnded(Animator animator) {
        if (scrollAnimator == animator) scrollAnimator = null;
        if (wraps()) scrollOffset = clampOffset(scrollOffset, 0);
    }

    private static class ScrollAnimationListener extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {
        final iCarousel carousel;

        ScrollAnimationListener(iCarousel carousel) {
            this.carousel = carousel;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            carousel.onScrollAnimated((Float) animation.getAnimatedValue());
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            carousel.onScrollAnimationEnded(animation);
        }
    }

    /**
     * Comes to rest on the nearest item, or further on in the direction of a fling.
     */
    private void settle(float velocity) {
        float itemsPerSecond = -velocity / itemStep() * scrollSensitivity;
        float target = Math.round(scrollOffset + itemsPerSecond * FLING_SECONDS);
        // A ring is brought back into the item range when the animation ends.
        if (!wraps()) target = clampOffset(target, 0);
        scrollToOffset(target, Math.min(1f, 0.25f + 0.1f * Math.abs(target - scrollOffset)));
    }

    @Override
    protected void onDetachedFromWindow() {
        stopScrolling();
        super.onDetachedFromWindow();
    }

    // Touch

    private float positionOf(MotionEvent ev) {
        return vertical ? ev.getY() : ev.getX();
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
    }

    private void startDrag(MotionEvent ev) {
        dragging = true;
        downPosition = positionOf(ev);
        downOffset = scrollOffset;
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
    }

    private void endTouch() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (numberOfItems == 0) return false;
        trackVelocity(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                downPosition = positionOf(ev);
                downOffset = scrollOffset;
                // A touch on moving items stops them and takes the gesture.
                if (scrollAnimator != null) {
                    stopScrolling();
                    startDrag(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(positionOf(ev) - downPosition) > touchSlop) startDrag(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) endTouch();
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (numberOfItems == 0) return false;
        trackVelocity(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopScrolling();
                downPosition = positionOf(ev);
                downOffset = scrollOffset;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(positionOf(ev) - downPosition) > touchSlop) startDrag(ev);
                if (dragging) {
                    int slack = (dataSource != null) ? Math.max(0, dataSource.numberOfPlaceholders(this)) : 0;
                    float moved = (positionOf(ev) - downPosition) / itemStep() * dragSensitivity;
                    scrollOffset = wraps() ? downOffset - moved : clampOffset(downOffset - moved, slack);
                    updateItemViews();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    settle(vertical ? velocityTracker.getYVelocity() : velocityTracker.getXVelocity());
                } else {
                    selectItemAt(ev.getX(), ev.getY());
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) settle(0);
                endTouch();
                return true;
        }
        return true;
    }

    /**
     * The front-most item view under the point, measured through each view's own transform.
     */
    private void selectItemAt(float x, float y) {
        Matrix inverse = new Matrix();
        for (int i = drawingOrder.length - 1; i >= 0; i--) {
            if (drawingOrder.length != getChildCount()) break;
            View child = getChildAt(drawingOrder[i]);
            if (child.getAlpha() <= 0) continue;

            float[] point = { x + getScrollX() - child.getLeft(), y + getScrollY() - child.getTop() };
            if (!child.getMatrix().isIdentity()) {
                if (!child.getMatrix().invert(inverse)) continue;
                inverse.mapPoints(point);
            }
            if (point[0] >= 0 && point[1] >= 0 && point[0] < child.getWidth() && point[1] < child.getHeight()) {
                int at = itemViews.indexOfValue(child);
                if (at >= 0) selectItem(itemViews.keyAt(at));
                return;
            }
        }
    }

    private void selectItem(int index) {
        if (delegate == null || !delegate.shouldSelectItem(this, index)) return;

        playSoundEffect(SoundEffectConstants.CLICK);
        if (Math.abs(offsetOf(index)) > 0.01f) {
            scrollToOffset(scrollOffset + offsetOf(index), 0.4f);
        }
        delegate.onItemSelected(this, index);
    }
}
