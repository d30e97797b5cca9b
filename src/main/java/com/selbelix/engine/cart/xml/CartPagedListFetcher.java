/*
 * Parses one page of a listing. Each root-named element after the Result header becomes a record
 * handed to onRecord, while top-level PageNumber, ElementsPerPage, TotalPages and TotalElements
 * tags fill the paging counters. The counters start at -1, meaning not seen, and pageCount counts
 * record roots opened. onComplete copies the known counters into batchSize and generation and sets
 * loaded before calling the base completion.
 */
package com.selbelix.engine.cart.xml;

import com.selbelix.engine.cart.CartException;
import com.selbelix.engine.helpers.AppDialogs;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

import java.util.HashMap;

public class CartPagedListFetcher extends XmlCartFetcher
{
	protected int pageCount;
	protected int pageNumber;
	protected int elementsPerPage;
	protected int totalPages;
	protected int totalElements;
	protected XmlResultBuilder recordBuilder3;
	
	/**
	 * Called once per completed record map; subclasses override it to consume the record.
	 */
	protected void onRecord(HashMap<String, Object> result)
	{
		if (getClass().equals(CartPagedListFetcher.class))
		{
			AppDialogs.showMessageIfEnabled(resources2.getString(R.string.object_is_of_abstract_base_class_x).replace("%@", "CartAPIXMLCartPagedListFetcher"), resources2.getString(R.string.error));
		}
	}
	
	@Override
	public void start()
	{
		pageCount = 0;
		pageNumber = -1;
		elementsPerPage = -1;
		totalPages = -1;
		totalElements = -1;
		
		recordBuilder3 = null;
		super.start();
	}
	
	@Override
	protected void onStartTag(String name) throws CartException
	{
		boolean r = processStartTag(name);
		if (r) return;
		
		if (recordBuilder3 != null)
		{
			recordBuilder3.pushElement(name);
		}
		else
		{
			String r2 = getRootElementName();
			if (name.equals(r2))
			{
				// Counted when the root opens; onComplete compares this with batchSize when
				// TotalPages never appeared.
				pageCount++;
				recordBuilder3 = new XmlResultBuilder();
			}
		}
		
		// Capture restarts for every tag that reaches this point, including the metadata tags, so
		// their text is ready at the matching end tag.
		beginCapture();
	}
	
	@Override
	protected void onEndTag(String name) throws CartException
	{
		boolean r = processEndTag(name);
		if (r) return;
		
		endCapture();
		
		if (recordBuilder3 != null)
		{
			if (recordBuilder3.finishElement(getCapturedText()))
			{
				HashMap<String, Object> record = recordBuilder3.currentRecord();
				onRecord(record);
				recordBuilder3 = null;
			}
		}
		else
		{
			// Text that is not an integer leaves the field at its previous value, which is -1 if
			// it was never set.
			try
			{
				if (name.equals("PageNumber"))
				{
					pageNumber = Integer.valueOf(getCapturedText());
				}
				else if (name.equals("ElementsPerPage"))
				{
					elementsPerPage = Integer.valueOf(getCapturedText());
				}
				else if (name.equals("TotalPages"))
				{
					totalPages = Integer.valueOf(getCapturedText());
				}
				else if (name.equals("TotalElements"))
				{
					totalElements = Integer.valueOf(getCapturedText());
				}
			}
			catch (NumberFormatException e) { }
		}

	}
	
	@Override
	public void onComplete()
	{
		if (elementsPerPage != -1)
		{
			batchSize = elementsPerPage;
		}
		
		if (pageNumber != -1)
		{
			generation = pageNumber;
		}
		
		// When totalPages is known, loaded is true while generation is below it: page 2 of 5 gives
		// true, and page 5 of 5 gives false. Otherwise a page with fewer records than batchSize,
		// such as 12 of 20, gives false.
		if (totalPages != -1)
		{
			if (generation < totalPages) loaded = true;
			else loaded = false;
		}
		else
		{
			if (pageCount < batchSize)
			{
				loaded = false;
			}
			else
			{
				loaded = true;
			}
		}
		
		super.onComplete();
	}
	
	protected String getRootElementName()
	{
		if (getClass().equals(CartPagedListFetcher.class))
		{
			AppDialogs.showMessageIfEnabled(resources2.getString(R.string.object_is_of_abstract_base_class_x).replace("%@", "CartAPIXMLCartPagedListFetcher"), resources2.getString(R.string.error));
		}
		
		return "";
	}
	
	

}
