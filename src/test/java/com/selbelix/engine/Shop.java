/*
 * Helpers that drive the app's Robolectric views the way a shopper would. They search a window's
 * view tree for a view of a given type that shows a given text, then click it, fill it or read it.
 * For a list row they click the item so the list's own handler runs. Side-menu entries are opened
 * by reading the root controller's private menu list through reflection, and the latest alert
 * dialog is read and then closed. A view matches a text only when ScreenTexts.of lists that exact
 * string among the view's texts. Searches go depth first and return the first match they reach.
 */
package com.selbelix.engine;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selbelix.engine.controllers.NavigationController;
import com.selbelix.engine.helpers.HintEditText;
import com.selbelix.engine.modules.root.SideMenuTabBarController;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;


/** Drives the app as a shopper does: side-menu entries, buttons, form fields, dialogs (test helper). */
final class Shop {

	private Shop() {
	}


	/**
	 * Collects every text ScreenTexts reports under the decor view; the same list serves both the
	 * lookups and the failure messages.
	 */
	static List<String> texts(Activity activity) {
		return ScreenTexts.of(activity.getWindow().getDecorView());
	}

	/**
	 * The match is List.contains, so the text must equal a whole entry; a substring does not
	 * match.
	 */
	static boolean shows(Activity activity, String text) {
		return texts(activity).contains(text);
	}

	/** The first shown view of the type whose texts hold the text (any, when text is null). */
	static <T extends View> T find(View view, Class<T> type, String text) {
		// A GONE view hides its whole subtree from the search, while INVISIBLE views are still
		// searched.
		if (view.getVisibility() == View.GONE)
			return null;
		// The text is checked against all texts in the view's subtree, and parents are tested
		// before their children. A search for a container type therefore returns the outermost
		// container of that type that holds the text.
		if (type.isInstance(view) && (text == null || ScreenTexts.of(view).contains(text)))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Children are searched in index order, and the first one that returns a match
				// ends the search.
				T found = find(((ViewGroup) view).getChildAt(i), type, text);
				if (found != null)
					return found;
			}
		return null;
	}

	static <T extends View> T find(Activity activity, Class<T> type, String text) {
		return find(activity.getWindow().getDecorView(), type, text);
	}

	/** Taps the shown text view (or list row) with the text. */
	static void tap(Activity activity, String text) {
		TextView view = find(activity, TextView.class, text);
		// The failure message lists what the screen did show, so a failing test reports why the
		// text was not found.
		assertTrue("no " + text + " in " + texts(activity), view != null);
		View row = view;
		// Climbs until it reaches a view with its own click listener or a direct child of an
		// AdapterView. The climb also stops at the top, where the parent is no longer a View.
		while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView) && !row.hasOnClickListeners())
			row = (View) row.getParent();
		// A list row usually has no click listener of its own, so performItemClick is used to fire
		// the list's OnItemClickListener with the row's adapter position and id.
		if (row.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) row.getParent();
			int position = list.getPositionForView(row);
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
		} else {
			// Otherwise this clicks the ancestor that has a listener, or the topmost view if none
			// had one.
			row.performClick();
		}
	}

	/** Opens a side-menu entry. */
	static void menu(SideMenuTabBarController root, String entry) throws Exception {
		// sideMenuList and scrollEntireContent are private fields read by reflection, so renaming
		// either field breaks this helper at run time.
		java.lang.reflect.Field menuList = SideMenuTabBarController.class.getDeclaredField("sideMenuList");
		menuList.setAccessible(true);
		ListView list = (ListView) menuList.get(root);
		java.lang.reflect.Field scroll = SideMenuTabBarController.class.getDeclaredField("scrollEntireContent");
		scroll.setAccessible(true);
		// When scrollEntireContent is set, one extra position is counted ahead of the menu items.
		// The loop stops that much earlier, and the click position is shifted by it.
		int header = scroll.getBoolean(root) ? 1 : 0;
		for (int i = 0; i + header < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Only adapter items whose class is named SideMenuItem are compared; every other item
			// type is skipped.
			if (!item.getClass().getSimpleName().equals("SideMenuItem"))
				continue;
			// The item type is not imported here, so getTitle is looked up and called through
			// reflection.
			java.lang.reflect.Method title = item.getClass().getMethod("getTitle");
			title.setAccessible(true);
			if (entry.equals(title.invoke(item))) {
				// The list's item listener receives a null view here, with only the position and
				// id set.
				list.performItemClick(null, i + header, list.getItemIdAtPosition(i + header));
				return;
			}
		}
		throw new AssertionError("no side-menu entry " + entry);
	}

	/** Types into the form field whose label is the hint. */
	static void type(Activity activity, String hint, String text) {
		// The hint is found among the field's texts, so the field is picked by its label.
		HintEditText field = find(activity, HintEditText.class, hint);
		assertTrue("no field " + hint, field != null);
		field.setText(text);
	}

	static String fieldError(Activity activity, String hint) {
		// There is no null check here, so a missing field throws NullPointerException instead of
		// failing an assertion.
		CharSequence error = find(activity, HintEditText.class, hint).getEditText().getError();
		return error == null ? null : error.toString();
	}

	/** Types into the form's password field. */
	static void password(Activity activity, String text) {
		// The password field is found by its PasswordTransformationMethod and not by a label, so
		// the first such field in tree order is used.
		EditText field = passwordField(activity.getWindow().getDecorView());
		assertTrue("no password field", field != null);
		field.setText(text);
	}

	private static EditText passwordField(View view) {
		// The EditText test comes before the visibility test, so only GONE containers are skipped.
		if (view instanceof EditText && ((EditText) view).getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod)
			return (EditText) view;
		if (view instanceof ViewGroup && view.getVisibility() != View.GONE)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = passwordField(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	/** The title-bar button of the page on top. */
	static NavigationController.NavigationItem titleButton(SideMenuTabBarController root) {
		// Follows the active navigation controller to its top view controller, then takes the item
		// from that controller's navigation callback.
		return root.getActiveNavigationController().getTopViewController().navigationCallback.getNavigationItem();
	}

	/** Taps the title-bar button of the page on top. */
	static void tapTitleButton(SideMenuTabBarController root) {
		((MenuItem.OnMenuItemClickListener) titleButton(root)).onMenuItemClick(null);
	}

	/** The message of the dialog shown last, or null; the dialog is closed. */
	static String dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Robolectric keeps the latest dialog even after it closes, so a dismissed one counts as
		// none.
		if (dialog == null || !dialog.isShowing())
			return null;
		String message = ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(dialog)).getMessage().toString();
		// Dismissing the dialog means the next call returns null until a new dialog shows, so each
		// waitFor poll uses up one dialog.
		dialog.dismiss();
		return message;
	}
}
