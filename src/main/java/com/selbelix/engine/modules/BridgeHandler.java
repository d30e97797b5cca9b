/*
 * Interprets bridge: URLs as module commands. The host picks the command, the path segments name a
 * tag or message type, and the raw query carries the payload. decodeMessageArg turns the payload
 * into a typed argument. ModuleManager then delivers it to the sender's owner or to a configured
 * target module, or opens a connected activity.
 */
package com.selbelix.engine.modules;

import android.util.Log;

import com.selbelix.engine.cart.model.Filter;
import com.selbelix.engine.cart.model.LineItem;
import com.selbelix.engine.cart.model.OrderUpdate;
import com.selbelix.engine.cart.model.Product;
import com.selbelix.engine.helpers.QueryStringUtils;
import com.selbelix.engine.helpers.UrlUtils;
import com.selbelix.engine.helpers.ValueParser;

import java.net.URI;
import java.util.HashMap;

public class BridgeHandler
{
	/**
	 * Action and Url pass the decoded string. Filter, FormUpdate, OrderItem and Item wrap the parsed
	 * query, and Dictionary is the parsed map itself. An unknown type is logged and gives null.
	 */
	static Object decodeMessageArg(String type, String data)
	{
		Object msgArg = null;

		if (type.equals("Action") || type.equals("Url"))
			msgArg = UrlUtils.urlDecode(data);
		else if (type.equals("Filter"))
			msgArg = new Filter(QueryStringUtils.parseQuery(data));
		else if (type.equals("FormUpdate"))
			msgArg = new OrderUpdate(QueryStringUtils.parseQuery(data));
		else if (type.equals("OrderItem"))
			msgArg = new LineItem(QueryStringUtils.parseQuery(data));
		else if (type.equals("Item"))
			msgArg = new Product(QueryStringUtils.parseQuery(data));
		else if (type.equals("Dictionary")) 
			msgArg = QueryStringUtils.parseQuery(data);
		else 
			Log.e("storeapp", "ERROR: unsupported message type in HtmlBridge getMessageArg()");

		return msgArg;
	}

	static void sendMessageToParent(String[] urlParts, String queryString, Module sender)
	{
		if (urlParts != null && urlParts.length >= 2) {
			// Delivered only while the owner reference is set and its module has not been
			// collected.
			if (sender.getModuleData().owner != null && sender.getModuleData().owner.get() != null) {
				// The path starts with '/', so split leaves an empty first element: for /Filter,
				// urlParts is ["", "Filter"] and index 1 is the type.
				String type = urlParts[1];
				Object arg = decodeMessageArg(type, queryString);

				ModuleManager.getInstance().notifyListener(type, arg, sender, sender.getModuleData().owner.get());
			}
		}
	}

	public static boolean handleBridgeUrl(String url, Module sender)
	{
		try 
		{
			URI uri;
			uri = new URI(url);

			// Any bridge URL returns true, even one with an unknown host. Other schemes return
			// false, as does any exception, such as bad syntax or a missing scheme.
			if (uri.getScheme().equals("bridge")) 
			{
				String eventName = uri.getHost();
				String[] urlParts = uri.getPath().split("/");
				// getRawQuery keeps percent-encoding, which is why Action and Url payloads are
				// URL-decoded in decodeMessageArg.
				String queryString = uri.getRawQuery();

				if (eventName.equals("SendMessageToParent")) 
					sendMessageToParent(urlParts, queryString, sender);
				else if (eventName.equals("DisplayActivityModuleByConf")) 
					displayActivityModule(urlParts, queryString, sender);
				else if (eventName.equals("SendMessageToModuleByConf")) 
					sendMessageToModule(urlParts, queryString, sender);

				return true;
			}
		} 
		catch (Exception e) {}

		return false;
	}

	static void displayActivityModule(String[] urlParts, String queryString, Module sender)
	{
		if (urlParts != null && urlParts.length >= 2) {
			String tag = urlParts[1];

			// The tag is a key in the sender's data whose value is the configuration id; e.g.
			// /detail?Title=Shoes looks up data["detail"] and passes Shoes as the title.
			Integer conf = ValueParser.toInteger(sender.getModuleData().data.get(tag));
			if (conf != null) {
				HashMap<String, Object> args = QueryStringUtils.parseQuery(queryString);
				ModuleManager.getInstance().openConnectedActivity(conf, sender, true, ValueParser.toStr(args.get("Title")));
			}
		}
	}

	static void sendMessageToModule(String[] urlParts, String queryString, Module sender) 
	{
		// Needs both a tag and a type: /cart/Item gives ["", "cart", "Item"].
		if (urlParts != null && urlParts.length >= 3) {
			String tag = urlParts[1];

			Integer conf = ValueParser.toInteger(sender.getModuleData().data.get(tag));
			if (conf != null) {
				Module target = ModuleManager.getInstance().resolveModule(conf, sender);

				String type = urlParts[2];
				Object arg = decodeMessageArg(type, queryString);

				ModuleManager.getInstance().notifyListener(type, arg, sender, target);
			}
		}
	}
}
