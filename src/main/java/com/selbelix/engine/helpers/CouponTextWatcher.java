package com.selbelix.engine.helpers;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables the redeem button of the coupon dialog only while the coupon field holds text.
 */
class CouponTextWatcher implements TextWatcher {
	final RedeemCouponDialog owner;

	CouponTextWatcher(RedeemCouponDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The dialog's buttons exist only once it is shown.
		if (owner.dialog != null && owner.dialog.isShowing())
			owner.updateSubmitButton();
	}
}
