/*
 * Posted once the response stream is open; it calls the owner's onPrepare only if no reset has
 * changed attempts since the post.
 */
package com.selbelix.engine.cart.xml;

import com.selbelix.engine.helpers.ObjectRunnable;

class ConnectionOpened extends ObjectRunnable
{
	final XmlCartFetcher owner;
	
	ConnectionOpened(XmlCartFetcher owner, Object target)
	{
		super(target);
		this.owner = owner;
	}
	
	@Override
	public void run()
	{
		if (Integer.valueOf(owner.attempts).equals(target))
		{
			owner.onPrepare();
		}
	}
}
