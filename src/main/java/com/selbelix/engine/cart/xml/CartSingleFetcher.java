/*
 * Builds records from the XML that follows the Result header and passes each finished one to
 * onSingleRecord. When getRootElementName returns null, the opening tag is pushed into the
 * builder. The record is then keyed by that tag's name, and the builder reports it complete only
 * at the end tag of the enclosing element. After a record completes the builder is cleared, so a
 * later qualifying tag starts another record.
 */
package com.selbelix.engine.cart.xml;

import com.selbelix.engine.cart.CartException;
import com.selbelix.engine.helpers.AppDialogs;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

import java.util.HashMap;

public class CartSingleFetcher extends XmlCartFetcher
{
	protected XmlResultBuilder recordBuilder4;
	
	@Override
	public void start()
	{
		recordBuilder4 = null;
		super.start();
	}
	
	@Override
	protected void onStartTag(String name) throws CartException
	{
		boolean r = processStartTag(name);
		if (r) return;
		
		if (recordBuilder4 != null)
		{
			recordBuilder4.pushElement(name);
			beginCapture();
		}
		else if (getRootElementName() == null || name.equals(getRootElementName()))
		{
			recordBuilder4 = new XmlResultBuilder();
			// without a root element name the current element itself starts the record
			if (getRootElementName() == null)
			{
				recordBuilder4.pushElement(name);
				beginCapture();
			}
		}
	}
	
	@Override
	protected void onEndTag(String name) throws CartException
	{
		boolean r = processEndTag(name);
		if (r) return;
		
		if (recordBuilder4 != null)
		{
			endCapture();
			
			if (recordBuilder4.finishElement(getCapturedText()))
			{
				HashMap<String, Object> record = recordBuilder4.currentRecord();
				onSingleRecord(record);
				recordBuilder4 = null;
			}
		}
	}
	
	/**
	 * Hook for each finished record; subclasses override it.
	 */
	protected void onSingleRecord(HashMap<String, Object> record)
	{
		if (getClass().equals(CartSingleFetcher.class))
		{
			AppDialogs.showMessageIfEnabled(resources2.getString(R.string.object_is_of_abstract_base_class_x).replace("%@", "CartAPIXMLCartSingleFetcher"), resources2.getString(R.string.error));
		}
	}
	
	@Override
	public void onComplete()
	{
		loaded = false;
		super.onComplete();
	}
	
	protected String getRootElementName()
	{
		if (getClass().equals(CartSingleFetcher.class))
		{
			AppDialogs.showMessageIfEnabled(resources2.getString(R.string.object_is_of_abstract_base_class_x).replace("%@", "CartAPIXMLCartSingleFetcher"), resources2.getString(R.string.error));
		}
		
		return "";
	}
}
