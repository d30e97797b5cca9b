/*
 * Shows one shipping or payment option as a tinted card built from a cart Record, and can grow
 * into a detail panel that hosts a WebView. MethodModel turns a Shipping or Note record into
 * display strings and a colour, and setMethodModel binds it using the delegate's text and border
 * colours, so setMethodDelegate must come first. initWebView must run before animateFrom or
 * animateOut, because both load pages into webView. animateFrom copies another card's look, takes
 * that card's size and grows from it, while animateOut returns to the saved height and
 * translation. setSelectedTransition maps a progress value onto the selection marker's scale and
 * rotation.
 */
package com.selbelix.engine.helpers;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbelix.engine.asset.AssetLoader;
import com.selbelix.engine.cart.CartManager;
import com.selbelix.engine.cart.model.Note;
import com.selbelix.engine.cart.model.Record;
import com.selbelix.engine.cart.model.Shipping;
import com.selbelix.engine.theme.TintedColorDrawable;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

public class MethodView extends RelativeLayout {
    
    /**
     * One decelerating curve is shared by the size, translation and alpha animations, so the parts
     * that run for 500 ms finish together.
     */
    public static final Interpolator interpolator = new DecelerateInterpolator(1.5f);
    
    /**
     * Both fields are recorded by animateFrom and read by animateOut to go back to the card's
     * collapsed height and position.
     */
    private int savedHeight;
    private int savedTranslationY;
    
    private RelativeLayout topContainer;
    private RelativeLayout bottomContainer;
    private RelativeLayout shippingOptionContainer;
    private RelativeLayout paymentOptionContainer;
    private RelativeLayout selectedMethodContainer;
    
    TextView titleLabel;
    ImageView methodTitleImage;
    private AutoResizeTextView shippingTimeLabel;
    private TextView shippingPriceLabel;
    private TextView paymentDetailsLabel;
    private TextView moreLabel;
    private ImageView selectedMethodImage;
    private View selectedBorderView;
    
    /**
     * This stays null until initWebView runs.
     */
    WebView webView;
    
    /**
     * Compared by reference in setMethodModel, so a binding is redone only for a different
     * instance.
     */
    MethodModel methodModel;
    MethodDelegate delegate;
    
    public interface MethodDelegate {
        void onSelected(MethodView methodView);
        int getBorderColor();
        int getTextColor();
    }
    
    /**
     * A Shipping record gives type 0 with a description and a formatted price. A Note record gives
     * type 1 with details, a thumbnail and an optional link. A record of neither class leaves
     * every string null and type at 0, so bindModel shows it as a shipping option with empty
     * labels.
     */
    public static class MethodModel {
        private String title;
        private String thumbnailUrl;
        private String description;
        private String price;
        private String details;
        // 0 = shipping option, 1 = payment option
        private int type;
        private int color;
        private String moreUrl;
        private Record cartItem;
        
        public MethodModel(Record item) {
            cartItem = item;
            
            if (cartItem instanceof Shipping) {
                type = 0;
                
                title = (String) cartItem.values.get("Title");
                description = (String) cartItem.values.get("Description");
                // The cast unboxes the value, so every Shipping record must carry an Integer under
                // this key, or the constructor throws.
                color = (Integer) cartItem.values.get("_shipping_bg_color_");
                
                String priceStr = (String) cartItem.values.get("Price");
                if (priceStr != null) {
                    // A missing price leaves this.price null. A price that cannot be parsed
                    // becomes 0 and is still formatted, so it shows as a zero price rather than a
                    // blank.
                    float price = ValueParser.parseFloatOr(priceStr, 0f);
                    this.price = CartManager.getInstance().formatPrice(price);
                }
                
            } else if (cartItem instanceof Note) {
                type = 1;
                
                title = (String) cartItem.values.get("Title");
                details = (String) cartItem.values.get("Description");
                thumbnailUrl = (String) cartItem.values.get("ThumbnailUrl");
                
                // Without a Color entry the colour stays 0, and bindModel passes that 0 to the
                // background tint filters.
                if (cartItem.values.containsKey("Color")) {
                    color = TintedColorDrawable.parseColor((String) cartItem.values.get("Color")); 
                }
                if (cartItem.values.containsKey("MoreUrl")) {
                    moreUrl = (String) cartItem.values.get("MoreUrl");
                }
            }
        }       
        
        public String getTitle() {
            return title;
        }
        
        public String getThumbnailUrl() {
            return thumbnailUrl;
        }
        
        public String getDescription() {
            return description;
        }
        
        public String getPrice() {
            return price;
        }
        
        public String getDetails() {
            return details;
        }
        
        public String getMoreUrl() {
            return moreUrl;
        }
        
        public int getType() {
            return type;
        }
        
        public int getColor() {
            return color;
        }
        
        public Record getCartItem() {
            return cartItem;
        }
    }
    
    public MethodView(Context context) {
        this(context, null);
    }

    public MethodView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MethodView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }
    
    /**
     * Inflating with a null parent drops the layout_ attributes of the inflated root, so addView
     * gives it default parameters for this RelativeLayout.
     */
    private void initViews() {
        addView(LayoutInflater.from(getContext()).inflate(R.layout.method_view, null));
        
        topContainer = (RelativeLayout) findViewById(R.id.methodTopContainer);
        bottomContainer = (RelativeLayout) findViewById(R.id.methodBottomContainer);
        
        shippingOptionContainer = (RelativeLayout) findViewById(R.id.shippingOptionContainer);
        paymentOptionContainer = (RelativeLayout) findViewById(R.id.paymentOptionContainer);
        selectedMethodContainer = (RelativeLayout) findViewById(R.id.selectedMethodContainer);
        
        titleLabel = (TextView) findViewById(R.id.lblMethodTitle);
        shippingTimeLabel = (AutoResizeTextView) findViewById(R.id.lblShippingTime);
        shippingPriceLabel = (TextView) findViewById(R.id.lblShippingPrice);
        paymentDetailsLabel = (TextView) findViewById(R.id.lblPaymentDetails);
        
        moreLabel = (TextView) findViewById(R.id.lblMore);
        
        selectedMethodImage = (ImageView) findViewById(R.id.imgSelectedMethod);
        methodTitleImage = (ImageView) findViewById(R.id.imgMethodTitle);
        
        selectedBorderView = findViewById(R.id.selectedBorderView);
        
        // The auto-resizing shipping-time label may shrink its text to no less than 14sp,
        // converted here to pixels for the current display.
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getContext().getResources().getDisplayMetrics());
        shippingTimeLabel.setMinTextSize(minSize);
    }
    
    /**
     * This reads delegate, so a delegate must be set before the first setMethodModel. Text colour
     * tints the labels and the selected-method badge, and border colour tints the more link, the
     * check image and the border. Only the container for the model's type is made visible.
     */
    private void bindModel() {
        titleLabel.setTextColor(delegate.getTextColor());
        shippingTimeLabel.setTextColor(delegate.getTextColor());
        shippingPriceLabel.setTextColor(delegate.getTextColor());
        paymentDetailsLabel.setTextColor(delegate.getTextColor());
        selectedMethodContainer.getBackground().setColorFilter(TintedColorDrawable.multiplyFilter(delegate.getTextColor()));
        
        moreLabel.setTextColor(delegate.getBorderColor());
        selectedMethodImage.setColorFilter(TintedColorDrawable.multiplyFilter(delegate.getBorderColor()));
        selectedBorderView.getBackground().setColorFilter(TintedColorDrawable.multiplyFilter(delegate.getBorderColor()));
        
        moreLabel.setOnClickListener(new MethodViewClickListener(this));
        
        if (methodModel.getType() == 0) {
            shippingOptionContainer.setVisibility(View.VISIBLE);
            paymentOptionContainer.setVisibility(View.GONE);
            
            shippingPriceLabel.setText(methodModel.getPrice());
            shippingTimeLabel.setText(methodModel.getDescription());
            
        } else if (methodModel.getType() == 1) {
            shippingOptionContainer.setVisibility(View.GONE);
            paymentOptionContainer.setVisibility(View.VISIBLE);
            
            paymentDetailsLabel.setText(methodModel.getDetails());
        }
        
        topContainer.getBackground().setColorFilter(TintedColorDrawable.multiplyFilter(methodModel.getColor()));
        // The bottom strip uses the model colour passed through scaleColor with a factor of 0.85,
        // so it is tinted differently from the top strip.
        int darkColor = TintedColorDrawable.scaleColor(methodModel.getColor(), 0.85f);
        bottomContainer.getBackground().setColorFilter(TintedColorDrawable.multiplyFilter(darkColor));
        
        // The text title is shown and the image hidden before any load starts. A view that is
        // rebound to a model without a thumbnail therefore never keeps an image from the earlier
        // model.
        titleLabel.setVisibility(View.VISIBLE);
        titleLabel.setText(methodModel.getTitle());
        methodTitleImage.setVisibility(View.GONE);
        
        if (!TextUtils.isEmpty(methodModel.getThumbnailUrl())) {
            // This runs only when there is a thumbnail URL. The load gets a callback holding this
            // view, the model, and the screen width and height in pixels.
            AssetLoader.getInstance().load(methodModel.getThumbnailUrl(), 
                                           new MethodImageCallback(this), 
                                           methodModel, 
                                           getResources().getDisplayMetrics().widthPixels, 
                                           getResources().getDisplayMetrics().heightPixels);
        }
        
        moreLabel.setVisibility(TextUtils.isEmpty(methodModel.getMoreUrl()) ? View.GONE : View.VISIBLE);
    }
    
    public MethodModel getMethodModel() {
        return methodModel;
    }   
    
    public void setMethodDelegate(MethodDelegate delegate) {
        this.delegate = delegate;
    }    
    
    public void setMethodModel(MethodModel model) {
        // Passing the same instance again does nothing, so colours from a newly set delegate are
        // applied only when a different model is bound.
        if (methodModel != model) {
            methodModel = model;
            bindModel();
        }
    }
    
    /**
     * The WebView fills bottomContainer and starts hidden. Each call adds a new WebView to that
     * container.
     */
    public void initWebView() {
        webView = new WebView(getContext());
        webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webView.setVisibility(View.GONE);
        webView.setWebViewClient(new MethodWebViewClient(this));
        bottomContainer.addView(webView);
    }
    
    /**
     * Takes the look of metView, the collapsed card the user chose. It sets this view to metView's
     * measured size and then animates to metView's width and targetHeight over 500 ms. Example: a
     * source card measured at 320×180 with targetHeight 900 starts at 320×180 and grows to
     * 320×900. At the same time the view slides to translationY 0.
     */
    public void animateFrom(MethodView metView, int targetHeight) {
        
        // The title is copied in whatever form the source shows it, either the loaded image or the
        // text.
        if (metView.methodTitleImage.getVisibility() == View.VISIBLE) {
            methodTitleImage.setVisibility(View.VISIBLE);
            titleLabel.setVisibility(View.GONE);
            methodTitleImage.setImageDrawable(metView.methodTitleImage.getDrawable());
        } else {
            methodTitleImage.setVisibility(View.GONE);
            titleLabel.setVisibility(View.VISIBLE);
            titleLabel.setText(metView.titleLabel.getText());
        }
        
        // The translation is stored before the animation to 0 starts. Any fractional part is
        // dropped by the int cast.
        savedTranslationY = (int) getTranslationY();
        shippingOptionContainer.setVisibility(View.GONE);
        paymentOptionContainer.setVisibility(View.VISIBLE);
        
        // These take the source's Drawable objects themselves, with their tints, rather than
        // re-tinting from a model.
        topContainer.setBackground(metView.topContainer.getBackground());
        bottomContainer.setBackground(metView.bottomContainer.getBackground());
        
        moreLabel.setVisibility(View.VISIBLE);
        // The more label stays visible here, but clicks on it do nothing while the card is
        // expanded.
        moreLabel.setOnClickListener(null);    
        
        paymentDetailsLabel.setText(metView.paymentDetailsLabel.getText());
        
        titleLabel.setTextColor(delegate.getTextColor());
        shippingTimeLabel.setTextColor(delegate.getTextColor());
        shippingPriceLabel.setTextColor(delegate.getTextColor());
        paymentDetailsLabel.setTextColor(delegate.getTextColor());
        selectedMethodContainer.getBackground().setColorFilter(TintedColorDrawable.multiplyFilter(delegate.getTextColor()));
        
        moreLabel.setTextColor(delegate.getBorderColor());
        selectedMethodImage.setColorFilter(TintedColorDrawable.multiplyFilter(delegate.getBorderColor()));
        selectedBorderView.getBackground().setColorFilter(TintedColorDrawable.multiplyFilter(delegate.getBorderColor()));
        
        selectedMethodContainer.setVisibility(View.VISIBLE);
        selectedBorderView.setVisibility(View.VISIBLE);
        
        // animateOut shrinks back to this height. Without it the card could not return to the
        // source card's size.
        savedHeight = metView.getMeasuredHeight();
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = metView.getMeasuredHeight();
        params.width = metView.getMeasuredWidth();
        setLayoutParams(params);
        
        SizeAnimation sizeAnimation = new SizeAnimation(this, metView.getMeasuredWidth(), targetHeight);
        sizeAnimation.setDuration(500);
        sizeAnimation.setInterpolator(interpolator);
        startAnimation(sizeAnimation);
                
        animate().translationY(0).setDuration(500).setInterpolator(interpolator).setListener(new MethodViewShowListener(this));
        
        // The payment details fade from fully visible to hidden in the first 250 ms of the 500 ms
        // expansion.
        paymentOptionContainer.setAlpha(1f);
        paymentOptionContainer.animate().alpha(0).setDuration(250).setStartDelay(0).setInterpolator(interpolator);
        
        // Loading a blank page first clears any earlier page, so it does not show while the
        // source's link loads.
        webView.loadUrl("about:blank");
        webView.loadUrl(metView.getMethodModel().getMoreUrl());
    }
    
    /**
     * Reverses animateFrom. It hides the WebView, slides back to savedTranslationY and shrinks
     * from the current width to savedHeight over 500 ms. The payment details fade back in during
     * the second 250 ms. The runnable is handed to the end listener of the translation animation.
     */
    public void animateOut(final Runnable onAnimationEnd) {
        webView.loadUrl("about:blank");
        webView.setVisibility(View.GONE);
        animate().translationY(savedTranslationY).setDuration(500).setInterpolator(interpolator).setListener(new MethodViewAnimationEndListener(this, onAnimationEnd));
        
        paymentOptionContainer.animate().alpha(1f).setDuration(250).setStartDelay(250).setInterpolator(interpolator);
        SizeAnimation sizeAnimation = new SizeAnimation(this, getMeasuredWidth(), savedHeight);
        sizeAnimation.setDuration(500);
        sizeAnimation.setInterpolator(interpolator);
        startAnimation(sizeAnimation);
        
    }
    
    /**
     * Example: a transition of 0.875 gives a phase of (0.875 − 0.75) / 0.25 = 0.5. With an 8dp
     * border of 16 px on a card 400 px wide, scaleX is 0.04, so the border scales to 0.5 × 0.04 +
     * 0.96 = 0.98, and the badge scales to 0.5 with a 90° rotation.
     */
    public void setSelectedTransition(float transition) {
        float selectedTransition = transition;
        
        // The selection marker only appears during the last quarter of the transition
        float selectionPhaseTransition = Math.max(selectedTransition - 0.75f, 0) / 0.25f;
        selectedBorderView.setVisibility(selectionPhaseTransition > 0 ? View.VISIBLE : View.GONE);
        selectedMethodContainer.setVisibility(selectionPhaseTransition > 0 ? View.VISIBLE : View.GONE);
        
        float borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        // These divide by the measured size; a page not yet measured (just instantiated) keeps its border unscaled.
        float scaleX = getMeasuredWidth() > 0 ? borderWidth / (float) getMeasuredWidth() : 0;
        float scaleY = getMeasuredHeight() > 0 ? borderWidth / (float) getMeasuredHeight() : 0;
        // At phase 1 the border is at full size. At values just above 0 it is smaller by about one
        // border width in each direction.
        selectedBorderView.setScaleX(selectionPhaseTransition * scaleX + (1f - scaleX));
        selectedBorderView.setScaleY(selectionPhaseTransition * scaleY + (1f - scaleY));
        selectedMethodContainer.setScaleX(selectionPhaseTransition);
        selectedMethodContainer.setScaleY(selectionPhaseTransition);
        selectedMethodContainer.setRotation(180f * (1f - selectionPhaseTransition));
    }

}
