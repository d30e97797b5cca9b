/*
 * Tests two CMS modules opened from the side menu: a carousel under Stories and a grid under
 * Library. tapCentre sends a down and up pair at a view's centre. cells() collects the visible
 * ResourceCellViews row by row and is polled until images arrive. A tap on the carousel opens its
 * first item as a page. Grid cell 1 starts the movie player with the video URL, and cell 3 opens a
 * page.
 */
package com.selbelix.engine.content;

import static com.selbelix.engine.CatalogScreens.find;
import static com.selbelix.engine.CatalogScreens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.selbelix.engine.AppTest;
import com.selbelix.engine.CatalogScreens;
import com.selbelix.engine.controllers.MoviePlayerController;
import com.selbelix.engine.helpers.iCarousel;
import com.selbelix.engine.modules.root.SideMenuTabBarController;
import com.selbelix.engine.modules.view.CmsGridView;
import com.selbelix.engine.modules.view.ResourceCellView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class CmsTest extends AppTest {

	static void tapCentre(View view) {
		// Both events share downTime t, and the up comes 50 ms later, so together they read as one
		// short tap.
		long t = SystemClock.uptimeMillis();
		// The coordinates are in the view's own space, so a 400 by 200 view is tapped at (200,
		// 100).
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void carouselShowsThePlistsResourcesAndATapOpensOne() throws Exception {
		SideMenuTabBarController root = CatalogScreens.launch();
		CatalogScreens.tapMenu(root, "Stories");
		iCarousel carousel = find(top(root).view, iCarousel.class);
		// Waits for all 4 items before reading texts, since resources load after the page shows.
		assertTrue(waitFor(() -> carousel.numberOfItems == 4));
		CatalogScreens.settle();
		List<String> texts = CatalogScreens.texts(carousel);
		assertTrue(texts.toString(), texts.containsAll(List.of("Linen for summer", "In the workshop", "Caring for denim")));

		// the item at the centre is the first: a page
		tapCentre(carousel);
		CatalogScreens.settle();
		// The opened page takes the item's title as its name.
		assertEquals("Linen for summer", top(root).getName());
		WebView web = find(top(root).view, WebView.class);
		assertEquals("http://127.0.0.1:8089/content/story-linen.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void gridShowsThePlistsResourcesAndTheirTapsOpenAPageOrTheVideo() throws Exception {
		SideMenuTabBarController root = CatalogScreens.launch();
		CatalogScreens.tapMenu(root, "Library");
		CmsGridView grid = find(top(root).view, CmsGridView.class);
		List<ResourceCellView> cells = new ArrayList<>();
		// Polls until 4 cells show and each has its image, so clicks land on loaded cells.
		assertTrue(waitFor(() -> cells(grid, cells).size() == 4 && cells.stream().allMatch(c -> c.getDrawable() != null)));

		cells.get(1).performClick();
		// The video opens as a separate activity, not as a page on the navigation stack.
		Intent film = shadowOf(root).getNextStartedActivity();
		assertEquals(MoviePlayerController.class.getName(), film.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8089/content/intro.mp4", film.getStringExtra("ContentUrl"));

		cells.get(3).performClick();
		CatalogScreens.settle();
		assertEquals("Our workshop", top(root).getName());
		WebView web = find(top(root).view, WebView.class);
		assertEquals("http://127.0.0.1:8089/content/story-workshop.html", shadowOf(web).getLastLoadedUrl());
	}

	/** The visible cells of the grid, in order. */
	static List<ResourceCellView> cells(ListView grid, List<ResourceCellView> out) {
		// The list is cleared on each call because waitFor calls this repeatedly while the caller
		// keeps the same list.
		out.clear();
		// Only attached children count, so cells scrolled out of view are missing. Non-group rows
		// and cells that are not VISIBLE are skipped.
		for (int r = 0; r < grid.getChildCount(); r++)
			if (grid.getChildAt(r) instanceof ViewGroup) {
				ViewGroup row = (ViewGroup) grid.getChildAt(r);
				for (int c = 0; c < row.getChildCount(); c++)
					if (row.getChildAt(c) instanceof ResourceCellView && row.getChildAt(c).getVisibility() == View.VISIBLE)
						out.add((ResourceCellView) row.getChildAt(c));
			}
		return out;
	}
}
