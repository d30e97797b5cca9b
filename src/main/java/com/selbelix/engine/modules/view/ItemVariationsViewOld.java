/*
 * Builds one selector row per product variation from "Item" messages. sendMessage reads the
 * Product's "Variation" list, and bindVariations clears the old views and adds, for each
 * variation, a bold label plus either a SelectField dropdown or a HorizontalImagePicker of value
 * views (colour swatches, text tiles or URL images). Pickers, select fields and labels are kept in
 * maps keyed by variation id, which clearViews, relayoutViews and both click handlers share. Taps
 * and selection changes write the chosen value id into a LineItem, which is sent to the owner
 * module as an "OrderItemUpdate". setUp must run before any message, since it creates the maps and
 * the dp sizes, and onMeasure then derives the label and picker sizes from the width.
 */
package com.selbelix.engine.modules.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbelix.engine.asset.AssetImageView;
import com.selbelix.engine.asset.AssetLoader;
import com.selbelix.engine.cart.model.LineItem;
import com.selbelix.engine.cart.model.OrderUpdate;
import com.selbelix.engine.cart.model.Product;
import com.selbelix.engine.helpers.CollectionUtils;
import com.selbelix.engine.helpers.DensityUtils;
import com.selbelix.engine.helpers.HorizontalImagePicker;
import com.selbelix.engine.helpers.SelectField;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;
import com.selbelix.engine.modules.RelativeViewModule;
import com.selbelix.engine.theme.TintedColorDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ItemVariationsViewOld extends RelativeViewModule implements HorizontalImagePicker.OnImageClickListener, SelectField.OnSelectionChangedListener {

	protected Product item;
	/**
	 * Holds the selected value id for each variation id and is replaced for each new item that has
	 * variations; while it is null, clicks and bind defaults send nothing.
	 */
	protected LineItem variationUpdate;
	/**
	 * Together with item, this lets sendMessage skip rebuilding when the same Product instance
	 * arrives again.
	 */
	protected boolean hasVariations;
	protected HashMap<String, HorizontalImagePicker> imagePickers;
	protected HashMap<String, SelectField> selectFields;
	protected HashMap<String, TextView> labelViews;
	/**
	 * labelWidth, pickerWidth and pickerHeight are recomputed in every onMeasure; pickerWidth
	 * stays 0 until the first measure.
	 */
	protected int labelWidth;
	protected float labelWidthPercent;
	protected int pickerHeight;
	protected int pickerWidth;
	protected int pickerCorner;
	protected int maxPickerHeight;
	protected int sideMargin;
	protected int imageSpacing;
	protected int labelPadding;
	/**
	 * When true, each label sits to the left of its control in the same row; when false, the label
	 * sits above the control.
	 */
	protected boolean labelOnLeft;
	
	/**
	 * The fields are set up in setUp(), not here; the maps must exist before sendMessage or
	 * clearViews runs.
	 */
	public ItemVariationsViewOld(Context context) {
		super(context);
	}

	public ItemVariationsViewOld(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ItemVariationsViewOld(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Builds a swatch for an "HtmlColor" value: the parsed drawable becomes the background, and if
	 * "RenderHtmlColorOverlayUrl" is set, the image from that URL is stretched over it. Returns
	 * null when the value does not parse, and createValueView then falls back to the default
	 * image.
	 */
	View createIconView(String renderValue)
	{
		View v = null;
		Drawable d = TintedColorDrawable.parseDrawable(renderValue);
		
		if (d != null)
		{
			String overlayUrl = (String) getModuleData().data.get("RenderHtmlColorOverlayUrl");
			
			if (overlayUrl == null)
			{
				ImageView iv = new ImageView(getContext());
				iv.setBackgroundDrawable(d);
				v = iv;
			}
			else
			{
				AssetImageView iv = new AssetImageView(getContext());
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.loadingStyle = AssetImageView.LoadingStyle.Transparent;
				iv.setImageFromUrl(overlayUrl, AssetLoader.CachePolicy.Cache);
				iv.setBackgroundDrawable(d);
				v = iv;
			}	
		}
		
		return v;
	}
	
	View createDefaultImageView(String variationId, String valueId)
	{
		String imgUrl = null;
			
		String mask = (String) getModuleData().data.get("DefaultImageUrlMask");
			
		if (mask != null)
			imgUrl = mask.replace("{Id}", variationId).replace("{ValudId}", valueId);
		else
			imgUrl = String.format(Locale.US, "conf://var_%s_%s.png", variationId, valueId);
			
		AssetImageView iv = new AssetImageView(getContext());
		iv.loadingStyle = AssetImageView.LoadingStyle.Transparent;
		iv.setImageFromUrl(imgUrl, AssetLoader.CachePolicy.Cache);
			
		return iv;
	}
	
	/**
	 * A non-null override replaces the value's own RenderType and lets "Name" stand in for a
	 * missing RenderValue. "Hidden" returns null, so the value is left out of the picker. A
	 * missing type or value, an unknown type, or a colour that fails to parse all fall back to the
	 * default image.
	 */
	View createValueView(String variationId, HashMap<String, Object> variationValue, String defaultRenderTypeOverride)
	{
		String valueId = (String) variationValue.get("Id");
		String renderType = (String) variationValue.get("RenderType");
		String renderValue = (String) variationValue.get("RenderValue");
		
		if (defaultRenderTypeOverride != null)
		{
			renderType = defaultRenderTypeOverride;
			
			if (renderValue == null)
				renderValue = (String) variationValue.get("Name");
		}
		
		View v = null;
		
		if ((renderType != null) && (renderValue != null))
		{
			if (renderType.equals("HtmlColor"))
				v = createIconView(renderValue);
			else if (renderType.equals("Text"))
				v = createTextView(renderValue);
			else if (renderType.equals("Hidden"))
				return null;
		}
		
		if (v == null)
			v = createDefaultImageView(variationId, valueId);
		
		return v;
	}
	
	HorizontalImagePicker createImagePicker(final String variationId, String name, ArrayList<Object> values, ArrayList<Object> ids, int defaultValueIndex, String renderTypeOverride)
	{
		// prepare picker images
		ArrayList<View> images = new ArrayList<View>(values.size());
		// shownIds stays parallel to images, so each picker position maps back to the value id of
		// a view that was actually shown.
		ArrayList<Object> shownIds = new ArrayList<Object>(values.size());
		int shownDefaultIndex = -1;
		
		for (int j = 0; j < values.size(); j++)
		{
			String valueId = (String) ids.get(j);
			Object valueObj = values.get(j);
			View imgView = null;
			
			if (valueObj instanceof HashMap)
			{
				HashMap<String, Object> valueDict = ValueParser.toMap(valueObj);
				
				imgView = createValueView(variationId, valueDict, renderTypeOverride);
			}
			else
				imgView = createDefaultImageView(variationId, valueId);
			
			if (imgView != null)
			{
				// The default index is moved into the shortened list. If values 0 and 1 are hidden
				// and the default is 2, the shown default becomes 0; if the default value itself
				// is hidden, it stays -1.
				if (j == defaultValueIndex)
					shownDefaultIndex = shownIds.size();
				
				shownIds.add(valueId);
				images.add(imgView);
			}
		}
		
		// When every value is hidden, no picker is made or registered, and bindVariations adds no
		// row for this variation.
		if (images.size() > 0)
		{
			HorizontalImagePicker picker = new HorizontalImagePicker(getContext());
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(pickerWidth, pickerHeight);
			picker.setLayoutParams(params);
			
			picker.highlightWidth = pickerCorner;
			picker.highlightColor = getModuleData().getColor2("Border", Color.BLUE);
			picker.setImageSpacing(imageSpacing);
			picker.onImageClickListener = this;
			
			// Each image plus its spacing gets a fixed share of the picker width: height 40 px,
			// spacing 5 px and width 450 px give 45/450 = 0.1. The step is skipped while
			// pickerWidth is still 0, which would divide by zero.
			if (pickerWidth > 0)
				picker.setSingleImageWidthFraction((float)(pickerHeight + imageSpacing) / (float)pickerWidth);
			
			picker.setHeight(pickerHeight);
			picker.setImagesWithViews(shownIds, images, shownDefaultIndex);
			
			this.imagePickers.put(variationId, picker);
			return picker;
		}
		
		return null;
	}
	
	@Override
	public void onImageClick(HorizontalImagePicker picker, Object object) {
		
		// The object is the value id that was passed to the picker through shownIds.
		String value = (String)object;
		String key = null;
		
		// we need to find the corresponding variation from the picker
		
		for (String k : imagePickers.keySet())
		{
			HorizontalImagePicker p = imagePickers.get(k);
			
			if (picker == p)
			{
				key = k;
				break;
			}
		}
		
		// The whole variationUpdate is sent each time, so the update carries every variation's
		// current choice and not only the one that changed.
		if ((key != null) && (value != null) && (variationUpdate != null))
		{
			variationUpdate.setVariation(key, value);
			sendItemUpdate();
		}	
	}

	@Override
	public void onSelectionChanged(SelectField selectField) {
		
		String value = selectField.getValue();
		String key = null;

		// As in onImageClick, the variation id is found by searching for this same field instance.
		for (String k : selectFields.keySet())
		{
			SelectField f = selectFields.get(k);
			
			if (selectField == f)
			{
				key = k;
				break;
			}
		}
		
		if ((key != null) && (value != null) && (variationUpdate != null))
		{
			variationUpdate.setVariation(key, value);
			sendItemUpdate();
		}
	}

	@Override
	public void sendMessage(String message, Object object, Module from) {

		if (message.equals("Item"))
		{
			Product item = (Product)object;
			
			// Only the same instance counts; an equal but different Product object is rebound.
			if ((item == this.item) && this.hasVariations)
			{
				// no need to rebind stuff, we have already done this
				return;
			}
			
			this.item = item;
			
			// A missing "Variation" entry comes back as null here, which hides the view through
			// bindVariations.
			ArrayList<Object> variations = CollectionUtils.getOrCreateList(item.values, "Variation", false);
			
			if (variations == null)
			{
				// no variations, bind null
				bindVariations((ArrayList)null);
				this.hasVariations = false;
			}
			else
			{
				// A fresh LineItem per product keeps choices from the previous item out of this
				// one. It has to exist before bindVariations, which seeds it with default values.
				variationUpdate = new LineItem();
				bindVariations(variations);
				this.hasVariations = true;
			}
		}
	}
	
	/**
	 * The old views are removed first so that rebinding does not stack rows; a null or empty list
	 * leaves the view invisible.
	 */
	void bindVariations(ArrayList<Object> _variations)
	{
		ArrayList<HashMap<String, Object>> variations = null;
		
		clearViews();
		
		if ((_variations == null) || (_variations.size() == 0))
		{
			setVisibility(View.INVISIBLE);
			return;
		}
		
		variations = new ArrayList<HashMap<String,Object>>(_variations.size());
		
		// Entries that convert to null, or that have no "Id", are skipped in the loop below.
		for (Object obj : _variations)
			variations.add(ValueParser.toMap(obj));
		
		setVisibility(View.VISIBLE);
		
		// Rows are chained by view id: a label gets lastId+1, its control gets lastId+2, and the
		// next row goes below lastId. The value 10000 means no row has been added yet, so the
		// first row aligns to the top. Example: row one uses 10001 and 10002, row two uses 10003
		// and 10004 below 10002.
		int lastId = 10000;
		boolean needsRefresh = false;
		
		for (HashMap<String, Object> variation : variations)
		{
			if (variation == null)
				continue;
			
			String id = (String)variation.get("Id");			
			
			if (id == null)
				continue;
			
			String name = (String)variation.get("Name");
			
			if (name == null)
				name = id;
			
			String defaultValueId = (String)variation.get("DefaultValueId");
			
			// Values are either maps with "Id", "Name" and render keys, or, under "ValueId", plain
			// id strings.
			ArrayList<Object> values = CollectionUtils.getOrCreateList(variation, "Value", false);
			
			if (values == null)
				values = CollectionUtils.getOrCreateList(variation, "ValueId", false);
			
			ArrayList<Object> ids = new ArrayList<Object>(values.size());
			int defaultValueIndex = -1;
					
			for (int j = 0; j < values.size(); j++)
			{
				Object valueObj = values.get(j);
				String valueId = null;
				
				if (valueObj instanceof HashMap)
				{
					valueId = (String)((HashMap<String, Object>)valueObj).get("Id");
				}
				else
				{
					valueId = (String)valueObj;
				}
				
				ids.add(valueId);
				
				// Only the first value whose id matches DefaultValueId is taken.
				if ((defaultValueIndex == -1) && (defaultValueId != null) && valueId.equals(defaultValueId))
					defaultValueIndex = j;
			}
			
			if ((ids.size() > 0) && (variationUpdate != null))
			{
				// Without a match, the first value becomes the default and is recorded, so each
				// variation with values starts with a selection in variationUpdate.
				if (defaultValueIndex == -1)
				{
					defaultValueIndex = 0;
					defaultValueId = (String)ids.get(0);
				}
				
				variationUpdate.setVariation(id, defaultValueId);
				needsRefresh = true;
			}

			// When the "RenderTypeOverride" map exists, its entry for this id replaces the global
			// override, even with null if the map has no entry for the id.
			String renderTypeOverride = (String) getModuleData().data.get("DefaultRenderTypeOverride");
			
			HashMap<String, String> renderTypes = (HashMap)getModuleData().data.get("RenderTypeOverride");
			if (renderTypes != null)
				renderTypeOverride = renderTypes.get(id);
			
			View v = null;
			
			// A dropdown is used when the override is "Select" or any value map declares
			// RenderType "Select"; otherwise an image picker is used.
			if (renderTypeOverride != null && renderTypeOverride.equals("Select")
				|| hasRenderType(values, ids, "Select"))
			{
				v = createSelectField(id, name, values, ids, defaultValueIndex, renderTypeOverride);
			}
			else {
				v = createImagePicker(id, name, values, ids, defaultValueIndex, renderTypeOverride);
			}
			
			if (v != null)
			{
				// we need to somehow align the spinner/ images to the last item
				int sideMargin = this.sideMargin;
				int topMargin = 0;
				
				// With labels on the left, the control is indented further and the label is moved
				// down by a third of pickerHeight, for example 13 px for a 40 px picker.
				if (labelOnLeft)
				{
					sideMargin = 2 * this.sideMargin + imageSpacing;
					topMargin = pickerHeight / 3;
				}
				
				TextView label = new TextView(getContext());
				RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(labelWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
				
				if (lastId == 10000)
					labelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				else
					labelParams.addRule(RelativeLayout.BELOW, lastId);
				
				labelParams.leftMargin = sideMargin;
				labelParams.topMargin = topMargin;
				label.setLayoutParams(labelParams);	
				label.setId(lastId + 1);
				
				label.setText(name);
				label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				label.setTypeface(null, Typeface.BOLD);
				label.setTextColor(getModuleData().getColor2("Title", Color.BLACK));
				
				addView(label);
				labelViews.put(id, label);
				
				// Both control kinds are created with RelativeLayout.LayoutParams, so this cast
				// holds.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)v.getLayoutParams();
				
				if (labelOnLeft)
				{
					if (lastId == 10000)
						params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					else
						params.addRule(RelativeLayout.BELOW, lastId);
					
					params.addRule(RelativeLayout.RIGHT_OF, lastId + 1);
				}
				else
					params.addRule(RelativeLayout.BELOW, lastId + 1);
				
				// Only the margins change here; the width and height set at creation are kept.
				params.bottomMargin = imageSpacing * 2;
				params.leftMargin = imageSpacing;
				params.rightMargin = imageSpacing;
				v.setLayoutParams(params);
				v.setId(lastId + 2);
				
				addView(v);	
				lastId += 2;
			}
		}
		
		// Posting to a Handler runs RefreshVariationsRunnable later on this thread's looper, after
		// the whole bind has finished.
		if (needsRefresh)
			new Handler().post(new RefreshVariationsRunnable(this));
	}
	
	/**
	 * Starts at 0, so the first measure with a non-zero width counts as a change.
	 */
	private int lastWidth = 0;
	
	protected boolean widthChanged(int width)
	{
		boolean res = (width != lastWidth);
		lastWidth = width;
		return res;
	}
	
	/**
	 * Only map values are inspected, so plain id strings never match; ids is not read.
	 */
	boolean hasRenderType(ArrayList<Object> values, ArrayList<Object> ids, String renderType)
	{
		for (int i = 0; i < values.size(); i ++)
		{
			Object obj = values.get(i);
			
			if (obj instanceof HashMap)
			{
				HashMap<String, Object> dict = ValueParser.toMap(obj);
				String curType = (String)dict.get("RenderType");
				
				if ((curType != null) && curType.equals(renderType))
					return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Builds a text tile: a centred TextView filling an AssetImageView, over an optional stretched
	 * background from "RenderTextBackgroundUrl". The font is 17 sp unless "RenderTextFontSize" is
	 * set.
	 */
	View createTextView(String value)
	{
		AssetImageView backView = new AssetImageView(getContext());
		backView.loadingStyle = AssetImageView.LoadingStyle.Transparent;
		
		String backgroundImgUrl = (String) getModuleData().data.get("RenderTextBackgroundUrl");
		
		if (backgroundImgUrl != null)
		{
			backView.setScaleType(ImageView.ScaleType.FIT_XY);
			backView.setImageFromUrl(backgroundImgUrl, AssetLoader.CachePolicy.Cache);
		}
		
		TextView tv = new TextView(getContext());
		RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		tv.setLayoutParams(tvParams);
		tv.setPadding(labelPadding, 0, labelPadding, 0);
		tv.setText(value);
		
		float fontSize = 17;
		Number fontSize_ = ValueParser.toNumber(getModuleData().data.get("RenderTextFontSize"));
		
		if (fontSize_ != null)
			fontSize = fontSize_.floatValue();
		
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(this.getModuleData().getColor2("RenderTextColor", Color.BLACK));
		backView.addView(tv);
		
		return backView;
	}
	
	/**
	 * Each option is a map with "Label" (the value's Name, or else its id) and "Value" (the id);
	 * options with a null id are dropped. The default is the id at defaultValueIndex, so -1 leaves
	 * it null. Returns null when no option remains.
	 */
	SelectField createSelectField(String itemId, String itemName, ArrayList<Object> values, ArrayList<Object> ids, int defaultValueIndex, String renderTypeOverride)
	{
		SelectField rv = null;			
		
		ArrayList<Object> options = new ArrayList<Object>(values.size());
		String defaultValue = null;
		
		for (int j = 0; j < values.size(); j++)
		{
			String valueId = (String) ids.get(j);
			Object valueObj = values.get(j);
			String label = null;
			
			if (valueObj instanceof HashMap)
				label = (String)((HashMap<String, Object>)valueObj).get("Name");
			
			if (label == null)
				label = valueId;
			
			if (j == defaultValueIndex)
				defaultValue = valueId;
			
			if ((valueId != null) && (label != null))
			{
				HashMap<String, Object> obj = new HashMap<String, Object>(2);
				obj.put("Label", label);
				obj.put("Value", valueId);
				
				options.add(obj);
			}
		}
		
		if (options.size() != 0)
		{
			rv = new SelectField(getContext());
			rv.setLayoutParams(new RelativeLayout.LayoutParams(pickerWidth - sideMargin, RelativeLayout.LayoutParams.WRAP_CONTENT));
			
			rv.setOptions(itemName, options, defaultValue);
			rv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			
			rv.selectListener = this;
			
			selectFields.put(itemId, rv);
		}
		
		return rv;
	}
	
	void sendItemUpdate()
	{
		// Nothing is sent when there is no owner, the owner reference has been cleared, or no item
		// with variations has been bound.
		if ((getModuleData().owner != null) && (getModuleData().owner.get() != null) && (variationUpdate != null))
		{
			OrderUpdate update = new OrderUpdate();
			update.values.put("Type", "Update");
			update.values.put("Value", variationUpdate.values);
			ModuleManager.getInstance().notifyListener("OrderItemUpdate", update, this, getModuleData().owner.get());
		}
	}
	
	/**
	 * Sets the dp-based sizes and reads "LabelWidthPercent" (default 37.5) and "LabelPosition"
	 * (only "Left" puts labels beside the controls). It creates the three view maps and starts the
	 * view invisible until variations are bound.
	 */
	@Override
	public void setUp() {
		
		setBackgroundDrawable(getModuleData().getDrawable("Background", Color.WHITE));
		
		maxPickerHeight = DensityUtils.dpToPx(40);	
		sideMargin = DensityUtils.dpToPx(10);
		imageSpacing = DensityUtils.dpToPx(5);
		labelPadding = DensityUtils.dpToPx(3);
		pickerCorner = DensityUtils.dpToPx(3);
		
		labelWidthPercent = 37.5f;
		Number num = ValueParser.toNumber(getModuleData().data.get("LabelWidthPercent"));
		
		if (num != null)
			labelWidthPercent = num.floatValue();
		
		labelOnLeft = false;
		String labelPos = (String) getModuleData().data.get("LabelPosition");
		if (labelPos != null)
		{
			if (labelPos.equals("Left"))
				labelOnLeft = true;
		}
		
		this.hasVariations = false;
		this.imagePickers = new HashMap<String, HorizontalImagePicker>();
		this.selectFields = new HashMap<String, SelectField>();
		this.labelViews = new HashMap<String, TextView>();

		setVisibility(View.INVISIBLE);
		setPadding(0, imageSpacing, 0, 2 * imageSpacing);
	}
	
	/**
	 * Each view is removed from this layout and from its map, so later clicks and relayouts no
	 * longer see it.
	 */
	void clearViews()
	{
		for (HorizontalImagePicker image : this.imagePickers.values())
			removeView(image);
		
		this.imagePickers.clear();
		
		for (SelectField select : this.selectFields.values())
			removeView(select);
		
		this.selectFields.clear();
		
		for (TextView text : this.labelViews.values())
			removeView(text);
		
		this.labelViews.clear();			
	}
	
	/**
	 * Copies the sizes computed in onMeasure into the layout params of the existing views; labels
	 * also get their top offset for the left layout again.
	 */
	void relayoutViews()
	{
		for (HorizontalImagePicker image : this.imagePickers.values())
		{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)image.getLayoutParams();
			params.width = pickerWidth;
			params.height = pickerHeight;
			image.setSingleImageWidthFraction((float)(pickerHeight + imageSpacing) / (float)pickerWidth);
			image.setHeight(pickerHeight);
		}
		
		for (SelectField select : this.selectFields.values())
		{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)select.getLayoutParams();
			params.width = pickerWidth - sideMargin;
		}
		
		for (TextView text : this.labelViews.values())	
		{
			int topMargin = 0;
			
			if (labelOnLeft)
				topMargin = pickerHeight / 3;
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)text.getLayoutParams();
			params.topMargin = topMargin;
			params.width = labelWidth;
		}		
	}
	
	/**
	 * Example with width 1080, sideMargin 30 px and maxPickerHeight 120 px: labelWidth is 405 and
	 * pickerWidth 1050, or 645 with labels on the left. With "VisibleImages" 5 and spacing 15 px,
	 * pickerHeight is 645/5 - 15 = 114, which stays under the 120 cap.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int width = MeasureSpec.getSize(widthMeasureSpec); 

		labelWidth = Math.round(width * this.labelWidthPercent / 100);
		
		pickerWidth = width - sideMargin;
		
		if (labelOnLeft)
			pickerWidth = width - labelWidth - sideMargin;
		
		pickerHeight = maxPickerHeight;
    	
    	Number numIV = ValueParser.toNumber(getModuleData().data.get("VisibleImages"));
    	
    	if ((numIV != null) && (numIV.floatValue() > 0))
    	{
			pickerHeight = Math.round((float)pickerWidth / numIV.floatValue()) - imageSpacing;
			
			if (pickerHeight > maxPickerHeight)
				pickerHeight = maxPickerHeight;
    	}
		
		// Existing views are resized only when the width has changed, not on every measure pass.
		if (widthChanged(width))
			relayoutViews();
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
