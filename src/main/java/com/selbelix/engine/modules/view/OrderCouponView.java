/*
 * Shows a one-entry spinner with the order's coupon or a prompt, and opens a RedeemCouponDialog.
 * "Order" messages set the spinner text from the first coupon's name, or reset it when there is
 * none. The dialog's redeem and remove callbacks send an "OrderUpdateNotify" update whose "Coupon"
 * list holds one code or none. couponRequest holds the open dialog, so only one is opened at a
 * time, and onDismissed clears it. Spinner clicks are passed up to this container, which has a
 * CouponClickListener.
 */
package com.selbelix.engine.modules.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.selbelix.engine.cart.model.OrderItems;
import com.selbelix.engine.cart.model.OrderUpdate;
import com.selbelix.engine.config2.AnalyticsDispatcher;
import com.selbelix.engine.helpers.CollectionUtils;
import com.selbelix.engine.helpers.RedeemCouponDialog;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.FrameViewModule;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;
import com.wix.touch.standalone.app.R;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderCouponView extends FrameViewModule implements RedeemCouponDialog.RedeemCouponListener
{
	/**
	 * Returns true for every event and gesture, whatever the source.
	 */
	@Override
	public boolean handleEvent(boolean viewTouchEvent, String gestureName, Module from) 
	{
		return true;
	}

	/**
	 * Created in init, so it exists before setUp and the setters use it.
	 */
	protected CouponSpinner spinner;
	protected RedeemCouponDialog couponRequest;
	/**
	 * The code shown in the UI, passed to a new dialog as its starting code; resetCoupon sets it
	 * to null.
	 */
	protected String couponCode;
	
	/**
	 * Cached so the spinner is updated only on a real change; the empty starting text lets the
	 * first non-empty text through.
	 */
	private int spinnerTextColor = Color.BLACK;
	private String spinnerText = "";
	
	public OrderCouponView(Context context) {
		super(context);
	}

	public OrderCouponView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OrderCouponView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void init(Context context) 
	{
		super.init(context);
		
		spinner = new CouponSpinner(context);	
		addView(spinner);
	}
	
	@Override
	public void onRemoveRequested(RedeemCouponDialog popup) {
		// An empty "Coupon" list is sent to clear the order's coupons.
		sendCoupons(new ArrayList<Object>());
	}

	@Override
	public void onRedeemRequested(RedeemCouponDialog popup, String couponCode) {
		
		// Redeeming sends a list with one map holding only "Code".
		HashMap<String, Object> couponObj = new HashMap<String, Object>();
		couponObj.put("Code", couponCode);
		
		ArrayList<Object> coupons = new ArrayList<Object>();
		coupons.add(couponObj);
		
		sendCoupons(coupons);
	}

	@Override
	public void sendMessage(String message, Object object, Module from) 
	{
		if (message.equals("Order"))
		{
			// populate ui from the order's first named coupon, reset it if the order has no coupon
			OrderItems order = (OrderItems)object;
			ArrayList<Object> coupons = CollectionUtils.getOrCreateList(order.values, "Coupon", false);
			
			if (coupons != null && coupons.size() > 0)
			{
				// first coupon
				HashMap<String, Object> obj = ValueParser.toMap(coupons.get(0));
				
				if (obj != null)
				{
					String name = ValueParser.toStr(obj.get("Name"));
					
					if (name != null)
					{
						setCouponUI(name);
						if (couponRequest != null)
							couponRequest.setCouponCode(name);
						return;
					}
					
					// A coupon that has a code but no name returns without touching the UI or the
					// dialog, so the previous text stays.
					String code = ValueParser.toStr(obj.get("Code"));
					
					if (code != null)
					{
						return;
					}
				}
			}
			
			// Reached when there is no coupon list, the first entry is not a map, or it has
			// neither a name nor a code.
			resetCoupon();
			
			if (couponRequest != null)
				couponRequest.setCouponCode((String)null);
		}
	}
	
	void sendCoupons(ArrayList<Object> coupons)
	{
		HashMap<String, Object> update = new HashMap<String, Object>();
		update.put("Coupon", coupons);
		
		// Without a live owner, the update is built but not sent.
		if ((getModuleData().owner != null) && (getModuleData().owner.get() != null))
		{
			OrderUpdate orderUpdate = new OrderUpdate();
			orderUpdate.values.put("Type", "Update");
			orderUpdate.values.put("Value", update);
			ModuleManager.getInstance().notifyListener("OrderUpdateNotify", orderUpdate, this, getModuleData().owner.get());
		}
	}
	
	void resetCoupon()
	{
		couponCode = null;
		setSpinnerTextColor(getModuleData().getColor2("Text", Color.BLACK));
		setSpinnerText(getResources().getString(R.string.got_a_coupon_code));
	}

	@Override
	public void onDismissed(RedeemCouponDialog popup) {
		couponRequest = null;
	}
	
	@Override
	public void setUp() 
	{
		setBackgroundDrawable(getModuleData().getDrawable("Background", 0xfff0f0f0));
		
		setOnClickListener(new CouponClickListener(this));			
		setSpinnerTextColor(getModuleData().getColor2("Text", Color.BLACK));
		setSpinnerText(getResources().getString(R.string.got_a_coupon_code));
		resetCoupon();
		couponRequest = null;
	}
	
	/**
	 * Does nothing while a dialog is open. The dialog starts with the current code, and its title
	 * is reported to AnalyticsDispatcher.
	 */
	void requestCoupon()
	{
		if (couponRequest == null)
		{
			couponRequest = new RedeemCouponDialog();
			couponRequest.couponCode = this.couponCode;
			couponRequest.listener = this;
			
			ModuleManager.getInstance().runCallback(couponRequest, null, true);
			
			AnalyticsDispatcher.getInstance().trackRegistration(couponRequest.getTitle());
		}
	}
	
	void setCouponUI(String couponCode)
	{
		String text = ValueParser.toStr(getModuleData().data.get("TextWithCouponPrefix"));
		this.couponCode = couponCode;
		
		// With prefix "Coupon:" and code "SAVE10", the spinner shows "Coupon: SAVE10".
		if (text == null)
			setSpinnerText(couponCode);
		else
			setSpinnerText(String.format("%s %s", text, couponCode));
	}
	
	void setSpinnerText(String text)
	{
		// The adapter is rebuilt only when the text actually changes.
		if (!this.spinnerText.equals(text))
		{
			this.spinnerText = text;
			spinner.setSingleItem(text);
		}
	}
	
	void setSpinnerTextColor(int color)
	{
		// spinnerTextColor starts as black, matching the spinner's own starting colour, so only a
		// different colour is forwarded.
		if (color != this.spinnerTextColor)
		{
			this.spinnerTextColor = color;
			spinner.setSpinnerColor(color);
		}
	}
	
	class CouponSpinner extends Spinner 
	{
		protected int textColor = Color.BLACK;
		
		public CouponSpinner(Context context) {
			super(context);
			initSpinner();
		}
		
		private void initSpinner()
		{
			// Converts 16 dp to pixels for the padding; the bottom padding is half of that.
			int dp16 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, getResources().getDisplayMetrics());
			setPadding(dp16, dp16, dp16, dp16 / 2);
			setOnItemSelectedListener(new CouponItemSelectedListener(this));
		}
		
		void setSpinnerColor(int color)
		{
			textColor = color;
		}
		
		void setSingleItem(String text)
		{
			// Each call replaces the adapter with a single entry and selects it.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item
				, new String[]{text});
			setAdapter(adapter);
			setSelection(0);
		}
		
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean performClick() {
			
			// pass click event to container
			View me = (View)getParent();
			me.performClick();
			return true;
		}
	}
}
