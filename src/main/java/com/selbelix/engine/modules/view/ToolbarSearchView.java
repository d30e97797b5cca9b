/*
 * A toolbar search box that sends the typed text to the module's owner as a title "Contains"
 * filter, followed by a refresh action. init inflates the layout, attaches this view as the key
 * listener and wires the clear button. searchEditText and clearButton are assigned only in init,
 * so updateClearButton and submitSearch depend on init having run. onKey refreshes the clear
 * button on every key event and submits on the search keys.
 */
package com.selbelix.engine.modules.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selbelix.engine.BaseViewController;
import com.selbelix.engine.cart.model.Filter;
import com.selbelix.engine.modules.LinearViewModule;
import com.selbelix.engine.modules.ModuleManager;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

public class ToolbarSearchView extends LinearViewModule implements View.OnKeyListener {

    EditText searchEditText;
    private ImageView clearButton;

    public ToolbarSearchView(Context context) {
        super(context);
    }

    public ToolbarSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolbarSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the clear button only when the trimmed text is non-empty, so text made only of spaces
     * leaves it hidden.
     */
    final void updateClearButton() {
        String searchQuery = searchEditText.getText().toString().trim();
        clearButton.setVisibility(searchQuery.length() > 0 ? VISIBLE : GONE);
    }

    /**
     * The value sent is trimmed, so an empty or all-space query still sends a filter with an empty
     * value. The filter is sent before the refresh action, and the keyboard is hidden afterwards.
     */
    final void submitSearch() {
        String searchQuery = searchEditText.getText().toString();
        Filter filter = new Filter();
        filter.values.put("Field", "Title");
        filter.values.put("Relation", "Contains");
        filter.values.put("Value", searchQuery.trim());
        // notify observer filters have changed
        ModuleManager.getInstance().notifyListener("Filter", filter, this, getModuleData().owner.get());
        ModuleManager.getInstance().notifyListener("Action", "Refresh", this, getModuleData().owner.get());
        BaseViewController.hideKeyboard(this);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        setOrientation(LinearLayout.VERTICAL);
        // setPadding takes raw pixels, so this spacing does not scale with screen density.
        setPadding(10, 10, 10, 10);
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Inflating with a null root drops the layout's own root layout params, which is why they
        // are set explicitly on the next line.
        View searchView = LayoutInflater.from(context).inflate(R.layout.search_edit_text, null);
        searchView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(searchView);
        searchEditText = (EditText)searchView.findViewById(R.id.tbSearch);
        searchEditText.setOnKeyListener(this);

        clearButton = (ImageView)searchView.findViewById(R.id.btnClear);
        clearButton.setOnClickListener(new SearchClearClickListener(this));
        updateClearButton();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        updateClearButton();
        boolean handled = false;
        // For these keys, both the down and up events return true and are consumed, but only
        // ACTION_DOWN submits, so each press searches once.
        if (keyCode == EditorInfo.IME_ACTION_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                submitSearch();
            }
            handled = true;
        }
        return handled;
    }
}
