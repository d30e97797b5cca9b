/*
 * Shows a row of images sized to a fixed column count, filled from configured ImageUrls or
 * ImageLinks, or later from UrlArray messages. setUp builds and configures the
 * HorizontalImagePicker, then loads images through loadImages, which records the list in
 * imageUrls. Taps come back through onImageClick. A tap either follows the matching ImageLinks
 * entry, or passes the whole URL list to a gallery module and opens it. DisplayEvent and HideEvent
 * start and stop the picker's auto-scroll, and onMeasure derives the picker height from the
 * per-column width.
 */
package com.selbelix.engine.modules.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.selbelix.engine.helpers.Callback;
import com.selbelix.engine.helpers.DensityUtils;
import com.selbelix.engine.helpers.HorizontalImagePicker;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.FrameViewModule;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Displays a horizontal gallery of images, optionally as a slideshow (using
 * auto-scroll).
 * 
 * Can be configured by:
 * <ul>
 * <li>URL array of images</li>
 * <li>Image link array</li>
 * </ul>
 * 
 * Reacts to requests to load a new UrlArray.
 * 
 * The view utilizes an HorizontalImagePicker from the helpers package.
 * 
 * The number of columns determines how many items will be shown at a time and
 * the size of each item - each image takes the view width divided by the
 * number of columns.
 */
public class HorizontalImageGalleryView extends FrameViewModule implements HorizontalImagePicker.OnImageClickListener,
																		   Callback
{

	/**
	 * Created anew in each setUp call and added as a child view; onComplete detaches its click
	 * listener.
	 */
	protected HorizontalImagePicker picker;
	/**
	 * Last list passed to loadImages, reset in setUp; with ImageLinks it holds only the links that
	 * had a ContentUrl. Forwarded as UrlArray when a tap opens the gallery module.
	 */
	protected ArrayList<Object> imageUrls;
	/**
	 * Number of images visible at once, default 2; image width and measured height both use width
	 * / columns.
	 */
	protected int columns;
	/**
	 * Picker height is the per-column width times this value; default 1 gives square cells.
	 */
	protected float widthHeightRatio;

	public HorizontalImageGalleryView(Context context)
	{
		super(context);
	}

	public HorizontalImageGalleryView(Context context, AttributeSet aSet)
	{
		super(context, aSet);
	}

	public HorizontalImageGalleryView(Context context, AttributeSet aSet, int style)
	{
		super(context, aSet, style);
	}

	@Override
	public void onImageClick(HorizontalImagePicker hip, Object tag)
	{
		// Integer tags exist only when setUp built the gallery from links; tags from ImageUrls are
		// URL strings, so they fail the instanceof check below and such taps do nothing while
		// ImageLinks is set.
		ArrayList<Object> links = ValueParser.toList(getModuleData().data.get("ImageLinks"));

		if (links != null)
		{
			if (tag instanceof Integer)
			{
				int i = (Integer) tag;

				// The tag is an index into the full ImageLinks list, so it is bounds-checked
				// against that list.
				if (i >= 0 && i < links.size())
				{
					HashMap<String, Object> link = ValueParser.toMap(links.get(i));

					if (link != null)
					{
						handleImageLink(link);
					}
				}
			}
		}
		else
		{
			// is gallery module
			Integer id = ValueParser.toInteger(getModuleData().data.get("GalleryModule"));

			// Without ImageLinks, a tap sends the whole current URL list to the configured gallery
			// module; which image was tapped is not passed on.
			if (id != null)
			{
				Module module = ModuleManager.getInstance().resolveModule(id, this);

				if (module != null)
				{
					if (imageUrls != null)
					{
						// The URLs are sent before the module is opened, so the target already
						// holds the list when it is shown.
						ModuleManager.getInstance().notifyListener("UrlArray", imageUrls, this, module);
						ModuleManager.getInstance().openModule(module, this, true, null);
					}
				}
			}
		}
	}

	@Override
	public void sendMessage(String tag, Object data, Module sender)
	{
		if (tag.equals("DisplayEvent"))
		{
			// enable auto scroll
			Number period = ValueParser.toNumber(getModuleData().data.get("AutoScrollTimerSec"));

			// Period is in seconds; a missing, zero or negative value leaves auto-scroll off.
			if (period != null && period.floatValue() > 0 && picker != null)
			{
				picker.setAutoScrollInterval(period.floatValue());
			}
		}
		else if (tag.equals("HideEvent"))
		{
			// stop auto scroll
			if (picker != null)
			{
				picker.stopAutoScroll();
			}
		}
		else if (tag.equals("UrlArray"))
		{
			ArrayList<Object> urls = ValueParser.toList(data);
			// ArrayList.clone is a shallow copy, so later changes to the sender's list do not
			// alter this gallery's list. A non-list payload gives null, which only clears
			// imageUrls.
			loadImages((urls != null ? ValueParser.toList(urls.clone()) : urls), null);
		}
	}

	/**
	 * With no tags, each image is tagged with its own URL. A null list resets imageUrls but leaves
	 * the picker showing its previous images.
	 */
	void loadImages(ArrayList<Object> urls, ArrayList<Object> tags)
	{
		if (tags == null)
			tags = urls;

		imageUrls = urls;

		if (urls != null)
		{
			picker.setImagesWithUrls(tags, urls);
		}
	}

	/**
	 * A link may carry both Module and Action, and both run in that order. The Action's Type is
	 * sent as an Action message to the module named in the action, or else to this view's owner.
	 */
	void handleImageLink(HashMap<String, Object> link)
	{
		Integer moduleId = ValueParser.toInteger(link.get("Module"));
		HashMap<String, Object> action = ValueParser.toMap(link.get("Action"));
		String title = (String)link.get("Title");

		if (moduleId != null)
		{
			ModuleManager.getInstance().openConnectedActivity(moduleId, this, true, title);
		}

		if (action != null)
		{
			String nid = (String) action.get("Type");
			Integer moduleId1 = ValueParser.toInteger(action.get("Module"));

			if (nid != null)
			{
				Module module = null;

				if (moduleId1 != null)
				{
					// use specified module
					module = ModuleManager.getInstance().resolveModule(moduleId1, this);
				}
				else
				{
					// use the listener module
					if (getModuleData().owner != null)
					{
						module = getModuleData().owner.get();
					}
				}

				ModuleManager.getInstance().notifyListener("Action", nid, this, module);
			}
		}
	}

	@Override
	public boolean handleEvent(boolean up, String name, Module sender)
	{
		return true;
	}

	@Override
	public void onComplete()
	{
		if (picker != null)
		{
			picker.onComplete();
			// Cleared so the picker no longer calls back into this view once the module is
			// finished.
			picker.onImageClickListener = null;
		}
	}

	@Override
	public void setUp()
	{
		// Reset so a reused view does not forward URLs from an earlier configuration.
		imageUrls = null;
		setBackgroundDrawable(getModuleData().getDrawable("Background", Color.WHITE));

		Integer columnCount = ValueParser.toInteger(getModuleData().data.get("Columns"));
		columns = 2;

		if (columnCount != null)
		{
			columns = columnCount;
		}

		Number ratio = ValueParser.toNumber(getModuleData().data.get("WidthHeightRatio"));
		widthHeightRatio = 1;

		if (ratio != null)
		{
			widthHeightRatio = ratio.floatValue();
		}

		// init picker
		picker = new HorizontalImagePicker(getContext());
		// For example, 3 columns gives about 0.333, so three images span the width.
		picker.setSingleImageWidthFraction(1 / (float) columns);

		Boolean showCurrentSelection = ValueParser.toBoolean(getModuleData().data.get("ShowCurrentSelection"));

		// Only an explicit false turns highlighting off; a missing value keeps the picker's
		// default.
		if (showCurrentSelection != null && !showCurrentSelection)
		{
			picker.highlightEnabled = false;
		}

		picker.onImageClickListener = this;

		// customize picker
		String imageStyle = ValueParser.toStr(getModuleData().data.get("ImageLoadingStyle"));

		if (imageStyle != null)
		{
			picker.loadingStyleName = imageStyle;
		}

		String imageScaling = ValueParser.toStr(getModuleData().data.get("ImageScaling"));

		if (imageScaling != null)
		{
			picker.scalingName = imageScaling;
		}

		// add picker to view hierarchy
		addView(picker);

		// determine screen dimensions
		Point size = new Point();
		DensityUtils.getScreenSize(size, getContext());
		picker.initialPage = size.x / columns;
		picker.lastPage = size.y;

		// load data
		ArrayList<Object> urls = ValueParser.toList(getModuleData().data.get("ImageUrls"));

		// If both ImageUrls and ImageLinks are set, the links load afterwards and replace these
		// images.
		if (urls != null && urls.size() > 0)
		{
			loadImages(urls, null);
		}

		ArrayList<Object> links = ValueParser.toList(getModuleData().data.get("ImageLinks"));

		if (links != null && links.size() > 0)
		{
			// Local lists shadow the field; loadImages assigns the field from them.
			ArrayList<Object> imageUrls = new ArrayList<Object>();
			ArrayList<Object> imageTags = new ArrayList<Object>();

			// Entries without ContentUrl are skipped, but each tag stays the original index i. For
			// example, links [no url, url] give urls [url] and tags [1], so a tap still finds the
			// right ImageLinks entry.
			for (int i = 0; i < links.size(); i++)
			{
				HashMap<String, Object> link = ValueParser.toMap(links.get(i));

				if (link != null)
				{
					String imageUrl = (String)link.get("ContentUrl");

					if (imageUrl != null)
					{
						imageUrls.add(imageUrl);
						imageTags.add(i);
					}
				}
			}

			loadImages(imageUrls, imageTags);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		// Example: 1080 px across 2 columns gives 540. With a ratio of 1.5 the loaded branch sets
		// the height to 810.
		width = Math.round(width / (float) columns);

		if (getModuleData().loaded)
		{
			int height = Math.round(width * widthHeightRatio);

			picker.setHeight(height);
		}
		else
		{
			// When the module is not marked loaded, the picker takes the full height offered by
			// the parent instead.
			int height = View.MeasureSpec.getSize(heightMeasureSpec);
			picker.setHeight(height);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
