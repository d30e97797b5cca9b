/*
 * Takes the app to the home page and to the gallery and inspects the custom views that draw the
 * catalog: the quilt of category and product cells and the blurred image gallery. Assertions first
 * wait for the data from the server, then count the visible texts and loaded images.
 */
package com.selbelix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbelix.engine.modules.root.SideMenuTabBarController;
import com.selbelix.engine.modules.view.BlurImageGalleryView;
import com.selbelix.engine.modules.view.QuiltView;

import com.wix.touch.standalone.app.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The home mosaic shows the catalog's categories and products; the gallery slideshow shows its images. */
public class HomeMosaicTest extends AppTest {

	/**
	 * Collects, depth first, each image view that is shown and already has a drawable, so cells
	 * whose picture has not loaded are left out.
	 */
	static void images(View v, List<ImageView> out) {
		if (v instanceof ImageView && v.isShown() && ((ImageView) v).getDrawable() != null)
			out.add((ImageView) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				images(((ViewGroup) v).getChildAt(i), out);
	}

	@Test
	public void homeMosaicShowsCategoriesAndProducts() throws Exception {
		SideMenuTabBarController root = CatalogScreens.launch();
		// Home is reached by clicking its text in the window rather than through tapMenu.
		CatalogScreens.withText(root.getWindow().getDecorView(), "Home").performClick();
		QuiltView quilt = CatalogScreens.find(CatalogScreens.top(root).view, QuiltView.class);
		assertNotNull(quilt);
		// the first layout: two category cells (titled) and three product cells, each with its picture
		assertTrue(waitFor(() -> CatalogScreens.texts(quilt).contains("Home & Kitchen")));
		assertEquals(List.of("Clothing", "Home & Kitchen"), CatalogScreens.texts(quilt));
		List<ImageView> shown = new ArrayList<>();
		images(quilt, shown);
		assertEquals(5, shown.size());
	}

	@Test
	public void gallerySlideshowShowsItsImages() throws Exception {
		SideMenuTabBarController root = CatalogScreens.launch();
		CatalogScreens.tapMenu(root, "Gallery");
		BlurImageGalleryView gallery = CatalogScreens.find(CatalogScreens.top(root).view, BlurImageGalleryView.class);
		// The bitmap count is known as soon as the page is built, before any bitmap arrives; the
		// bitmaps themselves are awaited next.
		assertEquals(3, gallery.getTotalBitmaps());
		assertTrue(waitFor(() -> gallery.getBitmap(0) != null && gallery.getBitmap(1) != null && gallery.getBitmap(2) != null));
		// revealed: the centrepiece and the blurred background of the current image show
		View circle = gallery.findViewById(R.id.circleImage);
		ImageView background = (ImageView) gallery.findViewById(R.id.imgBackground1);
		// Both conditions are awaited together because the reveal only follows once the bitmaps
		// have loaded.
		assertTrue(waitFor(() -> circle.getVisibility() == View.VISIBLE && background.getDrawable() != null));
	}
}
