package com.selbelix.engine.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Widget that lets users select a minimum and maximum value on a given numerical range.
 */

@SuppressLint("UseSparseArrays")
public class RangeSeekBar extends ImageView {
	private static enum Thumb {
		MIN, MAX
	};

	// Color of the seek bar track outside selected values
	public static final int trackColor = Color.argb(0x35, 0x64, 0x64, 0x64);
	// Color of the seek bar track within selected values
	public static final int selectedColor = Color.argb(0xFF, 0x33, 0xB5, 0xE5);

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Both thumb bitmaps are decoded during field initialisation, before the constructor body
	 * runs, so the size fields below can read them.
	 */
	private final Bitmap thumbNormal = BitmapFactoryInstrumentation.decodeResource(
		getResources(), 
		R.drawable.scrubber_control_normal_holo
	);
	
	private final Bitmap thumbPressed = BitmapFactoryInstrumentation.decodeResource(
		getResources(), 
		R.drawable.scrubber_control_pressed_holo
	);
	
	/**
	 * Field order matters: these sizes are computed from thumbNormal, so they must stay declared
	 * after it.
	 */
	private final float thumbWidth = thumbNormal.getWidth();
	private final float thumbHalfWidth = 0.5f * thumbWidth;
	private final float thumbHalfHeight = 0.5f * thumbNormal.getHeight();
	/**
	 * Keeps each end of the track 1.3 half-thumbs in from the view edge, so a thumb at 0 or 1 is
	 * drawn whole. For example, a 40 px wide thumb gives a padding of 26 px.
	 */
	private final float padding = thumbHalfWidth * 1.3f;

	private final float absoluteMin, absoluteMax;
	private final double rangeMin, rangeMax;
	/**
	 * Invariant kept by the setters: 0 <= normalizedMin <= normalizedMax <= 1.
	 */
	private double normalizedMin = 0;
	private double normalizedMax = 1;

	/**
	 * Null whenever no thumb is held; draw and touch code use it to pick the pressed bitmap and
	 * the value to move.
	 */
	private Thumb pressedThumb = null;
	private boolean dragging;
	private float touchX;
	private int touchSlop;
	private boolean notifyWhileDragging = false;
	private OnRangeSeekBarChangeListener listener;

	private RectF trackRect = new RectF();
	private RectF activeRect = new RectF();  

	/**
	 * The track and the selected band scale with the thumb: 10% and 23% of its half height.
	 */
	private final float trackHeight = 0.1f * thumbHalfHeight;
	private final float activeHeight = 0.23f * thumbHalfHeight;

	/**
	 * Minimum gap in milliseconds between two listener notifications while dragging. A release is
	 * always reported and restarts the timer.
	 */
	private final int maxClickInterval = 2000;

	/**
	 * Keyed by item index, not by value. Items without a "Label" get no entry.
	 */
	private HashMap<Integer, String> tickLabels;
	private long lastChangeTime;
	public ArrayList<Object> items;

	public String valueFormat;

	public String minLabel;

	public String maxLabel;

	private final Paint minLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint tickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Both stay 0 until prepareLabels() runs, so no label space is reserved in onMeasure before
	 * that.
	 */
	private int labelBaseline = 0;

	private int labelOffset = 0;

	/**
	 * Creates a new RangeSeekBar.
	 * 
	 *
	 * @param absoluteMin
	 *            Minimum value.
	 * @param absoluteMax
	 *            Maximum value.
	 */
	public RangeSeekBar(float absoluteMin, float absoluteMax, Context context) throws IllegalArgumentException {
		super(context);
		this.absoluteMin = absoluteMin;
		this.absoluteMax = absoluteMax;
		this.rangeMin = absoluteMin;
		this.rangeMax = absoluteMax;

		setFocusable(true);
		setFocusableInTouchMode(true);
		initPaints();
	}

	public RangeSeekBar(Context context) {
		// The XML constructors ignore attrs and style and always use the range 0..100.
		this(0f, 100f, context);
	}

	public RangeSeekBar(Context context, AttributeSet attrs) {
		this(0f, 100f, context);
	}

	public RangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
		this(0f, 100f, context);
	}

	/**
	 * Decides which (if any) thumb is touched by the given x-coordinate.
	 * 
	 * @param touchX
	 *            The x-coordinate of a touch event in screen space.
	 * @return The pressed thumb or null if none has been touched.
	 */
	private Thumb getThumbAt(float touchX) {

		boolean hitMin = this.isNearThumb(touchX, normalizedMin);
		boolean hitMax = this.isNearThumb(touchX, normalizedMax);

		Thumb result = null;
		if (hitMin && hitMax) {
			// When the thumbs overlap, a touch in the right half picks MIN and one in the left
			// half picks MAX, so the chosen thumb has room to be dragged apart.
			result = touchX / getWidth() > 0.5f ? Thumb.MIN : Thumb.MAX;
		} else if (hitMin) {
			result = Thumb.MIN;
		} else if (hitMax) {
			result = Thumb.MAX;
		}

		return result;
	}

	private void drawThumb(float screenCoord, boolean pressed, Canvas canvas) {
		// The thumb is centred on screenCoord horizontally and on the view's vertical middle.
		canvas.drawBitmap(pressed ? thumbPressed : thumbNormal, screenCoord - thumbHalfWidth, 0.5f * getHeight() - thumbHalfHeight, paint);
	}

	/**
	 * When the active pointer goes up, switches tracking to the other pointer.
	 * 
	 * @param ev
	 *            The pointer-up MotionEvent.
	 * 
	 * */
	private final void onPointerUp(MotionEvent ev) {
		// Extracts which pointer went up, since ACTION_POINTER_UP encodes the pointer index in the
		// action bits.
		int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		int pointerId = ev.getPointerId(pointerIndex);

		if (pointerId == activePointerId) {
			// This was our active pointer going up. Choose a new
			// active pointer and adjust accordingly.
			int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			// Only the first two pointers are considered: the replacement is index 1 if index 0
			// went up, else index 0.
			touchX = ev.getX(newPointerIndex);
			activePointerId = ev.getPointerId(newPointerIndex);
		}
	}

	/**
	 * Checks whether the touched position is within half a thumb width of the
	 * given normalized thumb position.
	 * 
	 * @param touchX
	 *            The x-coordinate of a touch event in screen space.
	 * @param normalizedThumbValue
	 *            The normalized thumb value we are testing against.
	 * @return true if the touch is on the thumb.
	 */
	private boolean isNearThumb(float touchX, double normalizedThumbValue) {
		float screenThumbValue = normalizedToX(normalizedThumbValue);
		float xDiff = Math.abs(touchX - screenThumbValue);
		// Hit radius is half the thumb width on either side of the thumb centre.
		return xDiff <= thumbHalfWidth;
	}

	/**
	 * Converts a value to a normalized value.
	 * 
	 * @param value
	 *            The value we are trying to convert.
	 * @return The normalized value converted from input value between 0 to 1.
	 */
	private double valueToNormalized(float value) {
		// A zero-width range would divide by zero, so every value maps to 0.
		if (0 == rangeMax - rangeMin) {
			return 0;
		}
		// Not clamped: values outside the range give results below 0 or above 1; the setters
		// clamp. For example, the range 0..100 with 25 gives 0.25.
		return (value - rangeMin) / (rangeMax - rangeMin);
	}

	/**
	 * Converts a normalized value to a value between min and max.
	 * 
	 * @param normalized
	 *            The normalized value.
	 * @return The value between min and max.
	 */
	private float normalizedToValue(double normalized) {
		// For example, with the range 0..100, 0.25 gives 25.0.
		return (float) (rangeMin + normalized * (rangeMax - rangeMin));
	}

	/**
	 * Moves the pressed thumb to the active pointer's position, snapping to
	 * items when there are any.
	 * 
	 * @param ev
	 *            Touch event info from device.
	 * */
	private final void updateFromTouch(MotionEvent ev) {
		// Reads the x of the tracked pointer, not pointer index 0, so a second finger does not
		// move the thumb.
		float x = ev.getX(ev.findPointerIndex(activePointerId));
		if (Thumb.MIN.equals(pressedThumb)) {
			// With items present, the thumb only rests on item positions.
			if (items == null) {
				setNormalizedMinValue(xToNormalized(x));
			} else {
				setNormalizedMinValue(this.snapToItem(xToNormalized(x)));
			}
		} else if (Thumb.MAX.equals(pressedThumb)) {
			if (items == null) {
				setNormalizedMaxValue(xToNormalized(x));
			} else {
				setNormalizedMaxValue(this.snapToItem(xToNormalized(x)));
			}
		}
	}

	/**
	 * Converts a x-coordinate to a normalized value.
	 * 
	 * @param x
	 *            The x-coordinate of a touch event in screen space.
	 * @return The normalized value of x-coordinate.
	 */
	private double xToNormalized(float x) {
		int width = getWidth();
		// A view no wider than both paddings has no usable track; everything maps to 0.
		if (width <= padding * 2) {
			return 0;
		} else {
			// For example, a width of 300 and padding of 20 give x=160 → (160-20)/260 ≈ 0.538.
			// Touches beyond the track ends clamp to 0 or 1.
			return Math.min(1, Math.max(0, (x - padding) / (width - padding * 2)));
		}
	}

	private int normalizedToIndex(double normalized) {
		// Rounds to the nearest item. For example, 5 items with 0.6 give round(4*0.6) = round(2.4)
		// = 2.
		return (int) Math.round((items.size() - 1) * normalized);
	}

	private double snapToItem(double normalized) {
		// Returns the normalized position of the nearest item. For example, 5 items with 0.6 give
		// index 2, which gives 2/4 = 0.5.
		return items.size() > 1 ? (double) this.normalizedToIndex(normalized) / (items.size() - 1) : 0;
	}

	/**
	 * Reads the touch slop and sets up the label paints.
	 * */
	private final void initPaints() {

		ViewConfiguration config = ViewConfiguration.get(this.getContext());
		// The movement in pixels a pointer must exceed before a pending press turns into a drag.
		touchSlop = config.getScaledTouchSlop();
		
		minLabelPaint.setTextAlign(Paint.Align.CENTER);
		minLabelPaint.setColor(Color.BLACK);
		minLabelPaint.setTextSize(DensityUtils.dpToPx(12));
		
		tickLabelPaint.setTextAlign(Paint.Align.CENTER);
		tickLabelPaint.setColor(0xFF808080);
		tickLabelPaint.setTextSize(DensityUtils.dpToPx(10));

	}

	/**
	 * Converts a normalized value into a x-coordinate.
	 * 
	 * @param normalized
	 *            The normalized value.
	 * @return The x-coordinate.
	 */
	private float normalizedToX(double normalized) {
		// For example, a width of 300, padding of 20 and 0.5 give 20 + 0.5*260 = 150.
		return (float) (padding + normalized * (getWidth() - 2 * padding));
	}

	/** request parent view and other views not intercept touch event */
	private void requestNoIntercept() {
		if (getParent() != null) {
			// Stops a scrolling parent from taking over the gesture while a thumb is held.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	public HashMap<String, Object> getItemMap(double normalized) {
		int pos = this.normalizedToIndex(normalized);
		// Guards against indices outside the item list; an index out of range yields null and no
		// label is drawn.
		if ( (pos >= 0) && (pos < items.size())) {
			return ValueParser.toMap(items.get(pos));
		} else {
			return null;
		}
	}

	public void prepareLabels() {
		
		// Label space is reserved only when some kind of label can appear. Call this before layout
		// so onMeasure includes it.
		if ( items != null || valueFormat != null || minLabel != null || maxLabel != null ) {
			
			int fontSize = Math.round(minLabelPaint.getTextSize());
			// For example, a text size of 36 px gives labelOffset 18 and labelBaseline 54, so the
			// value labels sit on y = 36.
			this.labelOffset = fontSize / 2;
			this.labelBaseline = fontSize + this.labelOffset;
			
			if (items != null){
				
				// The map is rebuilt on each call, so replacing items needs another call here.
				tickLabels = new HashMap<Integer, String>();
				
				for( int i=0; i<items.size(); i++) {
					HashMap<String, Object> item = ValueParser.toMap(items.get(i));
					if (item != null) {
						String label = ValueParser.toStr(item.get("Label"));
						if ( label != null ) {
							tickLabels.put(i, label);
						}
					}			
				}
			}
			
		}
	}
	
	void onDragStart() { dragging = true; }
	void onDragStop() { dragging = false; }
	
	/**
	 * Returns the absolute maximum value of the range that has been set at
	 * construction time.
	 * 
	 * @return The absolute maximum value of the range.
	 */
	public float getAbsoluteMaxValue() {
		return absoluteMax;
	}

	/**
	 * Returns the absolute minimum value of the range that has been set at
	 * construction time.
	 * 
	 * @return The absolute minimum value of the range.
	 */
	public float getAbsoluteMinValue() {
		return absoluteMin;
	}

	/**
	 * Returns the currently selected normalized max value.
	 * 
	 * @return The currently selected normalized max value.
	 */
	public double getSelectedMaxNormalized() {
		return normalizedMax;
	}

	/**
	 * Returns the currently selected max value.
	 * 
	 * @return The currently selected max value.
	 */
	public float getSelectedMaxValue() {
		return normalizedToValue(normalizedMax);
	}

	/**
	 * Returns the currently selected normalized min value.
	 * 
	 * @return The currently selected normalized min value.
	 */
	public double getSelectedMinNormalized() {
		return normalizedMin;
	}

	/**
	 * Returns the currently selected min value.
	 * 
	 * @return The currently selected min value.
	 */
	public float getSelectedMinValue() {
		return normalizedToValue(normalizedMin);
	}

	/**
	 * Draws the track, the selected range, the thumbs and the labels.
	 * */
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The shared paint is reset before each use, since the thumb drawing also uses it.
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(trackColor);
		paint.setAntiAlias(true);

		canvas.drawRect(trackRect, paint);

		// Only the horizontal extent changes per draw; the vertical extent comes from onMeasure.
		activeRect.left = normalizedToX(normalizedMin);
		activeRect.right = normalizedToX(normalizedMax);

		paint.setColor(selectedColor);
		canvas.drawRect(activeRect, paint);

		float minCoord = normalizedToX(normalizedMin);
		drawThumb(minCoord, Thumb.MIN.equals(pressedThumb), canvas);
		
		float maxCoord = normalizedToX(normalizedMax);
		drawThumb(maxCoord, Thumb.MAX.equals(pressedThumb), canvas);
		
		if ( valueFormat != null ) {
			
			// An item label falls back from "ValueLabel" to "Label" to "Value".
			if ( items != null ) {
				
				HashMap<String, Object> minItem = this.getItemMap(normalizedMin);
				if (minItem != null) {
					String minValue = ValueParser.toStr(minItem.get("ValueLabel"));
					if ( minValue == null ) {
						minValue = ValueParser.toStr(minItem.get("Label"));
					}
					if ( minValue == null ) {
						minValue = ValueParser.toStr(minItem.get("Value"));
					}
					canvas.drawText(minValue, minCoord, labelBaseline - labelOffset, minLabelPaint);
				}
				
				HashMap<String, Object> maxItem = this.getItemMap(normalizedMax);
				if (maxItem != null) {
					String maxValue = ValueParser.toStr(maxItem.get("ValueLabel"));
					if ( maxValue == null ) {
						maxValue = ValueParser.toStr(maxItem.get("Label"));
					}
					if ( maxValue == null ) {
						maxValue = ValueParser.toStr(maxItem.get("Value"));
					}
					canvas.drawText(maxValue, maxCoord, labelBaseline - labelOffset, minLabelPaint);
				}
				
			} else {
				// The custom end labels replace the formatted number only when the thumb is
				// exactly at its end, 0 or 1.
				if ( minLabel != null && normalizedMin == 0 ) {
					canvas.drawText(minLabel, minCoord, labelBaseline - labelOffset, minLabelPaint);
				} else {
					// Locale.US keeps the decimal separator a dot whatever the device locale.
					canvas.drawText(String.format(Locale.US, valueFormat, normalizedToValue(normalizedMin)), minCoord, labelBaseline - labelOffset, minLabelPaint);
				}
				if ( maxLabel != null && normalizedMax == 1 ) {
					canvas.drawText(maxLabel, maxCoord, labelBaseline - labelOffset, minLabelPaint);
				} else {
					canvas.drawText(String.format(Locale.US, valueFormat, normalizedToValue(normalizedMax)), maxCoord, labelBaseline - labelOffset, minLabelPaint);
				}
			}
			
		
		}
		
		if (tickLabels != null) {
			for (Map.Entry<Integer, String> tickLabel : tickLabels.entrySet()) {
				float tickCoord = normalizedToX(valueToNormalized(tickLabel.getKey()));
				// Tick labels sit in the bottom band that onMeasure reserves below the thumbs.
				canvas.drawText(tickLabel.getValue(), tickCoord, getHeight() - labelOffset, tickLabelPaint);
			}
		}
	}

	/**
	 * Measures the view and lays out the track rectangles.
	 * */
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// try to make height just as much as necessary
		int width = 200;
		// 200 px is used only when the parent leaves the width unspecified.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		}
		// One label band above and one below the thumb. For example, a 48 px thumb with
		// labelBaseline 54 gives 156 px.
		int height = thumbNormal.getHeight() + 2*this.labelBaseline;
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			// A parent limit can shrink the height below what the labels need, but never grow it.
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);

		// The track rectangles depend on the measured size, so they are recomputed on every
		// measure.
		trackRect.set(padding, (height - trackHeight) * 0.5f, width - padding, (height + trackHeight) * 0.5f);
		activeRect.set(padding, (height - activeHeight) * 0.5f, width - padding, (height + activeHeight) * 0.5f);
	}

	/**
	 * Restores the selected range.
	 * 
	 * @param parcel
	 *            The saved state bundle.
	 * */
	@Override
	protected void onRestoreInstanceState(Parcelable parcel) {
		// Expects the Bundle built by onSaveInstanceState; the keys must match those written
		// there.
		final Bundle bundle = (Bundle) parcel;
		super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
		
		normalizedMin = (bundle.getDouble("MIN"));
		normalizedMax = (bundle.getDouble("MAX"));
	}

	/**
	 * Saves the selected range.
	 * */
	@Override
	protected Parcelable onSaveInstanceState() {
		// Stores only the normalized selection plus the parent state under "SUPER".
		final Bundle bundle = new Bundle();
		
		bundle.putParcelable("SUPER", super.onSaveInstanceState());
		bundle.putDouble("MIN", normalizedMin);
		bundle.putDouble("MAX", normalizedMax);
		
		return bundle;
	}

	/**
	 * Handles thumb presses and drags and notifies the listener of changes,
	 * while dragging at most once per interval, and on each release.
	 * 
	 * @param event
	 *            Device Screen touch events.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}

		switch (event.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN:
	
				// The newest pointer in the event becomes the tracked one.
				activePointerId = event.getPointerId(event.getPointerCount() - 1);
	
				touchX = event.getX(event.findPointerIndex(activePointerId));
	
				pressedThumb = getThumbAt(touchX);
	
				// Only handle thumb presses.
				if (pressedThumb == null) {
					// Touches off both thumbs go to the ImageView's default handling.
					return super.onTouchEvent(event);
				}
	
				setPressed(true);
				invalidate();
				onDragStart();
				// The pressed thumb jumps to the touch point at once.
				updateFromTouch(event);
				requestNoIntercept();
				
				break;
	
			case MotionEvent.ACTION_MOVE:
				if (pressedThumb != null) {
					if (dragging) {
						updateFromTouch(event);
					} else {
						// Without an active drag, movement is ignored until it exceeds touchSlop
						// from the down position.
						final float x = event.getX(event.findPointerIndex(activePointerId));
						final float diff = Math.abs(x - touchX);
						if (diff > touchSlop) {
							setPressed(true);
							invalidate();
							onDragStart();
							updateFromTouch(event);
							requestNoIntercept();
						}
					}
					
					if (notifyWhileDragging && listener != null) {
						long ts = System.currentTimeMillis();
						// Notifications are throttled to one per maxClickInterval.
						if (ts - this.lastChangeTime > maxClickInterval) {
							this.lastChangeTime = ts;
							listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
						}
					}
				}
				break;
	
			case MotionEvent.ACTION_UP:
				
				if (dragging) {
					updateFromTouch(event);
					onDragStop();
					setPressed(false);
				} else {
					// A tap without dragging still moves the thumb to the release point.
					onDragStart();
					updateFromTouch(event);
					onDragStop();
				}
				
				pressedThumb = null;
				invalidate();
				
				if (listener != null) {
					long ts = System.currentTimeMillis();
					// A release is always reported, and it restarts the drag notifications' throttle.
					this.lastChangeTime = ts;
					listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
				}
				
				break;
	
			case MotionEvent.ACTION_POINTER_DOWN: {
				// A new finger takes over tracking and the current position is re-read from it.
				final int index = event.getPointerCount() - 1;
				touchX = event.getX(index);
				activePointerId = event.getPointerId(index);
				invalidate();
				break;
			}
	
			case MotionEvent.ACTION_POINTER_UP:
				onPointerUp(event);
				invalidate();
				break;
	
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					onDragStop();
					setPressed(false);
				}
				pressedThumb = null;
				invalidate();
				break;
		}
		// Every handled action is consumed, including those where no thumb is pressed.
		return true;
	}

	/**
	 * Sets normalized max value to value so that 0 <= value <= 1. Will be
	 * clipped to normalized min value.
	 * 
	 * @param value
	 *            The new normalized max value to set.
	 */
	public void setNormalizedMaxValue(double value) {
		// Clamps to [normalizedMin, 1]. For example, min 0.4 with 0.2 gives 0.4, and 1.5 gives 1.
		normalizedMax = Math.max(0, Math.min(1, Math.max(value, normalizedMin)));
		invalidate();
	}

	/**
	 * Sets normalized min value to value so that 0 <= value <= 1. Will be
	 * clipped to normalized max value.
	 * 
	 * @param value
	 *            The new normalized min value to set.
	 */
	public void setNormalizedMinValue(double value) {
		// Clamps to [0, normalizedMax]. For example, max 0.6 with 0.9 gives 0.6, and -0.3 gives 0.
		normalizedMin = Math.max(0, Math.min(1, Math.min(value, normalizedMax)));
		invalidate();
	}

	/**
	 * Sets whether the listener is also notified while a thumb is dragged.
	 * 
	 * @param flag
	 *            true to notify while dragging.
	 */
	public void setNotifyWhileDragging(boolean flag) {
		notifyWhileDragging = flag;
	}

	/**
	 * Sets the listener notified when the selected range changes.
	 * 
	 * @param listener
	 *            The listener.
	 * */
	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Set up new values to the currently selected max value. Will be clipped to
	 * absolute minimum and maximum range.
	 * 
	 * @param value
	 *            The new selected max value to set.
	 */
	public void setSelectedMaxValue(float value) {
		// In a zero-width range the max thumb is pinned to the right end.
		if (0 == rangeMax - rangeMin) {
			setNormalizedMaxValue(1);
		} else {
			setNormalizedMaxValue(valueToNormalized(value));
		}
	}

	/**
	 * Set up new values to the currently selected min value. Will be clipped to
	 * absolute minimum and maximum range.
	 * 
	 * @param value
	 *            The new selected min value to set.
	 */
	public void setSelectedMinValue(float value) {
		// In a zero-width range the min thumb is pinned to the left end.
		if (0 == rangeMax - rangeMin) {
			setNormalizedMinValue(0);
		} else {
			setNormalizedMinValue(valueToNormalized(value));
		}
	}

	/**
	 * Notified when the selected range changes.
	 * */
	public interface OnRangeSeekBarChangeListener {

		void onRangeSeekBarValuesChanged(RangeSeekBar bar, float minValue, float maxValue);

	}

	/** Id of the pointer currently tracked. */
	private int activePointerId = 255;

}
