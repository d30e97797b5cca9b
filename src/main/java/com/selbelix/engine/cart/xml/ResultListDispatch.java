/*
 * Hands a batch of results to addItems on the handler thread. It converts the first element of the
 * target pair with ValueParser.toList, and only when the pair's attempt number equals
 * owner.attempts.
 */
package com.selbelix.engine.cart.xml;

import com.selbelix.engine.helpers.ObjectRunnable;
import com.selbelix.engine.helpers.ValueParser;

class ResultListDispatch extends ObjectRunnable
{
	final XmlCartFetcher owner;
	
	ResultListDispatch(XmlCartFetcher owner, Object target)
	{
		super(target);
		this.owner = owner;
	}
	
	@Override
	public void run()
	{
		Object[] t = (Object[])target;
		if (Integer.valueOf(owner.attempts).equals(t[1]))
		{
			owner.addItems(ValueParser.toList(t[0]));
		}	
	}
}
