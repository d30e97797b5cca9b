/*
 * Runs the owner's onComplete on the handler thread, unless a reset has changed attempts since the
 * post.
 */
package com.selbelix.engine.cart.xml;

import com.selbelix.engine.helpers.ObjectRunnable;

class FetchFinished extends ObjectRunnable
{
	final XmlCartFetcher owner;
	
	FetchFinished(XmlCartFetcher owner, Object target)
	{
		super(target);
		this.owner = owner;
	}
	
	@Override
	public void run()
	{
		if (Integer.valueOf(owner.attempts).equals(target))
		{
			owner.onComplete();
		}
	}
}
