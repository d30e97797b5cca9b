/*
 * Opens the Carousels page from the side menu and waits until its cells show two categories and
 * two products from the server's catalog. containsAll leaves the order and any other texts free.
 */
package com.selbelix.engine;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.selbelix.engine.modules.root.SideMenuTabBarController;

import org.junit.Test;

import java.util.List;

/** The category and product carousels show the store's records in their cells. */
public class CarouselsTest extends AppTest {

	@Test
	public void carouselsShowCategoriesAndProducts() throws Exception {
		SideMenuTabBarController root = CatalogScreens.launch();
		CatalogScreens.tapMenu(root, "Carousels");
		View page = CatalogScreens.top(root).view;
		assertTrue(waitFor(() -> CatalogScreens.texts(page).containsAll(List.of("Clothing", "Home & Kitchen", "Classic Tee", "Striped Tee"))));
	}
}
