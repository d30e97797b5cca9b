package com.selbelix.engine.helpers;

import android.view.View;

class MallClickListener implements View.OnClickListener {

    final MallOptionsMenu menu;

    MallClickListener(MallOptionsMenu menu)
    {
        this.menu = menu;
    }
    @Override
    public void onClick(View v) {
        // Any click opens search, whichever view was clicked.
        menu.showSearch();
    }
}
