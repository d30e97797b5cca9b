/*
 * Collects each record that follows the Result header into the items list. XmlCartFetcher consumes
 * tags first through processStartTag and processEndTag. When it declines a start tag, a tag whose
 * name matches getRootElementName opens a fresh XmlResultBuilder, and each tag nested inside is
 * pushed with text capture restarted. End tags pass the captured text to the builder. When the
 * builder reports the root closed, the record map is appended and the builder is dropped, so the
 * next matching tag starts a new record.
 */
package com.selbelix.engine.cart.xml;

import com.selbelix.engine.cart.CartException;
import com.selbelix.engine.helpers.AppDialogs;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CartMultipleFetcher extends XmlCartFetcher
{
	protected ArrayList<Object> items;
	protected XmlResultBuilder recordBuilder2;
	
	public CartMultipleFetcher()
	{
		super();
		flushThreshold = -1;
	}
	
	@Override
	public void start()
	{
		// A new list on each start, so records from an earlier run are not carried over.
		items = new ArrayList<Object>();
		recordBuilder2 = null;
		super.start();
	}
	
	@Override
	protected void onStartTag(String name) throws CartException
	{
		boolean r = processStartTag(name);
		if (r) return;
		
		if (recordBuilder2 != null)
		{
			recordBuilder2.pushElement(name);
			beginCapture();
		}
		else
		{
			String r2 = getRootElementName();
			if (name.equals(r2))
			{
				recordBuilder2 = new XmlResultBuilder();
			}
		}
	}
	
	@Override
	protected void onEndTag(String name) throws CartException
	{
		boolean r = processEndTag(name);
		if (r) return;
		
		if (recordBuilder2 != null)
		{
			endCapture();
			
			if (recordBuilder2.finishElement(getCapturedText()))
			{
				HashMap<String, Object> record = recordBuilder2.currentRecord();
				items.add(record);
				
				recordBuilder2 = null;
			}
		}
	}
	
	@Override
	public void onComplete()
	{
		loaded = false;
		assertNotAbstract();
		super.onComplete();
	}
	
	/**
	 * Warns only when the instance is exactly this class; subclasses override it to name their
	 * record element.
	 */
	protected String getRootElementName()
	{
		if (getClass().equals(CartMultipleFetcher.class))
		{
			AppDialogs.showMessageIfEnabled(resources2.getString(R.string.object_is_of_abstract_base_class_x).replace("%@", "CartAPIXMLCartMultipleFetcher"), resources2.getString(R.string.error));
		}
		
		return "";
	}
	
	protected void assertNotAbstract()
	{
		if (getClass().equals(CartMultipleFetcher.class))
		{
			AppDialogs.showMessageIfEnabled(resources2.getString(R.string.object_is_of_abstract_base_class_x).replace("%@", "CartAPIXMLCartMultipleFetcher"), resources2.getString(R.string.error));
		}
	}
	
	
}
