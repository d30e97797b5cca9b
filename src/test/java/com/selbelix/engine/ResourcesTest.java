/*
 * Checks that the generated R class resolves real resources: the side-menu row layout inflates
 * with its icon and label views. It also checks that the two R packages the code imports give the
 * same id for that layout, so code importing either one reaches the same resources.
 */
package com.selbelix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wix.touch.standalone.app.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ResourcesTest extends AppTest {

	@Test
	public void layoutInflatesThroughTheGeneratedR() {
		// Inflating with no parent is enough here, because only the child views are looked up.
		View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.side_menu_list_item, null);
		assertTrue(row.findViewById(R.id.imageviewIcon) instanceof ImageView);
		assertTrue(row.findViewById(R.id.textviewLabel) instanceof TextView);
		// both R packages the code imports name the same resources
		assertEquals(R.layout.side_menu_list_item,
				com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R.layout.side_menu_list_item);
	}
}
