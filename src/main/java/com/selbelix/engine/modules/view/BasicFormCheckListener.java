/*
 * Forwards every check change of one compound button to the owning form as a dependency change for
 * the index fixed at construction.
 */
package com.selbelix.engine.modules.view;

import android.widget.CompoundButton;

class BasicFormCheckListener implements CompoundButton.OnCheckedChangeListener {
    final BasicFormView owner;
    final int index;

    BasicFormCheckListener(BasicFormView view, int checkIndex) {
        owner = view;
        index = checkIndex;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        owner.onDependencyChanged(index);
    }
}
