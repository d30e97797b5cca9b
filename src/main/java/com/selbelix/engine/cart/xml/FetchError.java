/*
 * Delivers a failure on the handler thread. The target pairs the Throwable with the attempt
 * number, and onError runs only while that attempt is still current.
 */
package com.selbelix.engine.cart.xml;

import com.selbelix.engine.helpers.ObjectRunnable;

class FetchError extends ObjectRunnable
{
	final XmlCartFetcher owner;
	
	FetchError(XmlCartFetcher owner, Object target)
	{
		super(target);
		this.owner = owner;
	}
	
	@Override
	public void run()
	{
		Object[] args = (Object[])target;
		if (Integer.valueOf(owner.attempts).equals(args[1]))
		{
			owner.onError((Throwable)args[0]);
		}
	}
}
