/*
 * Provides a RelativeLayout that can be switched into a blocked state. While blocked, every touch
 * reaching dispatchTouchEvent goes to the optional listener instead of to the children. The layout
 * then reports the touch as not handled.
 */
package com.selbelix.engine.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TouchBlockingRelativeLayout extends RelativeLayout
{
	public static interface TouchBlockedListener
	{
		void onBlockedTouch(MotionEvent event);
	}

	private TouchBlockedListener touchBlockedListener;
	/**
	 * False by default; changed only through setIsTouchBlocked.
	 */
	private boolean touchBlocked;

	public TouchBlockingRelativeLayout(Context context)
	{
		super(context);
	}

	public TouchBlockingRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public TouchBlockingRelativeLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public boolean isTouchBlocked()
	{
		return (this.touchBlocked);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		if (this.touchBlocked)
		{
			if (this.touchBlockedListener != null)
			{
				this.touchBlockedListener.onBlockedTouch(event);
			}

			// The listener sees the event before it is rejected. The children never receive it.
			return false;
		}

		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// Repeats the block check so that a touch arriving here while blocked is kept from the
		// children.
		if (this.touchBlocked)
		{
			return true;
		}

		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (this.touchBlocked)
		{
			return false;
		}

		return super.onTouchEvent(event);
	}

	public void setIsTouchBlocked(boolean isBlocked)
	{
		this.touchBlocked = isBlocked;
	}

	public void setTouchBlockedListener(TouchBlockedListener touchBlockedListener)
	{
		this.touchBlockedListener = touchBlockedListener;
	}
}
