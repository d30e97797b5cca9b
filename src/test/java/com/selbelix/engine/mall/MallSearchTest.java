package com.selbelix.engine.mall;

import com.selbelix.engine.AppTest;
import com.selbelix.engine.ScreenTexts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbelix.engine.config2.ConfigurationManager;
import com.selbelix.engine.config2.MallManager;
import com.selbelix.engine.controllers.MallWelcomeController;
import com.selbelix.engine.modules.root.SideMenuTabBarController;
import com.selbelix.engine.theme.TintedColorDrawable;
import com.wix.touch.standalone.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;


/** The mall's search: matching apps, an app's details, opening it. */
public class MallSearchTest extends AppTest {

	static RecyclerView results(MallWelcomeController mall) {
		return (RecyclerView) mall.findViewById(R.id.searchResultList);
	}

	/** Types a query into the search field, as the user does; waits for the given number of rows. */
	static boolean search(MallWelcomeController mall, String query, int rows) throws InterruptedException {
		EditText field = (EditText) mall.findViewById(R.id.editTextSearch);
		field.requestFocus();
		field.setText(query);
		return waitFor(() -> results(mall).getAdapter().getItemCount() == rows && (rows == 0 || results(mall).getChildCount() > 0));
	}

	/** waitFor with the main looper's clock moved on, so the image loader's batched (delayed) answers arrive. */
	static boolean waitWithClock(BooleanSupplier condition) throws InterruptedException {
		return waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return condition.getAsBoolean();
		});
	}

	@Test
	public void aSearchListsMatchingAppsAndOpeningOneStartsIt() throws Exception {
		MallWelcomeController mall = MallEntryTest.openSearch();
		// two sections (Shops, Food): a header row each before their apps
		assertTrue(search(mall, "e", 6));
		assertEquals(List.of("Shops", "Demo Store"), ScreenTexts.of(results(mall)).subList(0, 2));
		// none: the no-results label
		assertTrue(search(mall, "zzz", 0));
		TextView none = (TextView) mall.findViewById(R.id.lblNoResults);
		assertEquals(View.VISIBLE, none.getVisibility());
		assertEquals(mall.getString(R.string.mall_no_results), none.getText().toString());
		// one section: its apps without a header
		assertTrue(search(mall, "bread", 1));
		assertEquals("Corner Bakery", ScreenTexts.of(results(mall)).get(0));

		results(mall).getChildAt(0).performClick();
		SideMenuTabBarController root = MallEntryTest.openedApp(mall);
		// the details' screenshot showed while the app loaded
		assertNotNull(((ImageView) mall.findViewById(R.id.imgScreenshot)).getDrawable());
		assertEquals(MallEntryTest.BAKERY, ConfigurationManager.getInstance().getAppInstanceId());
		assertTrue(ScreenTexts.of(root.getWindow().getDecorView()).containsAll(List.of("Welcome", "About us")));
		assertTrue(mall.isFinishing());
	}

	@Test
	public void anAppWhoseConfigurationIsNotServedShowsTheLoadErrorAndTheCurrentAppStays() throws Exception {
		MallWelcomeController mall = MallEntryTest.openSearch();
		String current = ConfigurationManager.getInstance().getAppInstanceId();
		assertTrue(search(mall, "grocer", 1));
		// its icon is gone: the row shows the app's colour
		View row = results(mall).getChildAt(0);
		assertTrue(waitWithClock(() -> row.findViewById(R.id.imgProgressBar).getVisibility() == View.GONE));
		assertEquals(0xFF388E3C, TintedColorDrawable.colorOf(((ImageView) row.findViewById(R.id.imgAppIcon)).getDrawable()));

		results(mall).getChildAt(0).performClick();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ScreenTexts.of(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(mall.getString(R.string.mall_load_error))));
		assertEquals(current, ConfigurationManager.getInstance().getAppInstanceId());
		assertFalse(mall.isFinishing());
		assertNull(shadowOf(mall).getNextStartedActivity());
		assertTrue(MallManager.getInstance().getDownloadedApps().isEmpty());
	}
}
