package com.selbelix.engine.controllers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selbelix.engine.BaseViewController;

/**
 * Page that shows one web document, such as the privacy policy or the licence agreement, in a
 * WebView. Links followed from it open in the same WebView.
 */
public class WebViewController extends BaseViewController
{
	private String url;

	public WebViewController(String url)
	{
		this.url = url;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		WebView webView = new WebView(inflater.getContext());
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Without a client, a followed link would leave the app for the browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);

		return webView;
	}
}
