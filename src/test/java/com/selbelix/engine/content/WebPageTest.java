package com.selbelix.engine.content;

import static com.selbelix.engine.CatalogScreens.find;
import static com.selbelix.engine.CatalogScreens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.selbelix.engine.AppTest;
import com.selbelix.engine.BaseViewController;
import com.selbelix.engine.CatalogScreens;
import com.selbelix.engine.controllers.ContactFormController;
import com.selbelix.engine.controllers.MoviePlayerController;
import com.selbelix.engine.modules.BridgeHandler;
import com.selbelix.engine.modules.root.SideMenuTabBarController;
import com.selbelix.engine.modules.view.HorizontalImageGalleryView;
import com.selbelix.engine.modules.view.HtmlView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebPageTest extends AppTest {

	/** The page's links, as the page served at url has them. */
	static List<String> links(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// The pattern captures everything between href=" and the next quote, so links come
			// back as written, still percent-escaped.
			Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			List<String> links = new ArrayList<>();
			while (m.find())
				links.add(m.group(1));
			return links;
		}
	}

	/** Follows a link of the page as a tap on it would. */
	static void tap(SideMenuTabBarController root, WebView web, String link) throws Exception {
		// The return value is ignored; the test judges each tap by what was then loaded or opened.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		CatalogScreens.settle();
	}

	@Test
	public void welcomePageLoadsAndItsBridgeLinksAreHandled() throws Exception {
		SideMenuTabBarController root = CatalogScreens.launch();
		CatalogScreens.tapMenu(root, "Welcome");
		WebView web = find(top(root).view, WebView.class);
		String page = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://127.0.0.1:8089/content/welcome.html", page);
		List<String> links = links(page);

		// SendMessageToParent/Url: the page's container hands the URL to its web view
		tap(root, web, links.get(3));
		assertEquals("http://127.0.0.1:8089/content/story-linen.html", shadowOf(web).getLastLoadedUrl());

		// SendMessageToModuleByConf: the film starts
		tap(root, web, links.get(1));
		Intent film = shadowOf(root).getNextStartedActivity();
		assertEquals(MoviePlayerController.class.getName(), film.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8089/content/intro.mp4", film.getStringExtra("ContentUrl"));

		// SendMessageToModuleByConf: the contact form opens
		tap(root, web, links.get(2));
		assertTrue(top(root) instanceof ContactFormController);

		// DisplayActivityModuleByConf: the slideshow page opens under the link's title
		CatalogScreens.tapMenu(root, "Welcome");
		web = find(top(root).view, WebView.class);
		tap(root, web, links.get(0));
		assertEquals("Photo Gallery", top(root).getName());
		assertTrue(find(top(root).view, HorizontalImageGalleryView.class) != null);

		// an escaped '&' in the title stays part of it
		CatalogScreens.tapMenu(root, "Welcome");
		web = find(top(root).view, WebView.class);
		// %20 and %26 decode to a space and '&', so the expected name is 'Photos & Slides'.
		tap(root, web, links.get(0).replace("Photo%20Gallery", "Photos%20%26%20Slides"));
		assertEquals("Photos & Slides", top(root).getName());
	}

	@Test
	public void bridgeUrlsAreTakenOnlyWhenTheyAreBridgeUrlsAndOpenOnlyWhatTheConfNames() throws Exception {
		SideMenuTabBarController root = CatalogScreens.launch();
		CatalogScreens.tapMenu(root, "Welcome");
		BaseViewController welcome = top(root);
		HtmlView html = find(welcome.view, HtmlView.class);

		// A plain http URL is not a bridge URL, so the handler returns false and leaves it to the
		// web view.
		assertFalse(BridgeHandler.handleBridgeUrl("http://127.0.0.1:8089/content/welcome.html", html));
		// bridge urls are taken even when nothing answers them: no such event, no such conf key, no type
		for (String url : new String[]{"bridge://NoSuchEvent/Action?Start", "bridge://DisplayActivityModuleByConf/NoSuchKey",
				"bridge://SendMessageToModuleByConf/VideoModule", "bridge://SendMessageToModuleByConf/NoSuchKey/Action?Start"}) {
			assertTrue(url, BridgeHandler.handleBridgeUrl(url, html));
			CatalogScreens.settle();
			// The same controller on top and no started activity show that nothing was opened for
			// any of the four URLs.
			assertSame(url, welcome, top(root));
			assertNull(url, shadowOf(root).getNextStartedActivity());
		}
	}

	@Test
	public void pageConfirmDialogAnswersOkCancelAndBack() throws Exception {
		SideMenuTabBarController root = CatalogScreens.launch();
		CatalogScreens.tapMenu(root, "Welcome");
		WebView web = find(top(root).view, WebView.class);
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		List<String> answers = new ArrayList<>();
		// 0 stands for no button: in that round Back is pressed instead.
		for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, 0}) {
			// The receiver adds 'ok', and a cancelled result adds 'cancel' below; the final list
			// expects one entry per round, in order.
			JsResult result = new JsResult(r -> answers.add("ok"));
			assertTrue(chrome.onJsConfirm(web, "http://127.0.0.1:8089/content/welcome.html", "Leave the welcome page?", result));
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			// The dialog is titled with the host of the page's URL.
			assertEquals("127.0.0.1", shadowOf(dialog).getTitle().toString());
			if (button != 0)
				dialog.getButton(button).performClick();
			else
				dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			CatalogScreens.settle();
			if (shadowOf(result).wasCancelled())
				answers.add("cancel");
			// Each answer must also close the dialog.
			assertFalse(dialog.isShowing());
		}
		assertEquals(List.of("ok", "cancel", "cancel"), answers);
	}
}
