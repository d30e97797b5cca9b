/*
 * Tests of the Highlights page of static blocks: its title and the text after it, a picture loaded
 * from the server, and two buttons. One button starts the movie player and the other opens the
 * library module. button, a depth-first search for a Button by its exact text, is also used by the
 * other content tests.
 */
package com.selbelix.engine.content;

import static com.selbelix.engine.CatalogScreens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selbelix.engine.AppTest;
import com.selbelix.engine.CatalogScreens;
import com.selbelix.engine.asset.AssetImageView;
import com.selbelix.engine.controllers.MoviePlayerController;
import com.selbelix.engine.helpers.RecyclableBitmapDrawable;
import com.selbelix.engine.modules.root.SideMenuTabBarController;
import com.selbelix.engine.modules.view.CmsGridView;

import org.junit.Test;

import java.util.List;

public class StaticBlocksTest extends AppTest {

	/** The button of this text on the view, or null. */
	static Button button(View view, String text) {
		// A matching Button is returned before any children are searched, and the first match in
		// child order wins.
		if (view instanceof Button && text.equals(((Button) view).getText().toString()))
			return (Button) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = button(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void blocksShowTheirTextsAndPictureAndTheirButtonsOpenModules() throws Exception {
		SideMenuTabBarController root = CatalogScreens.launch();
		CatalogScreens.tapMenu(root, "Highlights");
		View page = top(root).view;
		List<String> texts = CatalogScreens.texts(page);
		assertTrue(texts.toString(), texts.contains("Summer Collection"));
		// The description is taken to be the text right after the title in the order texts returns
		// them.
		assertTrue(texts.toString(), texts.get(texts.indexOf("Summer Collection") + 1).startsWith("Light linen"));
		AssetImageView picture = CatalogScreens.find(page, AssetImageView.class);
		// the placeholder shows until the server's picture replaces it
		assertTrue("picture loaded", waitFor(() -> picture.getDrawable() != null && !(picture.getDrawable() instanceof RecyclableBitmapDrawable)));

		button(page, "Watch the film").performClick();
		Intent film = shadowOf(root).getNextStartedActivity();
		// The film opens as a separate activity, so it is read from the started intents rather
		// than from the stack.
		assertEquals(MoviePlayerController.class.getName(), film.getComponent().getClassName());

		button(page, "Browse the library").performClick();
		CatalogScreens.settle();
		// The opened module takes the button's label as its name.
		assertEquals("Browse the library", top(root).getName());
		assertTrue(CatalogScreens.find(top(root).view, CmsGridView.class) != null);
	}
}
