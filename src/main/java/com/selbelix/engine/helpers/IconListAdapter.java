package com.selbelix.engine.helpers;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wix.touch.standalone.app.R;

import java.util.List;

/**
 * Rows show a label and an optional icon; tag rides along for callers.
 */
public class IconListAdapter extends ArrayAdapter<IconListAdapter.IconListItem> {

    private LayoutInflater inflater;

    public IconListAdapter(Context context, List<IconListItem> items)
    {
        // Resource id 0 is passed because getView inflates its own row layout.
        super(context, 0, items);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        // A recycled row is reused, so every field below must be reset.
        if(view == null)
            view = inflater.inflate(R.layout.icon_list_item, parent, false);

        IconListItem item = getItem(position);
        if(view != null) {
            TextView label = (TextView) view.findViewById(R.id.textviewLabel);
            // A null label clears the text so a recycled row shows no stale label.
            if(item.label != null)
                label.setText(item.label);
            else
                label.setText("");

           ImageView icon = (ImageView)view.findViewById(R.id.imageviewIcon);
            if(item.icon != null)
            {
                icon.setImageDrawable(item.icon);
                icon.setVisibility(View.VISIBLE);
            }
            else
            {
                // With no icon the view is hidden rather than cleared, so the label takes the
                // space.
                icon.setVisibility(View.GONE);
            }
        }

        return view;
    }

    public static class IconListItem {
        public String label;
        public BitmapDrawable icon;
        public Object tag;
    }
}
