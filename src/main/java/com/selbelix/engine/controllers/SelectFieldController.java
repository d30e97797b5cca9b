/*
 * Shows a titled, searchable list for picking one of a set of items. Each item is read as a map
 * whose "Label" entry is the displayed text. setItemsAndSelection copies the items into both items
 * and filteredItems. SearchAdapter draws only filteredItems, and filterItems rebuilds that list
 * from items for a search string. A SearchTextWatcher is attached to the search box and taps go to
 * an AppSelectionClickListener. The search box is visible only when there are more than
 * searchThreshold items.
 */
package com.selbelix.engine.controllers;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selbelix.engine.BaseViewController;
import com.selbelix.engine.helpers.DensityUtils;
import com.selbelix.engine.helpers.ValueParser;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectFieldController extends BaseViewController
{
	public interface SelectionListener
	{
		void onSelected(Object selection);
	}
	
	private String title;
	private List<Object> items;
	private List<Object> filteredItems;
	Object selected;

	/**
	 * The search box is hidden for up to 20 items and shown from 21 items on.
	 */
	private int searchThreshold = 20;
	
    EditText searchBox;
    SearchAdapter adapter;

    SelectionListener selectionListener;
    private ListView listView;
    private View view2;
	
	public SelectFieldController(String title)
	{
		this.title = title;

		items = new ArrayList<Object>();
		filteredItems = new ArrayList<Object>();
	}

    /**
     * Keeps the items whose Label contains searchValue, ignoring case, so an empty search keeps
     * every map item. Items that do not convert to a map are dropped. It needs the adapter that
     * onViewCreated creates.
     */
    final void filterItems(String searchValue)
    {
    	if (filteredItems == null) return;
    	
        filteredItems.clear();
        for (Object item : items)
        {
            HashMap<String, Object> map = ValueParser.toMap(item);
            if(map != null)
                if(ValueParser.toStr(map.get("Label")).toLowerCase().contains(searchValue.toLowerCase()))
                	filteredItems.add(item);
        }
        adapter.notifyDataSetChanged();
    }
    
    private void updateSearchVisibility()
    {
    	// A null items list counts as zero items, which hides the search box.
    	int itemsCount = items != null ? items.size() : 0;
    	
    	if(searchBox != null)
    		searchBox.setVisibility(itemsCount <= searchThreshold ? View.GONE : View.VISIBLE);
    }
	
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
    	super.onViewCreated(view, savedInstanceState);

    	view2 = view;
    	
    	listView = (ListView) view2.findViewById(R.id.listSearchResults);
    	searchBox = (EditText) view2.findViewById(R.id.tbSearch);
    	adapter = new SearchAdapter(view2.getContext());
    	
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AppSelectionClickListener(this));
        searchBox.addTextChangedListener(new SearchTextWatcher(this));
        
        // Moves the list to the preselected item, found by indexOf through equals.
        if (selected != null)
        {
        	int k = filteredItems.indexOf(selected);
        	listView.setSelection(k);
        }
        
        updateSearchVisibility();
    }

	public void setSelectionListener(SelectionListener selectionListener)
	{
		this.selectionListener = selectionListener;
	}
	
	public void setItemsAndSelection(List<Object> items, Object selection)
	{
		// A null list leaves the current items unchanged, but the selection is still replaced.
		if (items != null)
		{
			this.items.clear();
			this.filteredItems.clear();
			this.items.addAll(items);
			this.filteredItems.addAll(items);
		}
		
		this.selected = selection;
		
        // Takes effect only once the view exists; before that, onViewCreated applies it.
        updateSearchVisibility();
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
    	View group = inflater.inflate(R.layout.select_field_list, null);
    	
		return group;
	}
    
	class SearchAdapter extends ArrayAdapter<Object>
	{
		/**
		 * Rows are at least 48 dp tall, converted to pixels once per adapter.
		 */
		private int minHeight = DensityUtils.dpToPx(48.0F);
		
		public SearchAdapter(Context context)
		{
			super(context, 0);
		}

		/**
		 * The count and items come from filteredItems, not from the ArrayAdapter's own storage,
		 * which stays empty.
		 */
		@Override
		public int getCount() { return filteredItems.size(); }

		@Override
		public Object getItem(int position) { return filteredItems.get(position); }

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses the recycled row when one is given, and inflates and sizes a new row only
			// otherwise.
			TextView item = (TextView) convertView;
			if(item == null)
			{
				item = (TextView) View.inflate(this.getContext(), R.layout.simple_spinner_dropdown_item, null);
				item.setMinimumHeight(minHeight);
			}
			
			HashMap<String, Object> map = ValueParser.toMap(this.getItem(position));
			
			if(map != null)
			{
				item.setText(ValueParser.toStr(map.get("Label")));
			}
			
			return item;
        }
	}
	
	@Override
	public String getName()
	{
		return title;
	}
}
