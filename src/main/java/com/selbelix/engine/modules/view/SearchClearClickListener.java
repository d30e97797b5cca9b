/*
 * Clears the search text, updates the clear button for the now empty field, then submits the empty
 * search.
 */
package com.selbelix.engine.modules.view;

import android.view.View;

class SearchClearClickListener implements View.OnClickListener {
    final ToolbarSearchView owner;

    SearchClearClickListener(ToolbarSearchView view) {
        owner = view;
    }

    @Override
    public void onClick(View v) {
        owner.searchEditText.setText("");
        owner.updateClearButton();
        owner.submitSearch();
    }
}
