/*
 * Runnable holding a target object; the two-argument constructor schedules run through a
 * RunnableHandler after d milliseconds.
 */
package com.selbelix.engine.helpers;

import android.os.Handler;
import android.os.Message;

public class ObjectRunnable implements Runnable 
{
	protected Object target ;

	public ObjectRunnable(Object target) {
		super();
		this.target = target;
	}
	

	public ObjectRunnable(Object target, int d) {
		super();
		this.target = target;
		// A Handler built without a Looper binds to the calling thread's looper, so this
		// constructor must run on a thread that has one.
		Handler h = new RunnableHandler(this);
		h.sendMessageDelayed(new Message(), d) ;
	}

	@Override
	public void run() 
	{
		if( target == null )
		{
			
		}	
	}
	
}
