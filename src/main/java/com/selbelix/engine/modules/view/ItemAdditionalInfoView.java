/*
 * Lists a product's AdditionalInformation entries as tappable rows separated by thin dividers.
 * Each Item message rebuilds the list from the product's values. A tap opens the configured
 * HtmlModule with the entry's title and sends it the entry's URL, then reports the title through
 * the analytics dispatcher.
 */
package com.selbelix.engine.modules.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbelix.engine.cart.model.Product;
import com.selbelix.engine.config2.AnalyticsDispatcher;
import com.selbelix.engine.helpers.CollectionUtils;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.LinearViewModule;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;
import com.selbelix.engine.theme.ResourceCache;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ItemAdditionalInfoView extends LinearViewModule
{
	/**
	 * Rebuilt from scratch for every displayed item, with one entry per raw map in
	 * AdditionalInformation.
	 */
	private List<AdditionalInfoEntry> entries;

	public ItemAdditionalInfoView(Context context)
	{
		super(context);
	}


	public ItemAdditionalInfoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}


	public ItemAdditionalInfoView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void init(Context context)
	{
		super.init(context);
		
		setOrientation(VERTICAL);
	}


	@Override
	public void sendMessage(String tag, Object data, Module sender)
	{
		// The superclass sees every message first; only Item messages, whose data must be a
		// Product, rebuild the rows.
		super.sendMessage(tag, data, sender);

		if (tag != null && tag.equals("Item"))
		{
			Product item = (Product) data;

			displayItem(item);
		}
	}


	private void loadEntries(Product item)
	{
		entries = new ArrayList<AdditionalInfoEntry>();

		ArrayList<Object> rawEntries = CollectionUtils.getOrCreateList(item.values, "AdditionalInformation", false);

		if (rawEntries != null)
		{
			// Each raw entry is cast to a map, so the list is expected to hold only maps.
			for (HashMap<String, Object> e : (ArrayList<HashMap<String, Object>>) (ArrayList) rawEntries)
			{
				String title = (String)e.get("Title");
				// A missing Title becomes an empty row label; titles are upper-cased, and Url may
				// stay null.
				if(title == null) {
					title = "";
				}
				AdditionalInfoEntry i = new AdditionalInfoEntry(title.toUpperCase(), (String)e.get("Url"));
				
				entries.add(i);
			}
		}
	}


	private void openEntry(AdditionalInfoEntry entry)
	{
		Integer moduleId = ValueParser.toInteger(getModuleData().data.get("HtmlModule"));

		if (moduleId != null)
		{
			// The module is opened with the entry title before the Url message is sent, so it
			// receives the URL after opening.
			Module m = ModuleManager.getInstance().resolveModule(moduleId, this);

			if (m != null)
			{
				ModuleManager.getInstance().openModule(m, this, true, entry.getTitle());
				ModuleManager.getInstance().notifyListener("Url", entry.getUrl(), this, m);
			}
		}
	}


	private void displayItem(Product item)
	{
		// Clears earlier rows and dividers so a new item replaces the previous one instead of
		// appending.
		removeAllViews();

		// load extra attributes
		loadEntries(item);

		if (entries != null && entries.size() > 0)
		{

			LayoutInflater inflater = LayoutInflater.from(getContext());

			addDivider();

			for (AdditionalInfoEntry i : entries)
			{
				View view = inflater.inflate(R.layout.additional_info_item, null);

				i.bindView(view);

				addView(view);

				// Identity check against the last entry: with 3 entries the order is divider, row,
				// divider, row, divider, row, with no divider at the end.
				if (i != entries.get(entries.size() - 1))
					addDivider();
			}
		}
	}


	private void addDivider()
	{
		View view = new View(getContext());

		// Divider is 1 dp tall and full width minus 16 dp on each side, converted to pixels for
		// the current display density.
		LinearLayout.LayoutParams loadParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics())));

		loadParams.leftMargin = loadParams.rightMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
				.getDisplayMetrics()));

		view.setLayoutParams(loadParams);

		view.setBackgroundColor(0xFFE6E6E6);

		addView(view);
	}

	private class AdditionalInfoEntry implements OnClickListener
	{
		private String title;

		private String url;

		private View view;

		public AdditionalInfoEntry(String title, String url)
		{
			this.title = title;
			this.url = url;
		}


		public String getTitle()
		{
			return title;
		}


		public void bindView(View view)
		{
			// Rebinding the same view does nothing; a different view first loses this entry's
			// click listener.
			if (this.view != view)
			{
				// clear current binding
				if (this.view != null)
				{
					this.view.setOnClickListener(null);
				}

				this.view = view;

				// update view
				if (this.view != null)
				{
					this.view.setOnClickListener(this);

					TextView title = (TextView) this.view.findViewById(R.id.lblTitle);
					title.setText(this.title);
					title.setTypeface(ResourceCache.getInstance().getTypeface("SystemLight"));

					// Text colour comes from the module's Text colour setting, defaulting to
					// opaque grey 0xFF999999.
					title.setTextColor(getModuleData().getColor2("Text", 0xFF999999));
				}
			}
		}


		public String getUrl()
		{
			return url;
		}


		@Override
		public void onClick(View v)
		{
			// The HtmlModule is opened before the title is sent to analytics.
			openEntry(this);
			AnalyticsDispatcher.getInstance().trackOnboarding(this.title);
		}
	}

	@Override
	public void setUp()
	{
		super.setUp();
		
		// Default background is fully transparent (alpha 0) when no Background is configured.
		setBackgroundDrawable(getModuleData().getDrawable("Background", 0x00FFFFFF));
	}
}
