package com.selbelix.engine.helpers;

import android.view.View;
import android.widget.AdapterView;

/*Listener for handling click events on the list items of a picker*/
class ValuePickerItemClickListener implements AdapterView.OnItemClickListener
{
    final ValuePickerView picker;

    ValuePickerItemClickListener(ValuePickerView picker)
    {
        this.picker = picker;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Only the position reaches the picker. parent, view and id are ignored.
        picker.onItemSelected(position);
    }
}
