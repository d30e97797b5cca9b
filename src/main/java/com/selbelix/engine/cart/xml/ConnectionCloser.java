/*
 * Disconnects an HTTP connection when run. reset starts it on a new thread, so reset does not wait
 * for the disconnect.
 */
package com.selbelix.engine.cart.xml;

import java.net.HttpURLConnection;

class ConnectionCloser implements Runnable
{
	final XmlCartFetcher owner;
	final HttpURLConnection connection;
	
	ConnectionCloser(XmlCartFetcher owner, HttpURLConnection connection)
	{
		this.owner = owner;
		this.connection = connection;
	}
	
	@Override
	public void run()
	{
		connection.disconnect();
	}
}
