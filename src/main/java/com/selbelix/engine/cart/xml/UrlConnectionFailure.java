/*
 * Shows the localized message for failing to create a URL connection. The worker posts it when
 * opening the request or reading the response throws an IOException, and then rethrows so
 * FetchError also reports the failure.
 */
package com.selbelix.engine.cart.xml;

import com.selbelix.engine.helpers.AppDialogs;
import com.selbelix.engine.helpers.ObjectRunnable;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

class UrlConnectionFailure extends ObjectRunnable
{
	final XmlCartFetcher owner;
	
	UrlConnectionFailure(XmlCartFetcher owner, Object target)
	{
		super(target);
		this.owner = owner;
	}
	
	@Override
	public void run()
	{
		// only reacts if the request has not been superseded by a reset
		if (Integer.valueOf(owner.attempts).equals(target))
		{
			AppDialogs.showMessageIfEnabled(owner.resources2.getString(R.string.failure_to_create_url_connection), owner.resources2.getString(R.string.error));
		}
	}
}
