/*
 * Full-screen, non-cancelable modal dialog built from a layout with content text and optional OK
 * and Cancel buttons; a button whose label is null is hidden. Button clicks, showing and dismissal
 * are forwarded to the optional ModalDialogListener along with the caller-supplied type.
 * windowShown and dismissPending link dismissWhenShown with the show callback and DismissTimer. A
 * dismiss requested before the window counts as shown is queued, and markShown carries it out
 * later.
 */
package com.selbelix.engine.controllers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbelix.engine.AppMode;
import com.selbelix.engine.config2.ConfigurationManager;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

public class ModalDialogController extends Dialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener
{
    public ModalDialogListener listener;
    public Object type;
    public Object payload;
    /**
     * Seconds before DismissTimer marks the window shown. It does not dismiss by itself; it only
     * delays a dismissWhenShown request. Zero or less marks the window shown at once in onShow.
     */
    public int autoDismissSeconds;
    
    /**
     * windowShown gates dismissWhenShown, and dismissPending records a request made while
     * windowShown was still false.
     */
    boolean windowShown;
    boolean dismissPending;
				
    public ModalDialogController(String contentText, String okText, Context context)
    {
    	this(contentText, okText, null, context);
    }
    
    public ModalDialogController(String contentText, String okText, String cancelText, Context context)
    {
        super(context, android.R.style.Theme_NoTitleBar);

        setContentView(R.layout.modaldialogcontroller);
    	
        if (!ConfigurationManager.getInstance().isDebug())
        {
	        //The title image is only shown in debug mode
	        ImageView imgTitle = (ImageView)this.findViewById(R.id.imgTitle);
	        imgTitle.setVisibility(View.GONE);
        }
        
        this.listener = null;
        this.autoDismissSeconds = 0;
        this.windowShown = false;
        this.dismissPending = false;
        
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.windowAnimations = R.style.ModalDialogAnimation;
        
        TextView textview = (TextView) this.findViewById(R.id.textviewContent);
        textview.setText(contentText);
        
        final Button buttonOK = (Button) this.findViewById(R.id.button);
        if (okText != null)
        {
	        buttonOK.setText(okText);
	        buttonOK.setOnClickListener(new PositiveClickListener(this));
        }
        else
        {
        	buttonOK.setVisibility(View.GONE);
        }
        
        final Button buttonCancel = (Button) this.findViewById(R.id.cancelButton);
        if (cancelText != null)
        {
	        buttonCancel.setText(cancelText);
	        buttonCancel.setOnClickListener(new NegativeClickListener(this));
        }
        else
        {
        	buttonCancel.setVisibility(View.GONE);
        }
        
        this.setOnShowListener(this);
        this.setOnDismissListener(this);
        
        // The back key does not cancel the dialog, so closing it takes an explicit dismiss call.
        this.setCancelable(false);
    }
    
	/**
	 * Called by DismissTimer; if dismissWhenShown was called earlier, the queued dismiss runs now.
	 */
	void markShown()
	{
		windowShown = true;
		if (dismissPending)
			this.dismissWhenShown();
	}
	
    public void onPositiveClick(View view)
    {
        if(this.listener != null)
            this.listener.onPositive(this, this.type);
    }

    /**
     * If the window is not yet marked shown, records the request and returns; markShown completes
     * it later. Example: with autoDismissSeconds 3, a call made right after show waits until the
     * 3000 ms DismissTimer runs markShown.
     */
    public void dismissWhenShown()
    {
    	if (!windowShown)
    	{
    		dismissPending = true;
    		return;
    	}
    	
    	this.dismiss();
    }

    public void onNegativeClick(View view)
    {
        if(this.listener != null)
            this.listener.onNegative(this, this.type);
    }
    
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        if(this.listener != null)
        	listener.onDismissed(this, this.type);
    }
    
    @Override
    public void onShow(DialogInterface dialog)
    {
        if(this.listener != null)
        	this.listener.onShown(this, this.type);
        
		RelativeLayout mainContainer = (RelativeLayout)this.findViewById(R.id.mainModalContainer);
		
		TextView textView = (TextView)this.findViewById(R.id.textviewContent);        
		
		// The "GuiUpdate" type gets a full background image with white text. Every other type gets
		// a white background with black text.
		if (this.type == "GuiUpdate")
		{
			if (AppMode.isMall())
			{
				mainContainer.setBackgroundResource(R.drawable.mall_store_update);
			}
			else
			{
				mainContainer.setBackgroundResource(R.drawable.splash);
			}
			
			textView.setTextColor(Color.WHITE);
		}
		else
		{
			mainContainer.setBackgroundColor(Color.WHITE);
			textView.setTextColor(Color.BLACK);
		}
		
		if (this.autoDismissSeconds > 0)
		{
			// Holds off dismissWhenShown until DismissTimer calls markShown. It gets
			// autoDismissSeconds * 1000 as its delay, so 5 seconds becomes 5000 ms.
			windowShown = false;
			new DismissTimer(this, null, this.autoDismissSeconds * 1000);
		}
		else
		{
			windowShown = true;
		}
    }
}
