package com.selbelix.engine.helpers;

import android.view.MotionEvent;

import com.selbelix.engine.modules.ModuleManager;
import com.selbelix.engine.modules.root.SideMenuTabBarController;

/**
 * Touch filter that detects upward or downward scrolling motions and passes them to
 * {@link com.selbelix.engine.modules.root.SideMenuTabBarController}.
 * While the scroll continues, touch events are consumed so that the underlying views don't receive them.
 */
public class SideMenuTouchFilter implements TouchEventFilter {
	private int threshold;
	private float lastRawY;
	/**
	 * Once the threshold is crossed, swiping keeps consuming moves even when later steps are
	 * small.
	 */
	private boolean swiping;

	public SideMenuTouchFilter(int scrollThreshold) {
		threshold = scrollThreshold;
	}

	@Override
	public MotionEvent filterTouchEvent(MotionEvent me) {
		// lastRawY is reset on DOWN and after every scroll step, so each diff is measured from the
		// last scrolled position. Moves under the threshold pass through unchanged.
		if (me.getAction() == MotionEvent.ACTION_DOWN) {
			// Update the lastRawY position
			lastRawY = me.getRawY();
			swiping = false;
		} else if (me.getAction() == MotionEvent.ACTION_MOVE) {
			// Compute change from last y
			float diff = me.getRawY() - lastRawY;
			// Check that we are scrolling
			if (swiping || Math.abs(diff) > threshold) {
				// Scroll the tabbar
				boolean conSwipe = ((SideMenuTabBarController)ModuleManager.getInstance().getRootModule()).scrollToolbar(diff);
				// Update lastRawY
				lastRawY = me.getRawY();
				// Update swiping variable
				if (conSwipe) {
					// Swipe continues
					swiping = true;
					// All lower-level item won't get touch event
					me = null;
				} else {
					// If the swipe only just ended, report a down event instead
					if (swiping) {
						swiping = false;
						// A copy is altered so the caller's event stays intact. Reporting DOWN
						// lets children start a fresh gesture from this point.
						me = MotionEvent.obtain(me);
						me.setAction(MotionEvent.ACTION_DOWN);
					}
				}
			}
		} else if (me.getAction() == MotionEvent.ACTION_UP || me.getAction() == MotionEvent.ACTION_CANCEL) {
			((SideMenuTabBarController)ModuleManager.getInstance().getRootModule()).snapToolbar();
		}
		return me;
	}
}
