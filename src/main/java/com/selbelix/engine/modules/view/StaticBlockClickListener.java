/*
 * Passes a click on a block view to the blocks view along with that view, so one listener can
 * serve several blocks.
 */
package com.selbelix.engine.modules.view;

import android.view.View;

class StaticBlockClickListener implements View.OnClickListener {
    final StaticBlocksView owner;

    StaticBlockClickListener(StaticBlocksView view) {
        owner = view;
    }

    @Override
    public void onClick(View v) {
        owner.onBlockTapped(v);
    }
}
