package com.selbelix.engine.controllers;

import android.view.View;
import android.widget.AdapterView;

import com.selbelix.engine.BaseViewController;

/**
 * Row click in SelectFieldController's list. It stores the chosen item, notifies selectionListener
 * if one is set, hides the keyboard and goes back with animation.
 */
class AppSelectionClickListener implements AdapterView.OnItemClickListener {

    final SelectFieldController owner;

    AppSelectionClickListener(SelectFieldController fieldController) {
        owner = fieldController;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
        owner.selected = owner.adapter.getItem(i);
        if (owner.selectionListener != null) {
            owner.selectionListener.onSelected(owner.selected);
        }

        BaseViewController.hideKeyboard(owner.searchBox);
        owner.goBack(true);
    }
}
