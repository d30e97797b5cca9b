/*
 * Runs one cart API request and turns the XML reply into maps for subclass hooks. checkNotAbstract
 * builds the URL, performs a GET and drives a pull parser whose events reach onStartTag,
 * handleText and onEndTag. Everything up to the close of the Result element is consumed here,
 * stored in result and checked. Later tags are left to subclasses. Outcomes reach the handler as
 * runnables tagged with attempts, which reset bumps so that queued runnables from an earlier run
 * do nothing.
 */
package com.selbelix.engine.cart.xml;

import android.content.res.Resources;
import android.os.Looper;
import android.util.Log;

import com.selbelix.engine.cart.CartException;
import com.selbelix.engine.cart.CartFetcher;
import com.selbelix.engine.cart.CartManager;
import com.selbelix.engine.config2.AnalyticsDispatcher;
import com.selbelix.engine.config2.ConfigurationManager;
import com.selbelix.engine.general.AppDelegate;
import com.selbelix.engine.helpers.AppDialogs;
import com.selbelix.engine.helpers.ValueParser;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

// this class will take a cart API URL and will try to process it and return a map of strings.
// it can handle nested nodes and will merge there values into an array.
public class XmlCartFetcher extends CartFetcher
{
	protected Resources resources2;
	
	protected boolean finished;
	protected boolean failed;
	protected StringBuilder textBuffer;
	protected String requestUrl;
	/**
	 * Stays null until the Result element closes; while it is null, processStartTag swallows every
	 * start tag.
	 */
	protected HashMap<String, Object> result;
	protected boolean capturing;
	protected int batchCount;
	protected XmlResultBuilder recordBuilder;
	
	/**
	 * Shared with reset, which may disconnect it from another thread and set it to null.
	 */
	private HttpURLConnection connection;
	
	public XmlCartFetcher()
	{
		resources2 = AppDelegate.getInstance().getResources();
		
	}
	
	@Override
	public void start()
	{
		result = null;
		recordBuilder = null;
		failed = false;
		
		super.start();
	}

	/**
	 * Adds the result directly when already on the main looper; otherwise it posts a
	 * ResultDispatch tagged with the current attempts. Nothing is delivered once failed is set,
	 * but batchCount still grows.
	 */
	protected void postResult(Object res)
	{
		if (failed == false)
		{
			if (Looper.myLooper() != Looper.getMainLooper())
			{
				// attempts is read under the same lock that reset holds while incrementing it.
				synchronized (this)
				{
					 handler.post(new ResultDispatch(this, new Object[]{ res, attempts }));
				}
			}
			else 
			{
				addItem(res);
			}
		}
		batchCount++;
	}
	
	/**
	 * List version of postResult; batchCount grows by the list size, for example by 7 for a
	 * seven-item list.
	 */
	protected void postResultList(ArrayList<Object> list)
	{
		if (failed == false)
		{
			if (Looper.myLooper() != Looper.getMainLooper())
			{
				synchronized (this)
				{
					 handler.post(new ResultListDispatch(this, new Object[]{ list, attempts }));
				}
			}
			else 
			{
				addItems(list);
			}
		}
		
		batchCount += list.size();
	}
	
	/**
	 * Returns true while a Result builder is open, so the subclass never sees these end tags. The
	 * builder reports completion only when Result itself closes. The map then becomes result and
	 * is checked, and a failing check throws before the builder is cleared.
	 */
	protected boolean processEndTag(String name) throws CartException
	{
		if (recordBuilder != null)
		{
			endCapture();
			
			if (recordBuilder.finishElement(getCapturedText()))
			{
				result = recordBuilder.currentRecord();
				checkResponse();
				recordBuilder = null;
			}
			
			return true;
		} 
		else
		{
			return false;
		}
	}
	
	/**
	 * Returns true for every start tag until result is set. Tags before Result are ignored, Result
	 * opens the builder, and tags inside it are pushed with capture restarted.
	 */
	protected boolean processStartTag(String name)
	{
		if (result == null)
		{
			if (recordBuilder != null)
			{
				recordBuilder.pushElement(name);
				beginCapture();
			}
			else if (name.equals("Result"))
			{
				recordBuilder = new XmlResultBuilder();
			}
			
			return true;
		} 
		else
		{
			return false;
		}
	}
	
	/**
	 * Always throws. The analytics event carries at most 1000 characters of the request URL, or
	 * null when the URL is empty.
	 */
	void raiseInvalidResponse(XmlPullParserException e) throws CartException
	{
		final int maxLength = 1000;
		int length = requestUrl.length();
		if (length > maxLength) length = maxLength;
		String payload = null;
		if (length > 0)
			payload = requestUrl.substring(0, length);

		AnalyticsDispatcher.getInstance().trackIndexedEvent(2006, payload);

		throw new CartException("Cart API invalid XML response");
	}
	
	/**
	 * Worker for one request: it builds the URL, performs the GET, parses the reply and posts the
	 * outcome to the handler. At each Thread.interrupted check, an interrupted run returns at once
	 * and posts nothing more.
	 */
	@Override
	protected void checkNotAbstract()
	{
		finished = false;
		textBuffer = new StringBuilder();
		batchCount = 0;
		
		String inUrl = CartManager.getInstance().getEndPointUrl();
		
		// Query parts follow the endpoint in a fixed order, starting with buildUrlParams. For
		// example, currency EUR and language en add X-CURRENCY=EUR&X-LANGUAGE=en&.
		StringBuilder urlBuilder = new StringBuilder(inUrl);
		
		String urlParams = buildUrlParams();
		urlBuilder.append(urlParams);
		
		String value = CartManager.getInstance().getRequestedCurrency();
		String curr = "";
		if (value != null)
		{
			curr = "X-CURRENCY=" + value + "&";
			urlBuilder.append(curr);
		}

		value = CartManager.getInstance().getRequestedLanguage();
		String lang = "";
		if (value != null)
		{
			lang = "X-LANGUAGE=" + value + "&";
			urlBuilder.append(lang);
		}
		
		value = CartManager.getInstance().sessionId;
		String session = "";
		if (value != null)
		{
			session = "X-SESSION=" + value + "&";
			urlBuilder.append(session);
		}
		
		String inst_id = "";
		value = CartManager.getInstance().getAppInstanceId();
		if (value != null)
		{
			inst_id = "app-instance-id=" + value + "&version=1.0.0" + inst_id;
			urlBuilder.append(inst_id);
		}
		
		String serviceType = ConfigurationManager.getInstance().getServiceType();
		if (serviceType != null) {
			serviceType = "&app-service-type=" + serviceType;
			urlBuilder.append(serviceType);
		}
		
		String installationId = CartManager.getInstance().getInstallationId();
		if (installationId != null) {
			installationId = "&installation-id=" + installationId;
			urlBuilder.append(installationId);
		}
		
		String extra = CartManager.getInstance().getExtraParams();
		if (extra != null) {
			extra = "&" + extra;
			urlBuilder.append(extra);
		}
		
		final String resUrl = urlBuilder.toString();
		// the session token is masked before the URL goes to the log
		String loggedUrl = resUrl.replaceAll("X-SESSION=[^&]*", "X-SESSION=***");
		Log.v("selbelix", String.format(Locale.US, "API-URL: %d : %s\n\n", urlBuilder.length(), loggedUrl));
		// Kept so raiseInvalidResponse can report it if the reply is not valid XML.
		requestUrl = resUrl;
		
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			
			InputStream response;
			
			try
			{
				connection = (HttpURLConnection)HttpInstrumentation.openConnection(new URL(resUrl).openConnection());
				connection.setUseCaches(false);
				connection.setRequestMethod("GET");
				
				// Headers are set before getInputStream, which sends the request.
				Map<String, String> headers = CartManager.getInstance().getExtraHeaders();
				if (headers != null)
				{
					for (String k: headers.keySet())
					{
						connection.setRequestProperty(k, headers.get(k));
					}
				}
				
				response = connection.getInputStream();
				
				Log.i("CartAPIXMLCartFetcher", "performing request (#" + attempts + ") - " + loggedUrl);
				
				// An interrupt during the blocking open is handled here by closing the stream and
				// the connection, because the early return skips the cleanup at the end.
				boolean interrupted = Thread.interrupted();
				if (interrupted)
				{
					try { response.close(); } catch (IOException ignored) { }
					HttpURLConnection cnx = connection;
					if (cnx != null) cnx.disconnect();
					return;
				}

				if (Thread.interrupted()) return;
				synchronized (this)
				{
					handler.post(new ConnectionOpened(this, attempts));
				}
			} 
			catch (IOException e)
			{
				if (Thread.interrupted()) return;
				synchronized (this)
				{
					// The dialog is posted first; the rethrown IOException then reaches the outer
					// catch, which marks the run failed and posts FetchError.
					handler.post(new UrlConnectionFailure(this, attempts));
				}
				
				throw e;
			}
			
			try
			{
				xpp.setInput(response, "UTF-8");
				
				int eventType = xpp.getEventType();
				while (finished == false && eventType != XmlPullParser.END_DOCUMENT)
				{
					if (Thread.interrupted()) return;
					
					if (eventType == XmlPullParser.START_TAG)
					{
						String name = xpp.getName();
						handleStartTag(name);
					} 
					else if (eventType == XmlPullParser.TEXT)
					{
						String txt = xpp.getText();
						handleText(txt);
					}
					else if (eventType == XmlPullParser.END_TAG)
					{
						String name = xpp.getName();
						handleEndTag(name);
					}
					
					eventType = xpp.next();
					
					// batchCount restarts from zero whenever it has reached 30 or more after an
					// event.
					if (batchCount >= 30)
					{
						batchCount = 0;
					}
				}
			}
			catch (XmlPullParserException e)
			{
				if (Thread.interrupted()) return;
				raiseInvalidResponse(e);
			}
			
			xpp.setInput(null);
			try { response.close(); } catch (IOException igored) { }
		}
		catch (Exception e)
		{
			// An exception from the request, the parsing or the response checks sets failed, which
			// also stops postResult, and posts FetchError with the attempt number.
			if (Thread.interrupted()) return;
			
			failed = true;
			
			synchronized (this)
			{
				handler.post(new FetchError(this, new Object[]{ e, attempts }));
			}
		}
		
		if (Thread.interrupted()) return;
		synchronized (this)
		{
			// ParseFinished is posted whether or not the run failed, while FetchFinished follows
			// only when failed is still false.
			handler.post(new ParseFinished(this, attempts));
		}
		
		if (failed == false)
		{
			if (Thread.interrupted()) return;
			
			synchronized (this)
			{
				handler.post(new FetchFinished(this, attempts));
			}
		}
		
		// Released at the end of every run that was not interrupted, failed ones included; reset
		// may already have set connection to null.
		textBuffer = null;
		HttpURLConnection cnx = connection;
		if (cnx != null) cnx.disconnect();
		connection = null;
		requestUrl = null;
		}
	
	/**
	 * Clearing here makes a leaf element's value only the text after its own start tag.
	 */
	protected void beginCapture()
	{
		textBuffer.setLength(0);
		capturing = true;
	}
	
	protected void endCapture()
	{
		capturing = false;
	}
	
	protected void appendText(String value)
	{
		textBuffer.append(value);
	}
	
	protected String getCapturedText()
	{
		return textBuffer.toString();
	}
	
	
	void handleStartTag(String name) throws CartException
	{
		onStartTag(name);
	}
	
	void handleEndTag(String name) throws CartException 
	{
		onEndTag(name);
	}
	
	void handleText(String text)
	{
		if (capturing)
		{
			appendText(text);
		}
	}
	
	protected void onStartTag(String name) throws CartException
	{
		if (getClass().equals(XmlCartFetcher.class))
		{
			AppDialogs.showMessageIfEnabled(resources2.getString(R.string.object_is_of_abstract_base_class_x).replace("%@", "CartAPIXMLCartFetcher"), resources2.getString(R.string.error));
		}
	}
	
	protected void onEndTag(String name) throws CartException
	{
		if (getClass().equals(XmlCartFetcher.class))
		{
			AppDialogs.showMessageIfEnabled(resources2.getString(R.string.object_is_of_abstract_base_class_x).replace("%@", "CartAPIXMLCartFetcher"), resources2.getString(R.string.error));
		}
	}
	
	protected String buildUrlParams()
	{
		if (getClass().equals(XmlCartFetcher.class))
		{
			AppDialogs.showMessageIfEnabled(resources2.getString(R.string.object_is_of_abstract_base_class_x).replace("%@", "CartAPIXMLCartFetcher"), resources2.getString(R.string.error));
		}
		
		return "";
	}

	/**
	 * Passes the Result map's Locale entry to CartManager.setCart. It then throws
	 * CartException.fromResponse when the Success text parses as false, with true given to
	 * parseBooleanOr as the fallback.
	 */
	protected void checkResponse() throws CartException
	{
		if (result != null)
		{
			HashMap<String, Object> loc = ValueParser.toMap(result.get("Locale"));
			CartManager.getInstance().setCart(loc);

			final String SUCCESS = "Success";
			boolean success = ValueParser.parseBooleanOr((String)result.get(SUCCESS), true);
			if (success == false)
			{
				Log.v("selbelix", String.format(Locale.US, "Cart API Parse Error: %s", result));
				throw CartException.fromResponse(result);
			}
		}
	}
	
	/**
	 * Invalidates the current run. Bumping attempts turns runnables already posted into no-ops,
	 * and queued handler callbacks are dropped. A task still running is cancelled with
	 * interruption, and an open connection is disconnected on a new thread through
	 * ConnectionCloser.
	 */
	@Override
	public void reset()
	{
		synchronized (this)
		{
			attempts++;
		}
		
		handler.removeCallbacksAndMessages(null);
		
		if (pendingTask != null && pendingTask.isCancelled() == false && pendingTask.isDone() == false)
		{
			pendingTask.cancel(true);
			pendingTask = null; 
		}
		
		if (connection != null)
		{
			HttpURLConnection cnx = connection;
			new Thread(new ConnectionCloser(this, cnx)).start();
			connection = null;
		}
		
		super.reset();
	}
}
