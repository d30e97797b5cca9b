package com.selbelix.engine;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selbelix.engine.controllers.NavigationController;
import com.selbelix.engine.modules.root.SideMenuTabBarController;
import com.wix.touch.standalone.app.R;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.List;


/** Test helper of the catalog tests: the app launched on the stand-in server, side-menu taps, the page on top. */
public final class CatalogScreens {

	private CatalogScreens() {
	}

	public static SideMenuTabBarController launch() throws Exception {
		AppTest.server();
		return StartTest.launch().get();
	}

	/** Taps the side-menu row with this text, waiting for it to appear (the category rows load). */
	public static void tapMenu(SideMenuTabBarController root, String text) throws Exception {
		ListView menu = (ListView) root.findViewById(R.id.sideMenuList);
		assertTrue("menu row " + text, AppTest.waitFor(() -> row(menu, text) >= 0));
		int i = row(menu, text);
		menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, menu.getAdapter().getItemId(i));
		settle();
	}

	/** Runs the main looper for a moment, the network working in real time. */
	public static void settle() throws Exception {
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
	}

	static int row(ListView menu, String text) {
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (ScreenTexts.of(menu.getAdapter().getView(i, null, menu)).contains(text))
				return i;
		return -1;
	}

	/** The page on top of the shown stack (the popup's or the current tab's). */
	public static BaseViewController top(SideMenuTabBarController root) {
		NavigationController nav = (NavigationController) root.getActiveController();
		assertNotNull(nav);
		return nav.getTopViewController();
	}

	public static List<String> texts(View view) {
		return ScreenTexts.of(view);
	}

	/** The first view of this class in the tree, or null. */
	public static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The first text view showing exactly this text, or null. */
	public static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = withText(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}
}
