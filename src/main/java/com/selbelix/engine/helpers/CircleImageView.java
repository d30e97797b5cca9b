package com.selbelix.engine.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selbelix.engine.modules.ModuleManager;

/**
 * Custom view for displaying bitmaps clipped to a circle, switching between them with
 * left-gesture or right-gesture drags. The caller specifies a BitmapProvider object, which
 * supplies the bitmaps and is told when a drag starts, is cancelled or completes a swipe.
 */
public class CircleImageView extends RelativeLayout {

	//////////////////////////////////////////////////////////////////////
	// Public
	
	public interface BitmapProvider {

		/**
		 * Get the total number of bitmap objects, expected from this Collection.
		 */
		public int getTotalBitmaps();
		
		/**
		 * Return a bitmap at the specified offset. can also return null, if no bitmap is available.
		 */
		public Bitmap getBitmap(int offset);

		/**
		 * Drag cancelled callback. Ie; when the touch was released before a substantial enough move to start a drag.
		 */
		public void onDragCancel();

		/**
		 * Drag is being started
		 */
		public void onDragStart();

		/**
		 * Swipe completed.
		 */
		public void onSwipeEnd();
		
		/**
		 * Answer if we accept touches.
		 */
		public boolean canSwipe();
		
	} // BitmapProvider
	
	//////////////////////////////////////////////////////////////////////
	// Private
	BitmapProvider bitmapProvider;
	/**
	 * The three views are reused in rotation. Which one shows the previous, current or next bitmap
	 * is tracked only by its slot in imageViews.
	 */
	private ImageView firstImageView;
	private ImageView secondImageView;
	private ImageView thirdImageView;
	/**
	 * Slot 0 holds the previous bitmap, slot 1 the current one and slot 2 the next one.
	 * layoutViews stacks slot 0 on top and slot 2 at the bottom.
	 */
	private ImageView[] imageViews;
	
	private Path clipPath;
	
    private int currentIndex;
    private int viewWidth;

    private PointF downPoint;
    private PointF currentPoint;
    private long touchDownTime;
    private boolean touchEnded;
    private boolean isDragging;
    private boolean draggingRight;
    private boolean movingLeft;
    
    private boolean hidden;

	/**
	 * While set, onTouchEvent ignores gestures and animateClose does nothing.
	 */
	boolean isAnimating;

    
	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}
	
	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	public CircleImageView(Context context) {
		super(context);
		initViews();
	}

	/**
	 * Get the bitmap at the given offset from the current index, wrapping around at both ends.
	 */
	private Bitmap getBitmapAtOffset(int offset) {
		Bitmap bm;
		// Wraps by a single step only, which covers the -1, 0 and 1 offsets used here. With 5
		// bitmaps and currentIndex 0, offset -1 gives index 4; with currentIndex 4, offset 1 gives
		// 0.
		int index = currentIndex+offset;
		
		if (index < 0) {
			index = bitmapProvider.getTotalBitmaps()-1;
		} else if (index >= bitmapProvider.getTotalBitmaps()) {
			index = 0;
		}
		
		bm = bitmapProvider.getBitmap(index);
		return bm;
	}

	/**
	 * Set bitmap image to View, by resizing the image to the view.
	 */
	private void setBitmapToView(ImageView view, Bitmap bm) {
		// A null bitmap leaves the view's earlier image in place.
		if (bm != null) {
			view.setImageBitmap(bm);
			
			// Scales to this container's measured size, not the ImageView's own. FILL stretches
			// each axis on its own, so the bitmap's aspect ratio is not kept.
			RectF viewRect = new RectF(0, 0, this.getMeasuredWidth(),this.getMeasuredHeight());
			RectF imageRect = new RectF(0, 0, bm.getWidth(), bm.getHeight());
			
			Matrix matrix = new Matrix();
			matrix.setRectToRect(imageRect, viewRect, Matrix.ScaleToFit.FILL);
			view.setImageMatrix(matrix);
		}
	}	

	private void initViews() {
		currentIndex = 0;
		
		firstImageView = new ImageView(getContext());
		secondImageView = new ImageView(getContext());
		thirdImageView = new ImageView(getContext());
		
		firstImageView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		secondImageView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		thirdImageView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		firstImageView.setScaleType(ImageView.ScaleType.MATRIX);
		secondImageView.setScaleType(ImageView.ScaleType.MATRIX);
		thirdImageView.setScaleType(ImageView.ScaleType.MATRIX);

		clipPath = new Path();
		
		imageViews = new ImageView[] {firstImageView, secondImageView, thirdImageView };
		addView(firstImageView);
		addView(secondImageView);
		addView(thirdImageView);

		downPoint = new PointF();
		currentPoint = new PointF();
		
		// touchEnded starts true so move events before the first down are ignored.
		touchEnded = true;
	}

	/**
	 * Update the drag bitmap frame
	 */
	private void updateDragWidth() {
		ImageView view;
		// A right drag widens the previous view (slot 0) from zero over the current one. A left
		// drag narrows the current view (slot 1) to uncover the next one beneath it.
		if (draggingRight) {
			view = imageViews[0];
		} else {
			view = imageViews[1];
		}

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
		// Right drag: the width equals the finger's travel. Left drag: full width plus the
		// negative travel, e.g. width 300 and a move of -120 gives 180.
		params.width = draggingRight ? (int)(currentPoint.x - downPoint.x) : (int)((getMeasuredWidth())+(currentPoint.x - downPoint.x));
		// Clamped to 0..measured width so moving back past the start point or beyond the far edge
		// gives no negative or oversized width.
		if (params.width < 0) {
			params.width = 0;
		}
		if (params.width > getMeasuredWidth()) {
			params.width = getMeasuredWidth();
		}
		view.setLayoutParams(params);
		view.requestLayout();
	}

	/**
	 * Settle the animation of the view to its final location
	 */
	private void settleView() {
        // Undoes the StopPagerTouch broadcast sent when the drag started.
        ModuleManager.getInstance().notifyListener("AllowPagerTouch", null, null, ModuleManager.getInstance().getRootModule());
		isDragging = false;
		touchEnded = true;
		ImageView view;
		if (draggingRight) {
			view = imageViews[0];
		} else {
			view = imageViews[1];
		}
		// The direction of the last move decides the outcome. The dragged view ends fully closed
		// if the finger was last moving left, fully open otherwise.
		final int finalWidth = movingLeft ? 0 : getMeasuredWidth();

		// Duration scales with the remaining distance, 500 ms for a full width. With width 300,
		// current 180 and target 0 it is 300 ms.
		int duration = (int)(500f * ((float)Math.abs(view.getLayoutParams().width - finalWidth) / (float)getMeasuredWidth()));
	
		// A zero duration skips the animation and completes the swipe at once.
		if (duration > 0) {
			isAnimating = true;

			WidthAnimation anim = new WidthAnimation(view, finalWidth);
			anim.setDuration(duration);

			anim.setAnimationListener(new HideSpinnerListener(this));
			view.startAnimation(anim);
		} else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
			params.width = finalWidth;
			view.setLayoutParams(params);
			view.requestLayout();
			onSwipeComplete();
		}
	}

	/**
	 * Perform drag
	 */
	final void onSwipeComplete() {

		// Only a drag that ends in its own direction rotates. A reversed drag just returns the
		// view and leaves the index unchanged. onSwipeEnd is sent either way.
		if (!draggingRight && movingLeft) {
			rotateNext();
		} else if (draggingRight && !movingLeft) {
			rotatePrevious();
		}

		bitmapProvider.onSwipeEnd();
	}

	/**
	 * Rotate to the next image
	 */
	final void rotateNext() {
		// Incremented before loading so offset 1 below refers to the new next bitmap.
		currentIndex++;
		if (currentIndex >= bitmapProvider.getTotalBitmaps()) {
			currentIndex = 0;
		}

		ImageView zero = imageViews[0];
		ImageView one = imageViews[1];
		ImageView two = imageViews[2];

		// Shift the slots left. The old previous view is reused as the new next view and reloaded.
		imageViews[0] = one;
		imageViews[1] = two;
		imageViews[2] = zero;

		setBitmapToView(imageViews[2], getBitmapAtOffset(1));
		layoutViews();
	}

	/**
	 * Rotate to the previous image
	 */
	private void rotatePrevious() {
		// Mirror of rotateNext: the old next view is reused as the new previous view.
		currentIndex--;
		if (currentIndex < 0) {
			currentIndex = bitmapProvider.getTotalBitmaps()-1;
		}

		ImageView zero = imageViews[0];
		ImageView one = imageViews[1];
		ImageView two = imageViews[2];

		imageViews[0] = two;
		imageViews[1] = zero;
		imageViews[2] = one;

		setBitmapToView(imageViews[0], getBitmapAtOffset(-1));
		layoutViews();
	}

	private void layoutViews() {
		// The order of the bringChildToFront calls sets the stacking: slot 0 ends on top, slot 2
		// at the bottom. Slot 0 is collapsed to width 0 so the current image shows until a right
		// drag opens it.
		bringChildToFront(imageViews[2]);
		RelativeLayout.LayoutParams selectedParams = (RelativeLayout.LayoutParams)imageViews[2].getLayoutParams();
		selectedParams.width = viewWidth;
		imageViews[2].setLayoutParams(selectedParams);
		imageViews[2].requestLayout();

		bringChildToFront(imageViews[1]);
		RelativeLayout.LayoutParams currentParams = (RelativeLayout.LayoutParams)imageViews[1].getLayoutParams();
		currentParams.width = viewWidth;
		imageViews[1].setLayoutParams(currentParams);
		imageViews[1].requestLayout();

		bringChildToFront(imageViews[0]);
		RelativeLayout.LayoutParams previousParams = (RelativeLayout.LayoutParams)imageViews[0].getLayoutParams();
		previousParams.width = 0;
		imageViews[0].setLayoutParams(previousParams);
		imageViews[0].requestLayout();
	}

	public void clearBitmaps() {
		firstImageView.setImageBitmap(null);
		secondImageView.setImageBitmap(null);
		thirdImageView.setImageBitmap(null);
	}
	
	/**
	 * Collapses the current view to width 0 over 500 ms, uncovering slot 2.
	 */
	public void animateClose() {
		if (!isAnimating) {
			isAnimating = true;
			
			ImageView view = imageViews[1];
			final int finalWidth = 0;
			
			WidthAnimation anim = new WidthAnimation(view, finalWidth);
			anim.setDuration(500);
			
			anim.setAnimationListener(new ResetSpinnerListener(this));
			view.startAnimation(anim);
		}
	}
		
	/**
	 * Loads the previous, current and next bitmaps around currentIndex and restores the resting
	 * layout.
	 */
	public void reloadBitmaps() {
		setBitmapToView(imageViews[0], getBitmapAtOffset(-1));
		setBitmapToView(imageViews[1], getBitmapAtOffset(0));
		setBitmapToView(imageViews[2], getBitmapAtOffset(1));
		layoutViews();
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Every child is drawn through the circular clip built in onMeasure.
		canvas.clipPath(clipPath);
		super.dispatchDraw(canvas);
	}

	public int getCurrentIndex() {
		return currentIndex;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		clipPath.reset();
		// The radius is half the shorter side plus 5 px. For 200 by 160 the circle is centred at
		// (100, 80) with radius 85.
		float radius = (Math.min(getMeasuredWidth() / 2f, getMeasuredHeight() / 2f))+5;
		clipPath.addCircle(getMeasuredWidth() / 2f, getMeasuredHeight() / 2f, radius, Path.Direction.CCW);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	
		// Always consumed so that move and up events keep arriving. A hidden view uses the default
		// handling.
		boolean result = true;
		
		if (hidden) {
			return super.onTouchEvent(event);
		}
		
		// While animating, or when the provider refuses, events are still consumed but do nothing.
		if (!isAnimating && bitmapProvider.canSwipe()) {
		
			switch (event.getAction()) {
	
			case MotionEvent.ACTION_DOWN:
				touchEnded = false;
				downPoint.set(event.getX(), event.getY());
				touchDownTime = System.currentTimeMillis();
				break;
	
			case MotionEvent.ACTION_MOVE:
				if (!touchEnded) {
					// The previous x position, used below to tell which way the finger is moving
					// now.
					float lastX = currentPoint.x;
					currentPoint.set(event.getX(), event.getY());
	
					if (!isDragging) {
						double distance = Math.sqrt(((downPoint.x - currentPoint.x) * (downPoint.x - currentPoint.x)) +
								((downPoint.y - currentPoint.y) * (downPoint.y - currentPoint.y)));
	
						if (distance >= 5) {
							// Minimum 5px before moving
							bitmapProvider.onDragStart();
							isDragging = true;
							draggingRight = currentPoint.x > downPoint.x;
							movingLeft = draggingRight ? false : true;
	
							ModuleManager.getInstance().notifyListener("StopPagerTouch", null, null, ModuleManager.getInstance().getRootModule());
							// The move that crosses the threshold only starts the drag. The width
							// follows the finger from the next move.
							break;
						}
					}
	
					if (isDragging) {
						// Updated on every move, so the last step before release decides where
						// settleView ends.
						movingLeft = currentPoint.x < lastX;
						updateDragWidth();
	
						// Leaving the view horizontally settles at once. settleView sets
						// touchEnded, so later moves are ignored until the next down.
						if (currentPoint.x < 0 || currentPoint.x > getMeasuredWidth()) {
							settleView();
						}
					}
				}
				break;
				
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (isDragging) {
					settleView();
				} else {
					// Released before the threshold, so no drag took place.
					bitmapProvider.onDragCancel();
				}
				break;
			}
			
		}
		return result;
	}
	
	public void setBitmapProvider(BitmapProvider inst) {
		// Must be set before touches arrive or bitmaps are loaded; those paths call it without a
		// null check.
		this.bitmapProvider = inst;
	}
	
	/**
	 * Specify if this view is hidden; a hidden view leaves touches to the default handling.
	 */
	public void setIsHidden(boolean b) {
		hidden = b;
	}
	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		
		// Children get the same width and height as this view.
		firstImageView.setLayoutParams(new RelativeLayout.LayoutParams(params.width, params.height));
		secondImageView.setLayoutParams(new RelativeLayout.LayoutParams(params.width, params.height));
		thirdImageView.setLayoutParams(new RelativeLayout.LayoutParams(params.width, params.height));
		
		// viewWidth is the full width used in layoutViews. It is a pixel size only when the params
		// carry an explicit width.
		viewWidth = params.width;
	}
}
