/*
 * Dialog for entering a coupon code and asking a RedeemCouponListener to redeem or remove it.
 * createDialog builds an AlertDialog with Redeem and Cancel buttons. onShow replaces their default
 * handling with SubmitClickListener and ConfirmCancelClickListener, so clicks reach
 * onSubmitClicked and onCancelRequested instead of closing the dialog. While a redeem runs, the
 * button is disabled and a progress bar shows; setCouponCode ends that and dismisses on a new
 * code. Cancelling while a coupon is applied first asks whether to remove or keep it.
 */
package com.selbelix.engine.helpers;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.selbelix.engine.BaseDialog;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

public class RedeemCouponDialog extends BaseDialog {

	/**
	 * Receives redeem, remove and dismiss events; each call site checks for null, so the dialog
	 * works without one.
	 */
	public RedeemCouponListener listener = null;
	/**
	 * The coupon currently applied, or null; it decides whether cancelling prompts about removal.
	 */
	public String couponCode = null;
	/**
	 * Set by submit and cleared only in onViewCreated; hideProgress acts only while it is true.
	 */
	protected boolean submitting = false;
	protected AlertDialog dialog = null;
	protected EditText couponInput;
	public interface RedeemCouponListener {
		public void onRedeemRequested(RedeemCouponDialog dialog, String couponCode);
		public void onRemoveRequested(RedeemCouponDialog dialog);
		public void onDismissed(RedeemCouponDialog dialog);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.redeemcouponcontroller, container);
    }
    
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		submitting = false;
		view.findViewById(R.id.progressBar).setVisibility(View.GONE);
		couponInput = ((EditText)view.findViewById(R.id.editText));
		// Both listeners keep this dialog as owner; CouponKeyListener reads couponInput directly,
		// so it must be assigned before they fire.
		couponInput.addTextChangedListener(new CouponTextWatcher(this));
		couponInput.setOnKeyListener(new CouponKeyListener(this));
	}
	
	@SuppressLint("InflateParams")
	@Override
	public Dialog createDialog(Context context) {

		setTitle(context.getResources().getString(R.string.redeem_coupon));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = createContentView(context);
		builder.setView(view);
		// Button listeners are null here because onShow attaches handlers to the buttons
		// themselves; builder listeners would close the dialog on every click.
		builder.setPositiveButton(context.getResources().getString(R.string.redeem), null);
		builder.setNegativeButton(context.getResources().getString(R.string.cancel), null);
		
		this.dialog = builder.create();				

		
		return this.dialog;
	}
	
	void updateSubmitButton()
	{
		// Redeem is enabled only for non-empty input; clearing the text disables it.
		if (couponInput.length() == 0)
		{
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
		}
		else
		{
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);			
		}
	}
	
	public void setCouponCode(String couponCode)
	{
		String prevCouponCode = this.couponCode;
		this.couponCode = couponCode;
		hideProgress();
		
		// A null code or the same code as before only ends the progress state; a different
		// non-null code closes the dialog.
		if (couponCode != null && !couponCode.equals(prevCouponCode))
		{
			dismissDialog();
		}
	}
	
	void submit()
	{
		// Without a listener nothing happens: the button stays enabled and no progress shows.
		if (listener != null)
		{
			submitting = true;
			// Disabled first so a second click can't start another request while this one is
			// pending.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
			hideKeyboard(couponInput);
			dialog.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
			listener.onRedeemRequested(this, couponInput.getText().toString());
		}
	}
	
	void hideProgress()
	{
		if (submitting)
		{		
			dialog.findViewById(R.id.progressBar).setVisibility(View.GONE);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
		}	
	}
	
	public void dismissDialog()
	{			
		// Progress and keyboard are cleared before dismissing, and the listener is told last,
		// after the dialog is gone.
		hideProgress();
		hideKeyboard(couponInput);
		dialog.dismiss();
		if (listener != null)
		{
			listener.onDismissed(this);
		}
	}
	
	void onSubmitClicked()
	{
		submit();
	}
	
	void onCancelRequested()
	{
		// With no coupon applied, cancel just closes; otherwise a second dialog offers to remove
		// or keep the existing coupon, and both choices close this one.
		if (couponCode == null)
		{
			dismissDialog();		
		}
		else
		{
			hideKeyboard(couponInput);
			AlertDialog.Builder builder = new AlertDialog.Builder(dialog.getContext());			
			builder.setMessage(dialog.getContext().getString(R.string.prompt_to_remove_existing_coupon));
			builder.setPositiveButton(dialog.getContext().getResources().getString(R.string.remove_existing), new RemoveExistingClickListener(this));
			builder.setNegativeButton(dialog.getContext().getResources().getString(R.string.keep_existing), new KeepExistingClickListener(this));
			builder.show();					
		}			
	}

	@Override
	public void onShow(DialogInterface dialogInterface) {
		// Runs once the buttons exist, since getButton returns null before show; Redeem starts
		// disabled because the input is empty.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new SubmitClickListener(this));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new ConfirmCancelClickListener(this));
		dialog.setOnCancelListener(new CancelListener(this));					
	}
}
