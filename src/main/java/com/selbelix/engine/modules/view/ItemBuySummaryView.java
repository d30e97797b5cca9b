/*
 * Shows one product as a title, a formatted price and a thumbnail, with a button that passes the
 * chosen order item on. Messages come in through sendMessage. "Item" and "ItemUpdate" redraw the
 * view through updateSummary, while "Locale" and "OrderItem" only store a checkout and a line item
 * for later. A button press reaches addToCart, which either hands those stored values to a
 * configured order-item module or sends an "AddToCart" action to the owner. A downloaded thumbnail
 * is cached on its Product, so later bindings of the same product skip the download.
 */
package com.selbelix.engine.modules.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbelix.engine.asset.AssetLoader;
import com.selbelix.engine.asset.ImageCallback;
import com.selbelix.engine.cart.CartManager;
import com.selbelix.engine.cart.model.Checkout;
import com.selbelix.engine.cart.model.LineItem;
import com.selbelix.engine.cart.model.OrderUpdate;
import com.selbelix.engine.cart.model.Product;
import com.selbelix.engine.config2.ConfigurationManager;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;
import com.selbelix.engine.modules.RelativeViewModule;
import com.selbelix.engine.widget.CrystalButton;
import com.wix.touch.standalone.app.R;

import java.util.HashMap;

@Deprecated
public class ItemBuySummaryView extends RelativeViewModule implements ImageCallback {

	public ItemBuySummaryView(Context context) {
		super(context);
	}

	public ItemBuySummaryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ItemBuySummaryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Line item received with the "OrderItem" signal; while it is null, the order-item branch of
	 * addToCart sends nothing.
	 */
	protected LineItem orderItem;
	/**
	 * Checkout received with the "Locale" signal; it is optional and is forwarded only when
	 * present.
	 */
	protected Checkout locale;

	@Override
	public void setUp() {
		// The layout is inflated here, so the findViewById lookups in updateSummary only succeed
		// after setUp has run.
		setBackgroundDrawable(getModuleData().getDrawable("Background", 0xFFF0F0F0));
		inflate(getContext(), R.layout.itembuysummaryview, this);
		
		TextView titleView = (TextView)findViewById(R.id.textviewTitle);
                // When toNumber yields null, the text size from the inflated layout is kept.
                Number titleFontSize = ValueParser.toNumber(getModuleData().data.get("TitleFontSize"));
                if (titleFontSize != null) titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleFontSize.floatValue());
		titleView.setTextColor(getModuleData().getColor2("Title", 0xFF000000));

		TextView priceView = (TextView)findViewById(R.id.textviewPrice);
		priceView.setTextColor(getModuleData().getColor2("Price", 0xFF666666));
		
		CrystalButton buttonView = (CrystalButton)findViewById(R.id.buttonAddToCart);
		String orderItemButtonText = (String)getModuleData().data.get("OrderItemButtonText");
		buttonView.setText(orderItemButtonText != null ? orderItemButtonText : "ADD TO CART");
		buttonView.setTextColor(getModuleData().getColor2("ButtonTitle", 0xFFFFFFFF));
		buttonView.setTintColor(getModuleData().getColor2("ButtonBackground", 0xFF666666));
		buttonView.setOnClickListener(new ItemBuySummaryClickListener(this));
	}

	/**
	 * The "OrderItemModule" setting picks the path: with a module id, the stored order item (and
	 * locale) go to that module; without one, the owner receives the generic "AddToCart" action.
	 */
	void addToCart(View sender) {
		Integer orderItemModuleId = ValueParser.toInteger(getModuleData().data.get("OrderItemModule"));
		if (orderItemModuleId != null) {
			
			// notify notifier - OrderItem
			if (orderItem != null) {
				Module module = ModuleManager.getInstance().resolveModule(orderItemModuleId, this);
				Boolean orderItemModuleDisplay = ValueParser.toBoolean(getModuleData().data.get("OrderItemModuleDisplay"));
				// A missing "OrderItemModuleDisplay" counts as false, so the target module is
				// notified without being opened.
				if (orderItemModuleDisplay != null && orderItemModuleDisplay)
					ModuleManager.getInstance().openModule(module, this, true, null);
				// Locale is sent before OrderItem, so a receiver handling them in order already
				// has the checkout when the item arrives.
				if (locale != null)
					ModuleManager.getInstance().notifyListener("Locale", locale, this, module);
				ModuleManager.getInstance().notifyListener("OrderItem", orderItem, this, module);
			}
			
		} else {
			
			// notify listener - Action
			if (getModuleData().owner != null && getModuleData().owner.get() != null)
				ModuleManager.getInstance().notifyListener("Action", "AddToCart", this, getModuleData().owner.get());
			
		}
	}

	@Override
	public void sendMessage(String signal, Object value, Module sender) {
		if (signal.equals("Item")) {
			Product item = (Product)value;
			
			// With update false, any field missing from the product clears its view.
			updateSummary(item.values, false, item);
		} else if (signal.equals("ItemUpdate")) {
			OrderUpdate update = (OrderUpdate)value;
			String type = (String)update.values.get("Type");
			HashMap<String, Object> values = ValueParser.toMap(update.values.get("Value"));
			
			// Only an update of type "Update" with a map value is applied. It passes no product,
			// so the thumbnail is left as it is.
			if (type != null && values != null)
				if (type.equals("Update"))
					updateSummary(values, true, null);
		} else if (signal.equals("Locale")) {
			locale = (Checkout)value;
		} else if (signal.equals("OrderItem")) {
			orderItem = (LineItem)value;
		}
	}

	/**
	 * In update mode an absent field leaves its view unchanged; otherwise an absent field clears
	 * it. For example, values {"Price":"12.5"} with update true keeps the title and shows 12.5
	 * formatted by CartManager; the same map with update false also blanks the title.
	 */
	void updateSummary(HashMap<String, Object> values, boolean update, Product item) {
		TextView textViewTitle = (TextView)findViewById(R.id.textviewTitle);
		String titleField = (String)getModuleData().data.get("TitleField");
		// "TitleField" can name another key to read the title from; the default key is "Title".
		String title = (String)values.get(titleField != null ? titleField : "Title");
		if (title != null || !update)
			textViewTitle.setText(title);

		TextView textViewPrice = (TextView)findViewById(R.id.textviewPrice);
		String priceString = (String)values.get("Price");
		if (priceString != null) {
			// A price string that cannot be parsed is shown as a formatted 0.
			textViewPrice.setText(CartManager.getInstance().formatPrice(ValueParser.parseFloatOr(priceString, 0)));
		} else if (!update) {
			textViewPrice.setText(null);
		}
		
		
		if (item != null) {
			ImageView imageViewThumbnail = (ImageView)findViewById(R.id.imageviewThumbnail);
			// With no cached bitmap, a placeholder is shown at once and a download may be started
			// below.
			if (item.image == null) {				
				Bitmap bitmap = null;
				String placeholderImage = (String)getModuleData().data.get("PlaceholderImage");
				// A configured placeholder that fails to load falls back to the built-in
				// placeholder drawable.
				bitmap = placeholderImage != null ? 
						ConfigurationManager.getInstance().loadThumbnail(placeholderImage) : null;
				if (bitmap != null)
					imageViewThumbnail.setImageBitmap(bitmap);
				else imageViewThumbnail.setImageDrawable(getContext().getResources().getDrawable(R.drawable.placeholder));
				
				// item.enabled marks that a download has started, so binding the same product
				// again does not start a second one.
				if (!item.enabled) {
					item.enabled = true;
					String url = (String)item.values.get("ThumbnailUrl");
					final Product loadingItem = item;
					ImageCallback callback = new ImageCallback() {
						@Override
						public void onSuccess(Bitmap bitmap, Object userData) {
							// Caching the bitmap on the product sends later bindings to the
							// setImageBitmap branch below.
							loadingItem.image = bitmap;
							ItemBuySummaryView.this.onSuccess(bitmap, userData);
						}

						@Override
						public void onFailure(Throwable exception, Object userData) {
							ItemBuySummaryView.this.onFailure(exception, userData);
						}
					};
					// The ImageView travels as userData; onSuccess casts it back to know which
					// view gets the bitmap.
					AssetLoader.getInstance().load(url, callback, imageViewThumbnail, imageViewThumbnail.getWidth(), imageViewThumbnail.getHeight());
				}
			} else {
				imageViewThumbnail.setImageBitmap(item.image);
			}
		}
	}

	@Override
	public void onSuccess(Bitmap bitmap, Object userData) {
		// userData must be the ImageView passed to AssetLoader.load in updateSummary.
		ImageView imageViewThumbnail = (ImageView)userData;
		imageViewThumbnail.setImageBitmap(bitmap);
	}

	@Override
	public void onFailure(Throwable exception, Object userData) {
		// do nothing
	}

}
