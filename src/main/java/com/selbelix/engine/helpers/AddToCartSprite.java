/*
 * Animates a bitmap snapshot of a view flying from that view's place on screen toward an
 * action-bar-sized square at the top-right corner of the sprite's parent. flyTo cancels any
 * earlier flight, copies the target's pixels into this ImageView, positions the sprite over the
 * target through RelativeLayout margins, hides the target and starts a 400 ms value animation. The
 * fields target, animator and endAction hold the state of the current flight. reset clears that
 * state and runs the pending end action, and onMeasure sizes the sprite to the snapshot while a
 * flight is active.
 */
package com.selbelix.engine.helpers;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

public class AddToCartSprite extends ImageView {

    public AddToCartSprite(Context context) {
        super(context);
    }

    public AddToCartSprite(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddToCartSprite(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Fades the target back in from transparent and 95% scale to full size over 200 ms. It reads
     * the target field, so it only works while a flight is active.
     */
    @SuppressWarnings("deprecation")
    final void animateIn() {
        target.setVisibility(View.VISIBLE);
        target.setAlpha(0);
        target.setScaleX(0.95f);
        target.setScaleY(0.95f);

        target.animate()
                .alpha(1)
                .scaleX(1)
                .scaleY(1)
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(200)
                .setListener(new AddToCartSpriteAnimatorListener(this));
    }

    /**
     * Listeners are removed before cancel, because cancelling still calls onAnimationEnd on any
     * attached listener and would finish the old flight a second time. The target's pending
     * property-animation listener is also dropped, and the target is made visible and opaque
     * again.
     */
    private void reset() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        if (target != null) {
            target.animate().setListener(null);
            target.clearAnimation();
            target.setAlpha(1);
            target.setVisibility(View.VISIBLE);
            target = null;
        }
        // The end action is cleared after it runs, so each flyTo callback runs at most once,
        // either here or when the flight ends.
        if (endAction != null) {
            endAction.run();
            endAction = null;
        }
    }

    /**
     * Non-null only while a flight is in progress; onMeasure and reset both check it.
     */
    View target;
    ValueAnimator animator;
    Runnable endAction;
    private int targetWidth;
    private int targetHeight;

    @SuppressWarnings({ "deprecation" })
    public void flyTo(View target, Runnable endAction) {
        // Ends any flight still running first, which restores its target and fires its end action
        // before the new one is stored.
        reset();

        this.endAction = endAction;
        this.target = target;
        targetWidth = this.target.getMeasuredWidth();
        targetHeight = this.target.getMeasuredHeight();
        {
            // The target must already be measured with a nonzero width and height, because
            // Bitmap.createBitmap rejects zero dimensions.
            final Bitmap bitmap = Bitmap.createBitmap(targetWidth, targetHeight,
                    Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            this.target.draw(canvas);
            this.setImageBitmap(bitmap);
        }
        this.setVisibility(View.VISIBLE);

        // Place the sprite over the target's location in the window
        int[] location = new int[2];
        target.getLocationInWindow(location);
        // The sprite must be a child of a RelativeLayout and its context must be an Activity, or
        // these casts throw ClassCastException.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        {
            Rect r = new Rect();
            ((Activity) getContext()).getWindow()
                    .getDecorView()
                    .getWindowVisibleDisplayFrame(r);
            // getLocationInWindow counts pixels from the window top, which includes the status
            // bar. Subtracting the visible frame's top aligns the sprite with the target inside
            // the content area.
            int statusBarHeight = r.top;
            lp.leftMargin = location[0];
            lp.topMargin = location[1] - statusBarHeight;
        }
        setVisibility(View.VISIBLE);

        // Only the sprite should be visible during the flight; reset makes the target visible
        // again.
        target.setVisibility(View.INVISIBLE);

        // Calculate the difference

        ViewGroup rootView = (ViewGroup) getParent();

        // Translation values are deltas from the sprite's centre. For example, with an action bar
        // height of 112 px, a root width of 1080, and a 200x100 target at margins (100, 300), the
        // start is (200, 350) and the deltas are (1080-56-200, 56-350) = (824, -294).
        int startX = lp.leftMargin + targetWidth / 2;
        int startY = lp.topMargin + targetHeight / 2;
        int endX = ((getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material) / 2));
        endX = (rootView.getMeasuredWidth() - endX) - startX;
        int endY = ((getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material) / 2));
        endY = -startY + endY;

        final int childX = endX;
        final int childY = endY;
        // The end scale shrinks or stretches the snapshot to the action bar height on each axis.
        // With the same 200x100 target, the end scales are 112/200 = 0.56 and 112/100 = 1.12.
        final int endTarget = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
        final float endScaleX = (float) endTarget / (float) targetWidth;
        final float endScaleY = (float) endTarget / (float) targetHeight;

        // The sprite view is reused from one flight to the next, so scale, translation and alpha
        // left over from an earlier flight are reset to their rest values.
        setScaleX(1f);
        setScaleY(1f);

        setTranslationX(0);
        setTranslationY(0);
        setAlpha(1);

        // A plain 0 to 1 fraction drives the flight. The update listener is given the translation
        // deltas and end scales computed above.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(400);
        animator.addUpdateListener(new AddToCartSpriteAnimator(this,childX, childY, endScaleX, endScaleY));

        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AddToCartAnimatorListener(this));
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // While a flight is active, the sprite is forced to the exact size of the captured target,
        // so the snapshot is laid out at its original pixel size.
        if (target != null) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(targetHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
