/*
 * Lets the user pick a shipping method and a payment method from two sliders, then submits both to
 * the owning module. The "ShippingMethodArray" and "PaymentMethodArray" messages fill the sliders,
 * and each record is wrapped in a MethodView.MethodModel. This view is the MethodDelegate of both
 * sliders and of the expanding method view, so a chosen method view comes back through onSelected,
 * which animates the expanding view over the payment area. validateAndSubmit sends payment and
 * shipping order updates, records analytics and finishes with a form update. setUp and the message
 * handlers use the views looked up in init, so init must have run first.
 */
package com.selbelix.engine.modules.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbelix.engine.cart.model.Note;
import com.selbelix.engine.cart.model.OrderUpdate;
import com.selbelix.engine.cart.model.Record;
import com.selbelix.engine.cart.model.Shipping;
import com.selbelix.engine.config2.AnalyticsDispatcher;
import com.selbelix.engine.helpers.AppDialogs;
import com.selbelix.engine.helpers.MethodView;
import com.selbelix.engine.helpers.ShippingAndPaymentsSlider;
import com.selbelix.engine.modules.LinearViewModule;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShippingAndPaymentMethodsView extends LinearViewModule implements MethodView.MethodDelegate
{
	private int					backgroundColor;
	private int					labelColor;
	private int 				textColor;
	private int 				shippingBackgroundColor;
	private int 				borderColor;
	private int 				nextBackgroundColor;
	private int 				slideToChooseColor;
	
	private String 				shippingLabel;
	private String 				paymentLabel;
	private String 				nextLabel;
	private String 				slideToChooseLabel;
	
	
	private TextView              shippingTitleView;
	private TextView			  paymentTitleView;
    private TextView              nextLabelView;
   
    private ShippingAndPaymentsSlider shippingSlider, paymentSlider;

	private RelativeLayout        nextButton;

	RelativeLayout				  moreContainer;
	MethodView                    expandingMethodView;
	ImageView                     closeMoreImage;
	View                          moreBackground;

	private List<MethodView.MethodModel> shippingMethods;
	private List<MethodView.MethodModel> paymentMethods;

    public ShippingAndPaymentMethodsView(Context context)
    {
        super(context);
    }
                
    public ShippingAndPaymentMethodsView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }
            
    public ShippingAndPaymentMethodsView(Context context, AttributeSet attributeSet, int defStyle) 
    {
        super(context, attributeSet, defStyle);
    }

    /**
     * Sends {Type: "Update", Value: {key: record values}} to the owner module. It returns without
     * sending when there is no owner, when the owner reference yields null, or when the record is
     * null.
     */
    private void sendOrderUpdate(Record info)
    {
        if (getModuleData().owner == null || getModuleData().owner.get() == null||info==null)
        {
            return;
        }

        // A Note record goes out under "PaymentMethod". Any other Record subtype, Shipping
        // included, goes out under "ShippingMethod".
        String key= "ShippingMethod";
        if(info instanceof Note)
        	key="PaymentMethod";
        
        Map<String, Object> value = new HashMap<String, Object>();
        value.put(key, info.values);
        
        OrderUpdate orderUpdate = new OrderUpdate();
        orderUpdate.values.put("Type", "Update");
        orderUpdate.values.put("Value", value);
        
        ModuleManager.getInstance().notifyListener("OrderUpdate", orderUpdate, this, getModuleData().owner.get());
    }
    
    
    /**
     * Writes the shipping background color read in setUp() into each Shipping record's own
     * values map. Before setUp() runs, that color is 0. The list is only a shallow copy, so the
     * sender's records get the key too, and it goes out with the record in later order updates.
     */
    private void setShippingMethods(List<Shipping> methods)
	{
		shippingMethods = new ArrayList<MethodView.MethodModel>();

		for(Shipping method : methods)
		{
			method.values.put("_shipping_bg_color_", shippingBackgroundColor);
			shippingMethods.add(new MethodView.MethodModel(method));
		}

		shippingSlider.setMethods(shippingMethods);
	}

    /**
     * Each call replaces the whole payment list. Unlike the shipping path, it adds no extra keys
     * to the records.
     */
    private void setPaymentMethods(List<Note> methods)
	{
		paymentMethods = new ArrayList<MethodView.MethodModel>();

		for(Note method : methods)
		{
			paymentMethods.add(new MethodView.MethodModel(method));
		}

		paymentSlider.setMethods(paymentMethods);
	}

	/**
	 * Shipping is checked first, so with neither slider expanded only the shipping error is shown.
	 * An expanded slider counts as a made choice, and its selected method is read without a null
	 * check.
	 */
	final void validateAndSubmit() {
		if (!this.shippingSlider.isExpanded()) {
			AppDialogs.showErrorMessage(getResources().getString(R.string.select_shipping_method), null);
		} else if (!this.paymentSlider.isExpanded()) {
			AppDialogs.showErrorMessage(getResources().getString(R.string.select_payment_method), null);
		} else {
			// The payment update is sent before the shipping update, and both go out before the
			// form update.
			sendOrderUpdate(this.paymentSlider.getSelectedMethod().getMethodModel().getCartItem());
			sendOrderUpdate(this.shippingSlider.getSelectedMethod().getMethodModel().getCartItem());

			// Analytics receives the shipping title through trackReview and the payment title
			// through trackInvite.
			AnalyticsDispatcher.getInstance().trackReview(this.shippingSlider.getSelectedMethod().getMethodModel().getTitle());
			AnalyticsDispatcher.getInstance().trackInvite(this.paymentSlider.getSelectedMethod().getMethodModel().getTitle());

			sendFormUpdate();
		}
	}

	/**
	 * Inflates the layout with no parent and adds it filling this view. It then wires the close
	 * image, the touch handler on the overlay container and the method delegates.
	 */
	@Override
	protected void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.shipping_and_payments, null);
		addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		this.shippingTitleView = ((TextView)findViewById(R.id.lblShippingTitle));
		this.paymentTitleView = ((TextView)findViewById(R.id.lblPaymentTitle));
		this.nextLabelView = ((TextView)findViewById(R.id.lblNext));
		this.nextButton = ((RelativeLayout)findViewById(R.id.btnNext));
		this.shippingSlider = ((ShippingAndPaymentsSlider)findViewById(R.id.shippingSlider));
		this.paymentSlider = ((ShippingAndPaymentsSlider)findViewById(R.id.paymentsSlider));

		this.moreContainer = ((RelativeLayout)findViewById(R.id.moreWebViewContainer));
		this.closeMoreImage = ((ImageView)findViewById(R.id.imgCloseMore));
		this.expandingMethodView = ((MethodView)findViewById(R.id.expandingMethodView));
		this.moreBackground = findViewById(R.id.moreBackground);

		// The delegate is set before initWebView, so the expanding view already has this view when
		// its web view is set up.
		this.expandingMethodView.setMethodDelegate(this);
		this.expandingMethodView.initWebView();

		this.closeMoreImage.setOnClickListener(new PaymentMethodsClickListener(this));

		this.moreContainer.setOnTouchListener(new ConsumeTouchListener(this));

		this.shippingSlider.setMethodDelegate(this);
		this.paymentSlider.setMethodDelegate(this);
	}

	/**
	 * Places the expanding view just above the payment slider. Its offset is the outer container's
	 * top plus the payment container's top plus the slider's top, minus 32dp. For example, at
	 * density 2, tops of 100, 400 and 50 give 550 - 64 = 486 px. It then expands to this view's
	 * measured height minus 64dp.
	 */
	@Override
	public void onSelected(MethodView methodView) {
		LinearLayout shippingContainer = (LinearLayout)findViewById(R.id.shippingAndPaymentRelativeLayoutContainer);
		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.paymentLinearLayoutContainer);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int bottomPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32.0F, metrics);

		this.expandingMethodView.setTranslationY(shippingContainer.getTop() + linearLayout.getTop() + this.paymentSlider.getTop() - bottomPadding);
		this.moreBackground.setAlpha(0.0F);
		// The backdrop starts fully transparent and fades in over 500 ms, using the same
		// interpolator as MethodView.
		this.moreBackground.animate().alpha(1.0F).setDuration(500L).setInterpolator(MethodView.interpolator);

		// 0 is View.VISIBLE, so the close image and the overlay container are shown.
		this.closeMoreImage.setVisibility(0);
		this.moreContainer.setVisibility(0);

		this.expandingMethodView.animateFrom(methodView, getMeasuredHeight() - bottomPadding * 2);
	}


	/**
	 * Each list is cloned before use, so the view holds its own ArrayList that still shares the
	 * sender's records. A value that is not an ArrayList throws ClassCastException, and other keys
	 * are ignored.
	 */
	@SuppressWarnings("unchecked") @Override
	public void sendMessage(String key, Object value, Module sender) 
	{
		if(key.equals("ShippingMethodArray"))
			setShippingMethods((ArrayList<Shipping>)((ArrayList<Shipping>)value).clone());

		else if(key.equals("PaymentMethodArray"))
			setPaymentMethods((ArrayList<Note>)((ArrayList<Note>)value).clone());
	}
	
	/**
	 * Carries only Type "Update" and Cause "Submit", with no values. It is skipped when no owner
	 * module is reachable.
	 */
	void sendFormUpdate()
	{
		Module nextModule = null;

		if(getModuleData().owner != null)
			nextModule = getModuleData().owner.get();

		if (nextModule != null)
		{
			OrderUpdate update = new OrderUpdate();
			update.values.put("Type", "Update");
			update.values.put("Cause", "Submit");

			ModuleManager.getInstance().notifyListener("FormUpdate", update, this, nextModule);
		}
	}

	/**
	 * Every color defaults to 0, which is fully transparent in ARGB. A missing label stays null,
	 * and a label that is not a String throws ClassCastException. "Selected" becomes the border
	 * color handed to method views.
	 */
	@Override
	public void setUp()
	{
		backgroundColor = getModuleData().getColor2("Background", 0);
		labelColor = getModuleData().getColor2("Label", 0);
		textColor = getModuleData().getColor2("Text", 0);
		shippingBackgroundColor = getModuleData().getColor2("ShippingBackground", 0);
		borderColor = getModuleData().getColor2("Selected", 0);
		nextBackgroundColor = getModuleData().getColor2("NextBackground", 0);
		slideToChooseColor = getModuleData().getColor2("SlideToChoose", 0);

		shippingLabel=(String) getModuleData().data.get("ShippingLabel");
		paymentLabel=(String) getModuleData().data.get("PaymentLabel");
		nextLabel=(String) getModuleData().data.get("NextLabel");
		slideToChooseLabel = (String) getModuleData().data.get("SlideToChooseLabel");

		setBackgroundColor(backgroundColor);
		
		shippingTitleView.setTextColor(labelColor);
	    shippingTitleView.setText(shippingLabel);
	    
	    paymentTitleView.setTextColor(labelColor);
	    paymentTitleView.setText(paymentLabel);

	    nextLabelView.setTextColor(textColor);
	    nextLabelView.setText(nextLabel);
        nextButton.setBackgroundColor(nextBackgroundColor);
        // The Next button gets its listener here rather than in init, so before setUp it has no
        // click handling.
        nextButton.setOnClickListener(new ShippingClickListener(this));
        
        shippingSlider.setSlideToChooseColor(slideToChooseColor);
        shippingSlider.setSlideToChooseText(slideToChooseLabel);
        // setFields runs after the color and text are set on each slider.
        shippingSlider.setFields();
        
        paymentSlider.setSlideToChooseColor(slideToChooseColor);
        paymentSlider.setSlideToChooseText(slideToChooseLabel);
        paymentSlider.setFields();
	}
	
	/**
	 * The "Selected" color, handed to method views as their border color; it is 0 until setUp()
	 * runs.
	 */
	@Override
	public int getBorderColor()
	{
		return borderColor;
	}

	@Override
	public int getTextColor() 
	{
		return textColor;
	}
}
