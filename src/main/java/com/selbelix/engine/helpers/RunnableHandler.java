/*
 * Handler that runs its ObjectRunnable when any message arrives, ignoring the message content;
 * ObjectRunnable uses it for delayed execution.
 */
package com.selbelix.engine.helpers;

import android.os.Handler;
import android.os.Message;

class RunnableHandler extends Handler {

	final ObjectRunnable runnable;
	
	RunnableHandler(ObjectRunnable runnable) {
		super();
		this.runnable = runnable;
	}

	@Override
	public void handleMessage(Message msg) {
		runnable.run();		
	}
}
