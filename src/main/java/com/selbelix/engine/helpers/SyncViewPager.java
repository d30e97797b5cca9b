/*
 * Builds a ViewPager that can mirror its scrolling onto a partner SyncViewPager, scaled to the
 * partner's page stride. It ignores all touches unless swipeEnabled is set, which starts false.
 */
package com.selbelix.engine.helpers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SyncViewPager extends ViewPager
{
	boolean synced;
	private boolean dominant;
	private boolean swipeEnabled;
	private SyncViewPager syncedViewPager;
	
	public SyncViewPager(Context context)
	{
		super(context);
		
		this.initSync();
	}

	public SyncViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		this.initSync();
	}
	
	private void initSync()
	{
		OnPageChangeListener listener = new SyncPageChangeListener(this);
		addOnPageChangeListener(listener);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		if (!swipeEnabled)
		{
			return false;
		}
		
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (!swipeEnabled)
		{
			return false;
		}
		
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!swipeEnabled)
		{
			return false;
		}
		
		return super.onTouchEvent(event);
	}

	@Override
	public void scrollTo(int x, int y)
	{
		// The scroll is forwarded only when this pager is synced and its partner is either not
		// synced or this one is dominant. This keeps a non-dominant partner from echoing the
		// scroll back.
		if (this.syncedViewPager != null && this.synced && (!this.syncedViewPager.synced || this.dominant))
		{
			if (this.getChildCount() > 0)
			{
				// Stride is first-page width plus margin. Example: this pager has 1000 + 0 and the
				// partner 500 + 20, so the ratio is 0.52 and x 2000 becomes 1040 on the partner.
				// The partner must also have a child.
				float offset = this.getChildAt(0).getWidth() + this.getPageMargin();
				float ratio = (this.syncedViewPager.getChildAt(0).getWidth()+this.syncedViewPager.getPageMargin()) / offset;

				int targetX = (int)(ratio * x);
				this.syncedViewPager.scrollTo(targetX, y);
			}
		}
		
		super.scrollTo(x, y);
	}

	public void setIsDominant(boolean isDominant)
	{
		this.dominant = isDominant;
	}
	public void setSwipeEnabled(boolean swipeEnabled)
	{
		this.swipeEnabled = swipeEnabled;
	}
	public void setSyncedViewPager(SyncViewPager syncedViewPager)
	{
		this.syncedViewPager = syncedViewPager;
	}
	
}
