/*
 * Draws a full ring as a track and, over it, a progress arc that grows clockwise from the top over
 * a set duration, then fades the arc out. No timer thread is used: onDraw works out progress from
 * the wall-clock time since start() and calls postInvalidate again while isRunning is true, so the
 * animation lives in repeated redraws. Diameter, centre Y, colour and duration are held in fields
 * and read on every draw, so they should be set before start(). The arc's alpha comes only from
 * setColor.
 */
package com.selbelix.engine.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleTimerView extends View {

	//////////////////////////////////////////////////////////////////////
	// Public Classes
	
	public interface TimerListener {
		
		/**
		 * Timer has completed.
		 */
		public void onTimerFinished();
		
	} // TimerListener
	
	//////////////////////////////////////////////////////////////////////
	// Private
	
	private int color;

	private Paint progressPaint;
	private Paint trackPaint;
	private RectF arcBounds;

	private int diameter;
	private int centerY;
	/**
	 * Alpha of the colour given to setColor. It is the full arc opacity, which the fade scales
	 * down toward 0.
	 */
	private int ringAlpha;

	private long duration;
	private long startTime;
	private boolean counting;
	/**
	 * Stays true from start() until a fade finishes in onDraw, even after stop(), so the fade
	 * frames still get drawn.
	 */
	private boolean isRunning;
	private TimerListener listener;
	/**
	 * Makes sure onTimerFinished fires only once for each start().
	 */
	private boolean completed;
	
	/**
	 * Fraction of the duration that has elapsed, clamped to 1. It is not recomputed while fading,
	 * so stop() freezes the arc where it was last drawn.
	 */
	private float progress;
	
	private boolean fading;
	private long fadeStartTime;
	
	//////////////////////////////////////////////////////////////////////
	// Overrides
	public CircleTimerView(Context context) {
		super(context);
		initPaints();
	}

	public CircleTimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public CircleTimerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	//////////////////////////////////////////////////////////////////////
	// Private
	
	private void initPaints() {
		arcBounds = new RectF(0,0,0,0);

		progressPaint = new Paint();
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		trackPaint = new Paint();
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setARGB(0xff, 0xff, 0xff, 0xff);
		trackPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	}
	
	//////////////////////////////////////////////////////////////////////
	// Public
	
	/**
	 * Start count down.
	 */
	public void start() {
		// Completion and fade state are cleared so the same view can be started again after it
		// finished or was stopped.
		this.counting = true;
		this.startTime = System.currentTimeMillis();
		this.isRunning = true;
		this.completed = false;
		this.fading = false;
		this.postInvalidate();
	}
	
	/**
	 * Stop the timer.
	 */
	public void stop() {
		// Progress freezes at the last drawn value and a 300 ms fade begins. The redraw loop ends
		// only when onDraw sees that the fade is complete.
		this.counting = false;
		fading = true;
		fadeStartTime = System.currentTimeMillis();
	}
	
	/**
	 * Answer if the progress-arc is currently being animated...
	 */
	public boolean isRunning() {
		return this.isRunning;
	}
	
	public long getDuration() {
		return duration;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	
		// The track stroke is 5% of the diameter and the progress stroke is 1.75 times that. For
		// example, diameter 200 gives 10 px and 17.5 px.
		float strokeWidth = (diameter * 0.05f);
		float progressStrokeWidth = strokeWidth * 1.75f;

		trackPaint.setStrokeWidth(strokeWidth);

		// The bounds are a square centred on (getWidth()/2, centerY), with each half side equal to
		// diameter/2 + stroke/2, and the bottom raised by 2.5 px. With width 300, centerY 150,
		// diameter 200 and stroke 10: left 45, top 45, right 255, bottom 252.5.
		arcBounds.top = centerY - (diameter / 2f) - (strokeWidth / 2f);
		arcBounds.left = (getWidth() / 2f) - (diameter / 2f) - (strokeWidth / 2f);
		arcBounds.right = (getWidth() / 2f) + (diameter / 2f) + (strokeWidth / 2f);
		arcBounds.bottom = centerY + (diameter / 2f) + (strokeWidth / 2f) - 2.5f;

		// A start angle of -90 puts 0 at the top, and positive sweeps run clockwise.
		canvas.drawArc(arcBounds, -90, 360, false, trackPaint);

		if (isRunning) {
			float fadePosition = 0;
			if (!fading) {
				long now = System.currentTimeMillis() - startTime;
				// For example, with duration 4000 ms and 1000 ms elapsed, progress is 0.25, so the
				// sweep below is 90 degrees.
				progress = (float)now / (float)duration;
			} 
			
			if (progress >= 1f) {
				if (!completed) {
					if (listener != null) listener.onTimerFinished();
					completed = true;
					
					// The fade clock starts at completion, so the full ring is shown first and
					// then fades over 300 ms.
					fadeStartTime = System.currentTimeMillis();
				}
				progress = 1f;
			}
			
			if (completed || fading) {
				// For example, 150 ms into the fade gives position 0.5, so with ringAlpha 255 the
				// alpha becomes 127.
				fadePosition = (float)(System.currentTimeMillis() - fadeStartTime) / 300.0f;
				if (fadePosition > 1f) {
					fadePosition = 1f;
					// Clearing isRunning stops the postInvalidate loop after this last, fully
					// transparent frame.
					isRunning = false;
				}
				progressPaint.setAlpha((int)((1f-fadePosition)*ringAlpha));
			} else {
				progressPaint.setAlpha(ringAlpha);
			}

			progressPaint.setStrokeWidth(progressStrokeWidth);

			canvas.drawArc(arcBounds, -90, 360*progress, false, progressPaint);

			this.postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void setBackgroundColor(int color) {
		// Overridden so that the colour goes to the track ring. The view's own background is not
		// changed.
		trackPaint.setARGB(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
	}

	public void setCenterY(int centerY) {
		this.centerY = centerY;
	}

	public void setCircleDiameter(int diameter) {
		this.diameter = diameter;
	}

	public void setColor(int color) {
		this.color = color;

		progressPaint.setARGB(Color.alpha(this.color), Color.red(this.color), Color.green(this.color), Color.blue(this.color));

		ringAlpha = Color.alpha(this.color);
	}
	
	/**
	 * Specify the duration of the timer in milliseconds.
	 * @param duration
	 */
	public void setDuration(long duration) {
		this.duration = duration;
	}
	
	public void setTimerListener(TimerListener listener) {
		this.listener = listener;
	}
	
}
