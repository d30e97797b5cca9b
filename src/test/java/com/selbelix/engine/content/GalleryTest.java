package com.selbelix.engine.content;

import static com.selbelix.engine.CatalogScreens.find;
import static com.selbelix.engine.CatalogScreens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.selbelix.engine.AppTest;
import com.selbelix.engine.CatalogScreens;
import com.selbelix.engine.asset.AssetImageView;
import com.selbelix.engine.helpers.HorizontalImagePicker;
import com.selbelix.engine.modules.activity.ImageGalleryActivity;
import com.selbelix.engine.modules.root.SideMenuTabBarController;
import com.wix.touch.standalone.app.R;

import org.junit.Test;

import uk.co.senab.photoview.PhotoView;

/**
 * Tests of the image gallery and the slideshow, both backed by a five-image list served to the
 * app. pagesShown looks only at the pages the pager has built as children, not at all five. The
 * gallery test moves through each page and waits until those pages draw. The slideshow test waits
 * for the first thumbnail, taps it, and expects the gallery activity on top with the same five
 * images.
 */
public class GalleryTest extends AppTest {

	/** True when every page the pager holds shows its picture. */
	static boolean pagesShown(ViewPager pager) {
		// A page without the thumbnail view, or with no drawable yet, makes the whole check false.
		for (int i = 0; i < pager.getChildCount(); i++) {
			PhotoView photo = (PhotoView) pager.getChildAt(i).findViewById(R.id.imageviewThumbnail);
			if (photo == null || photo.getDrawable() == null)
				return false;
		}
		// An empty pager counts as not shown, so a check made before any page is built waits
		// instead of passing at once.
		return pager.getChildCount() > 0;
	}

	@Test
	public void galleryPagesThroughTheImagesOfItsList() throws Exception {
		SideMenuTabBarController root = CatalogScreens.launch();
		CatalogScreens.tapMenu(root, "Photos");
		ViewPager pager = (ViewPager) top(root).view.findViewById(R.id.viewPager);
		// The adapter is checked for null first, since it may still be missing when the wait
		// starts.
		assertTrue(waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5));
		assertTrue(waitFor(() -> pagesShown(pager)));

		for (int page = 1; page < 5; page++) {
			// Smooth scrolling is off, so the page changes at once and only the image load needs
			// waiting for.
			pager.setCurrentItem(page, false);
			assertTrue("page " + page, waitFor(() -> pagesShown(pager)));
		}
		assertEquals(4, pager.getCurrentItem());
	}

	@Test
	public void slideshowShowsItsPicturesAndATapOpensThemInTheGallery() throws Exception {
		SideMenuTabBarController root = CatalogScreens.launch();
		CatalogScreens.tapMenu(root, "Slideshow");
		HorizontalImagePicker picker = find(top(root).view, HorizontalImagePicker.class);
		assertEquals(5, picker.getAdapter().getCount());
		AssetImageView first = find(picker, AssetImageView.class);
		assertTrue(waitFor(() -> first.getDrawable() != null));

		first.performClick();
		CatalogScreens.settle();
		// settle lets the tap's navigation finish before the top controller is checked.
		assertTrue(top(root) instanceof ImageGalleryActivity);
		ViewPager pager = (ViewPager) top(root).view.findViewById(R.id.viewPager);
		assertEquals(5, pager.getAdapter().getCount());
		assertTrue(waitFor(() -> pagesShown(pager)));
	}
}
