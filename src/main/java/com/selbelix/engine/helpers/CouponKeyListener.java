/*
 * Lets the Enter key submit the coupon straight from the text field.
 */
package com.selbelix.engine.helpers;

import android.view.KeyEvent;
import android.view.View;

class CouponKeyListener implements View.OnKeyListener {
	final RedeemCouponDialog owner;

	CouponKeyListener(RedeemCouponDialog owner)
	{
		this.owner = owner;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only key-down Enter with non-empty input is consumed, so each press submits once; other
		// keys and empty input return false and the field handles them normally.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
		{
			if (owner.couponInput.getText().length() > 0)
			{
				owner.onSubmitClicked();
				return true;
			}
		}
		
		return false;
	}
}
