/*
 * Hosts a WebView that shows a configured ContentUrl, URLs sent as messages, or resource URLs
 * looked up from Item and Category records. loadUrl rewrites the URL, skips repeats and resolves
 * asset paths. Each navigation then passes through HtmlPageClient, which asks shouldLoad whether
 * to load it or route it elsewhere. A tel, sms or mailto link, a non-web scheme, a bridge URL or a
 * LinkHandling rule can send the URL to an intent, a module or the bridge instead. setUp must run
 * after init, because init creates the WebView that setUp configures and onComplete later
 * destroys.
 */
package com.selbelix.engine.modules.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.selbelix.engine.BaseViewController;
import com.selbelix.engine.asset.AssetLoader;
import com.selbelix.engine.cart.model.ContentLookup;
import com.selbelix.engine.cart.model.Record;
import com.selbelix.engine.config.UrlRewriter;
import com.selbelix.engine.config2.AnalyticsDispatcher;
import com.selbelix.engine.controllers.NavigationController;
import com.selbelix.engine.helpers.Callback;
import com.selbelix.engine.helpers.CollectionUtils;
import com.selbelix.engine.helpers.OverlayActivityIndicator;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.BridgeHandler;
import com.selbelix.engine.modules.FrameViewModule;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * A module that allows browsing html pages and mobile websites.
 * 
 * Supported topology messages: Url(str),HttpRequest(map),Category(rec),Item(rec)
 */
public class HtmlView extends FrameViewModule implements Callback
{
	protected WebView webView;
	/**
	 * URL after rewriting that was last requested; loadUrl ignores a repeat of it, and setUp
	 * clears it.
	 */
	protected String currentUrl;
	/**
	 * Recognised values are Disabled, SystemBrowser and Module; null or anything else falls
	 * through to the default scheme handling in shouldLoad.
	 */
	protected String linkHandling;
	/**
	 * Each of these flags is reset in setUp and is true only when its configuration key is
	 * explicitly true.
	 */
	protected boolean analyticsReportUrls;
	protected boolean allowExternalApps;
	protected boolean reportUrlEvents;

	public HtmlView(Context context)
	{
		super(context);
	}


	public HtmlView(Context context, AttributeSet aSet)
	{
		super(context, aSet);
	}


	public HtmlView(Context context, AttributeSet aSet, int style)
	{
		super(context, aSet, style);
	}

	/**
	 * Adds back and forward actions with item ids 1 and 2, which onMenuItemClick maps to WebView
	 * history.
	 */
	class BackForwardMenu extends NavigationController.NavigationItem implements MenuItem.OnMenuItemClickListener
	{
		public BackForwardMenu(String name)
		{
			super(name);
		}


		@Override
		public void setupMenu(Menu menu)
		{
			super.setupMenu(menu);

			MenuItem item;

			item = menu.add(0, 1, 1, R.string.action_nav_back);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			item.setIcon(R.drawable.ic_action_nav_back);
			item.setOnMenuItemClickListener(this);

			item = menu.add(0, 2, 2, R.string.action_nav_forward);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			item.setIcon(R.drawable.ic_action_nav_forward);
			item.setOnMenuItemClickListener(this);
		}


		@Override
		public boolean onMenuItemClick(MenuItem item)
		{
			boolean handled = false;

			if (webView != null)
			{
				switch (item.getItemId())
				{
				case 1: // back
					if (webView.canGoBack())
						webView.goBack();

					// Reported as handled even when there is no history to move through, so the
					// click is consumed either way.
					handled = true;
					break;

				case 2: // forward
					if (webView.canGoForward())
						webView.goForward();

					handled = true;
					break;

				default:
					break;
				}
			}

			return handled;
		}
	}


	/**
	 * Tracks page loads with two flags. loading is true between loads and false while one runs.
	 * redirecting is set when a navigation is overridden mid-load. Trace: start sets loading false
	 * and shows the indicator; a link tapped mid-load sets redirecting; the next finish only
	 * clears redirecting. A later finish sets loading true again and hides the indicator.
	 */
	class HtmlPageClient extends WebViewClient
	{
		boolean loading = true;
		boolean redirecting = false;

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			if (loading && !redirecting)
			{
				showLoadingIndicator();

				// Below API 11 the URL is also reported here at page start; shouldLoad reports
				// each URL passed through shouldOverrideUrlLoading.
				if (Build.VERSION.SDK_INT < 11)
				{
					reportUrlEvent(url);
				}
			}

			loading = false;
		}


		@Override
		public void onPageFinished(WebView view, String url)
		{
			if (!redirecting)
				loading = true;

			if (loading && !redirecting)
				hideLoadingIndicator();
			else
				redirecting = false;
		}


		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			if (!redirecting)
				loading = true;

			if (loading && !redirecting)
				onLoadError(errorCode);
			else
				redirecting = false;
		}


		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// After one navigation has started during a running load, further overrides pass
			// allowLinkHandling false until the next finish or error. LinkHandling then does not
			// reroute them.
			if (shouldLoad(url, !redirecting))
			{
				if (!loading)
					redirecting = true;

				loading = false;
				// The client loads the URL itself and always returns true, so WebView never
				// navigates on its own. A false from shouldLoad means the URL was handed elsewhere
				// or dropped.
				webView.loadUrl(url);
			}

			// else handled

			return true;
		}
	}


	class JsConfirmChromeClient extends WebChromeClient
	{

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
		{
			URI uri = null;

			try
			{
				uri = new URI(url);

			}
			catch (URISyntaxException e)
			{
			}

			// Uses the page host as the dialog title, or the literal Dialog when the URL cannot be
			// parsed.
			String title = uri != null ? uri.getHost() : "Dialog";

			// Not cancelable, so the dialog only closes through its buttons or key listener, which
			// receive the JsResult.
			AlertDialog alert = new AlertDialog.Builder(getContext()).setTitle(title).setMessage(message)
					.setPositiveButton(android.R.string.ok, new JsConfirmListener(this, result))
					.setNegativeButton(android.R.string.cancel, new JsCancelListener(this, result)).setCancelable(false)
					.create();

			alert.setOnKeyListener(new JsKeyListener(this, result, alert));

			alert.show();

			// Returning true tells WebView this dialog takes over the confirm.
			return true;
		}
	}


	/**
	 * The status code is not used; this only dismisses the overlay indicator if the module was
	 * configured to show one.
	 */
	void onLoadError(int httpStatus)
	{
		// hide indications
		Boolean showLoadingIndication = ValueParser.toBoolean(getModuleData().data.get("InitialLoadingIndicator"));

		if (showLoadingIndication != null && showLoadingIndication)
		{
			OverlayActivityIndicator.dismissForModule(this);
		}
	}


	@Override
	protected void init(Context context)
	{
		super.init(context);

		// Created in init, before setUp, so setUp can attach clients and settings to it.
		webView = new WebView(context);
		this.addView(webView);
	}


	void loadUrl(String url)
	{
		// A null URL hides the whole module rather than clearing the page.
		if (url == null)
		{
			setVisibility(GONE);
		}
		else
		{
			setVisibility(VISIBLE);

			// rewrite url if required
			String rewritten = UrlRewriter.rewriteTopologyUrl(url);

			if (rewritten != null)
			{
				url = rewritten;
			}

			// Compared after rewriting, so two inputs that rewrite to the same URL load only once.
			if (currentUrl == null || !currentUrl.equals(url))
			{
				currentUrl = url;

				Log.v("selbelix", String.format(Locale.US, "HTMLView loadUrl: %s", url));

				// show loading indicator
				Boolean showLoadingIndication = ValueParser.toBoolean(getModuleData().data.get("InitialLoadingIndicator"));

				if (showLoadingIndication != null && showLoadingIndication)
				{
					OverlayActivityIndicator.showForModule(this, OverlayActivityIndicator.IndicatorStyle.SimpleWithWhiteBackground,
							null);
				}

				// Asset paths are resolved to a local URI before loading; if resolution yields
				// null, nothing is loaded.
				String assetPath = AssetLoader.extractConfPath(url);

				if (assetPath != null)
				{
					// if asset, load its resolved uri
					final Uri uri = AssetLoader.getInstance().resolveUri(assetPath, getContext());

					if (uri != null)
					{
						webView.loadUrl(uri.toString());
					}
				}
				else
				{
					webView.loadUrl(url);
				}
			}
		}
	}


	@Override
	public void sendMessage(String tag, Object data, Module sender)
	{
		String contentUrl = (String) getModuleData().data.get("ContentUrl");
		String resourceId = (String)getModuleData().data.get("ResourceId");

		if (tag.equals("Url"))
		{
			// When ResourceId is configured, Url and HttpRequest messages are ignored and content
			// comes only from records.
			if(resourceId == null)
			{
				String url = (String) data;
				loadUrl(url);
			}
		}
		else if(tag.equals("HttpRequest"))
		{
			if (resourceId == null)
			{
				loadHttpRequest(ValueParser.toMap(data));
			}
		}
		else if (tag.equals("Item") || tag.equals("Category"))
		{
			// Records are used only with no static ContentUrl and a ResourceId set. The URL comes
			// from the record's Resource list, and a null result hides the view through loadUrl.
			if (contentUrl == null)
			{
				Record rec = (Record)data;

				if(resourceId != null)
				{
					ArrayList<Object> resources = CollectionUtils.getOrCreateList(rec.values, "Resource", false);
					String resourceUrl = ContentLookup.findContentUrl(resources, resourceId);

					loadUrl(resourceUrl);
				}
			}
		}
	}

	void loadHttpRequest(HashMap<String, Object> request)
	{
	}

	/**
	 * Checks run in a fixed order: bridge URLs, URL event reporting, LinkHandling, analytics, tel,
	 * sms and mailto, other non-web schemes. Anything left returns true for the WebView to load.
	 */
	boolean shouldLoad(String url, boolean allowLinkHandling)
	{
		Log.v("selbelix", String.format(Locale.US, "HTMLView shouldLoad: %s", url));

		// handle Selbelix urls: a handled bridge url is not loaded
		if (BridgeHandler.handleBridgeUrl(url, this))
		{
			return false;
		}

		reportUrlEvent(url);

		// optionally override link handling
		if (linkHandling != null && allowLinkHandling)
		{
			if (linkHandling.equals("Disabled"))
			{
				Log.v("selbelix", "linkHandling = Disabled");
				return false;
			}
			else if (linkHandling.equals("SystemBrowser"))
			{
				Log.v("selbelix", "linkHandling = SystemBrowser");
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				getContext().startActivity(intent);
				return false;
			}
			else if (linkHandling.equals("Module"))
			{
				Log.v("selbelix", "linkHandling = Module");

				Integer moduleId = ValueParser.toInteger(getModuleData().data.get("LinkHandlingModule"));

				if (moduleId != null)
				{
					// A new module is created for each link; it is opened first and then sent the
					// URL.
					Module m = ModuleManager.getInstance().createModule(moduleId, this);
					ModuleManager.getInstance().openModule(m, this, true, null);
					ModuleManager.getInstance().notifyListener("Url", url, this, m);
				}

				return false;
			}
		}

		if (analyticsReportUrls)
		{
			AnalyticsDispatcher.getInstance().trackAddToCart(url);
		}

		if (url.startsWith("tel:"))
		{
			// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			getContext().startActivity(intent);
			return false;
		}

		if (url.startsWith("sms:"))
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			getContext().startActivity(intent);
			return false;
		}

		if (url.startsWith("mailto:"))
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			getContext().startActivity(intent);
			return false;
		}

		// all other url handling
		if (allowExternalApps && !url.startsWith("http:") && !url.startsWith("https:"))
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try
			{
				getContext().startActivity(intent);
			}
			catch (ActivityNotFoundException e)
			{
				Log.v("selbelix", String.format(Locale.US, "HTMLView no activity for: %s", url));
			}
			return false;
		}

		return true;
	}


	@Override
	public void onComplete()
	{
		if (webView != null)
		{
			// Removed from the layout before being stopped and destroyed. Nulling the field makes
			// the menu handler and later teardown calls skip it.
			removeView(webView);
			webView.stopLoading();
			webView.freeMemory();
			webView.destroy();
			webView = null;
		}
	}


	void reportUrlEvent(String url)
	{
		// Sent only when enabled and the owner reference still resolves to a module.
		if (reportUrlEvents && getModuleData().owner != null && getModuleData().owner.get() != null)
		{
			ModuleManager.getInstance().notifyListener("UrlEvent", url, this, getModuleData().owner.get());
		}
	}


	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void setUp()
	{
		// Cleared so the same URL loads again after a fresh setUp.
		currentUrl = null;

		webView.setWebViewClient(new HtmlPageClient());
		webView.setWebChromeClient(new JsConfirmChromeClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSaveFormData(false);

		// A loaded module lets the WebView size to its content; otherwise it fills this frame.
		if (getModuleData().loaded)
		{
			webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
		}
		else
		{
			webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
		}

		Boolean transparent = ValueParser.toBoolean(getModuleData().data.get("TransparentBackground"));

		if (transparent != null && transparent)
		{
			// Alpha 0 makes the WebView background fully transparent so the module's background
			// shows through.
			webView.setBackgroundColor(0x00FFFFFF);
		}

		Boolean autoScale = ValueParser.toBoolean(getModuleData().data.get("ScaleToFit"));
		// ScaleToFit switches overview mode, wide viewport and zoom support together; a missing
		// value turns all three off.
		boolean scale = (autoScale != null && autoScale);

		webView.getSettings().setLoadWithOverviewMode(scale);
		webView.getSettings().setUseWideViewPort(scale);
		webView.getSettings().setSupportZoom(scale);

		// Read as a number; any non-zero value shows the back and forward actions.
		Number showNavigation = (Number) getModuleData().data.get("ShowBackForward");
		if (showNavigation != null && showNavigation.intValue() != 0)
		{
			showBackForward();
		}

		linkHandling = (String) getModuleData().data.get("LinkHandling");

		allowExternalApps = false;

		Boolean allowExternal = ValueParser.toBoolean(getModuleData().data.get("AllowExternalApps"));

		if (allowExternal != null && allowExternal)
			allowExternalApps = true;

		analyticsReportUrls = false;

		Boolean analyticsReport = ValueParser.toBoolean(getModuleData().data.get("AnalyticsReportUrls"));

		if (analyticsReport != null && analyticsReport)
			analyticsReportUrls = true;

		reportUrlEvents = false;

		Boolean report = ValueParser.toBoolean(getModuleData().data.get("ReportUrlEvents"));

		if (report != null && report)
			reportUrlEvents = true;

		String url = (String) getModuleData().data.get("ContentUrl");

		if (url != null)
		{
			loadUrl(url);
		}
	}


	public void showBackForward()
	{
		BaseViewController nv = ModuleManager.getInstance().findViewController(this);

		// Installed only when the view controller has no navigation item yet, so an existing one
		// is never replaced.
		if (nv != null && nv.navigationCallback != null && nv.navigationCallback.getNavigationItem() == null)
		{
			BackForwardMenu menu = new BackForwardMenu("BB");
			nv.navigationCallback.setNavigationItem(menu);
		}
	}


	void showLoadingIndicator()
	{
	}


	void hideLoadingIndicator()
	{
		// Same condition as loadUrl uses to show the overlay, so it is only dismissed when it was
		// shown.
		Boolean showLoadingIndication = ValueParser.toBoolean(getModuleData().data.get("InitialLoadingIndicator"));

		if (showLoadingIndication != null && showLoadingIndication)
		{
			OverlayActivityIndicator.dismissForModule(this);
		}
	}
}
