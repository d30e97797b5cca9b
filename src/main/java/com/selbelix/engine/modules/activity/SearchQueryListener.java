/*
 * Forwards a search query to the list activity only when the user submits it; edits while typing
 * are reported as handled and otherwise ignored.
 */
package com.selbelix.engine.modules.activity;

import android.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {
	final BasicItemListActivity activity;
	
	SearchQueryListener(final BasicItemListActivity _act) {
		activity = _act;
	}
	
	@Override
	public boolean onQueryTextChange(final String newText) {
		return true; // no actual search on onChange!
	}

	@Override
	public boolean onQueryTextSubmit(final String query) {
		activity.search(query);
		return true;
	}

}
