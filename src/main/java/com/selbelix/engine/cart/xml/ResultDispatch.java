/*
 * Hands one parsed result to the owner's addItem on the handler thread. The target pairs the
 * result with its attempt number, and results from a stale attempt are dropped.
 */
package com.selbelix.engine.cart.xml;

import com.selbelix.engine.helpers.ObjectRunnable;

class ResultDispatch extends ObjectRunnable
{
	final XmlCartFetcher owner;
	
	ResultDispatch(XmlCartFetcher owner, Object target)
	{
		super(target);
		this.owner = owner;
	}
	
	@Override
	public void run()
	{
		Object[] r = (Object[])target;
		if (Integer.valueOf(owner.attempts).equals(r[1]))
		{
			owner.addItem(r[0]);
		}		
	}
}
