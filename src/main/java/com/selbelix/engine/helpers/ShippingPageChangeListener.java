/*
 * Page listener for the slider's method pager. Only while the slider is expanded, it cross-fades
 * the selected state between neighbouring MethodViews, which it finds by the tag "method_" plus
 * the page index.
 */
package com.selbelix.engine.helpers;

import android.support.v4.view.ViewPager;

class ShippingPageChangeListener implements ViewPager.OnPageChangeListener {
	final ShippingAndPaymentsSlider slider;

	ShippingPageChangeListener(ShippingAndPaymentsSlider slider) {
		this.slider = slider;
	}

	@Override
	public void onPageScrollStateChanged(int index) {
		// Do nothing
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (slider.expanded) {
			// Update the selected transition
			MethodView prev = (MethodView)slider.methodPager.findViewWithTag("method_"+position);
			MethodView next = (MethodView)slider.methodPager.findViewWithTag("method_"+(position+1));
			// At offset 0.3 between pages 2 and 3, page 2 gets transition 0.7 and page 3 gets 0.3.
			// Views not found are skipped.
			if (prev != null)
				prev.setSelectedTransition(1 - positionOffset);
			if (next != null)
				next.setSelectedTransition(positionOffset);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Once a page settles, its view is fully selected.
		if (slider.expanded) {
			// Select the now-selected page
			MethodView selection = (MethodView)slider.methodPager.findViewWithTag("method_"+position);
			selection.setSelectedTransition(1);
		}
	}
}
