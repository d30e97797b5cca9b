/*
 * Product cell module that shows a thumbnail, title, subtitle and price. setUp styles the cell
 * from module data and inflates its layout. Each "Item" message fills the views from the product's
 * values map. Other message tags are ignored.
 */
package com.selbelix.engine.modules.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selbelix.engine.asset.AssetImageView;
import com.selbelix.engine.asset.AssetLoader;
import com.selbelix.engine.cart.CartManager;
import com.selbelix.engine.cart.model.Product;
import com.selbelix.engine.helpers.AnimationHelper;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.RelativeViewModule;
import com.wix.touch.standalone.app.R;

/**
 * Cell showing a product's thumbnail, title, subtitle and price. setUp() must run before
 * sendMessage, because the view fields are only set there.
 */
public class BasicItemCellView extends RelativeViewModule
{
	protected AssetImageView thumbnailView;
	protected TextView titleView;
	protected TextView priceView;
	protected TextView subtitleView;

	public BasicItemCellView(Context context) {
		super(context);
	}

	public BasicItemCellView(Context context, AttributeSet attributes) {
		super(context, attributes);
	}

	public BasicItemCellView(Context context, AttributeSet attributes, int defStyle) {
		super(context, attributes, defStyle);
	}

	@Override
	public void sendMessage(String tag, final Object data, Module sender) {
		// Only "Item" is handled, and its data must be a Product or the cast throws. A null tag
		// throws here.
		if(tag.equals("Item")) {
			final Product product = (Product)data;
			// The URL is passed on as stored, including null when the product has no ThumbnailUrl.
			String thumbnailUrl = (String)product.values.get("ThumbnailUrl");
			thumbnailView.setImageFromUrl(thumbnailUrl, AssetLoader.CachePolicy.Cache);
			titleView.setText((String)product.values.get("Title"));
			subtitleView.setText((String)product.values.get("Subtitle"));
			String strPrice = (String)product.values.get("Price");
			// Price is stored as a string and parsed before formatting, with 0f given as the
			// fallback. For example, "12.5" is formatted as 12.5.
			priceView.setText(CartManager.getInstance().formatPrice(ValueParser.parseFloatOr(strPrice, 0f)));
		}
	}

	@Override
	public void setUp() {
		// White is the background when module data has no "Background" drawable.
		setBackgroundDrawable(getModuleData().getDrawable("Background", Color.WHITE));

		// Inflating with this view as root attaches the layout's views as children, so the
		// findViewById calls below can find them.
		inflate(getContext(), R.layout.basicitemcellview, this);

		thumbnailView = (AssetImageView)findViewById(R.id.imageviewThumbnail);
		// An aspect ratio of 1.0 requests a square thumbnail.
		thumbnailView.aspectRatio=1.0f;
		thumbnailView.fadeStyle= AnimationHelper.AnimationType.FadeIn;
		thumbnailView.loadingStyle= AssetImageView.LoadingStyle.KeepOld;

		// Each text color comes from module data, with defaults of black for title, 0xFF666666 for
		// price and dark gray for subtitle.
		titleView = (TextView)findViewById(R.id.textviewTitle);
		titleView.setTextColor(getModuleData().getColor2("Title", Color.BLACK));

		priceView = (TextView)findViewById(R.id.textviewPrice);
		priceView.setTextColor(getModuleData().getColor2("Price", 0xFF666666));

		subtitleView = (TextView)findViewById(R.id.textviewSubtitle);
		subtitleView.setTextColor(getModuleData().getColor2("Subtitle", Color.DKGRAY));
	}
}
