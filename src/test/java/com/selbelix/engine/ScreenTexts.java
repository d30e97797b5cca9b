/*
 * Walks a view tree depth first in child order and collects the non-empty text of every TextView.
 * GONE views are skipped with their whole subtree, but INVISIBLE views are kept. Tests use the
 * result to assert on what a screen shows.
 */
package com.selbelix.engine;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The texts of a window, in view order, with those of a closed drawer (test helper). */
public final class ScreenTexts {

	private ScreenTexts() {
	}

	public static List<String> of(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// Skipping a GONE view also skips all of its children; INVISIBLE views pass this check.
		if (view.getVisibility() == View.GONE)
			return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Null and empty texts are left out, so blank labels add no entries.
			if (text != null && text.length() > 0)
				texts.add(text.toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collect(group.getChildAt(i), texts);
		}
	}
}
