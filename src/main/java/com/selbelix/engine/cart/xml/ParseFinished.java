/*
 * Runs the owner's onFinish on the handler thread when the posted attempt number still equals
 * owner.attempts.
 */
package com.selbelix.engine.cart.xml;

import com.selbelix.engine.helpers.ObjectRunnable;

class ParseFinished extends ObjectRunnable
{
	final XmlCartFetcher owner;
	
	ParseFinished(XmlCartFetcher owner, Object target)
	{
		super(target);
		this.owner = owner;
	}
	
	@Override
	public void run()
	{
		if (Integer.valueOf(owner.attempts).equals(target))
		{
			owner.onFinish();
		}
	}
}
