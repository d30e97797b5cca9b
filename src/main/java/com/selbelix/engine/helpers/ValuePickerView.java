/*
 * Shows a white list of checkable rows loaded from a plist asset's "Values" list, where each item
 * is a map with "Label", "Value" and "Default" keys. In single mode the row is tracked by
 * selectedIndex; in multi mode a map keyed by row index toggles rows. Changes are reported to the
 * listener, and refreshAdapter redraws the checkmarks. selectByValue and applySelectedDefaults can
 * be called before items arrive; they are remembered and applied in setItems.
 */
package com.selbelix.engine.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.selbelix.engine.asset.AssetLoader;
import com.selbelix.engine.asset.DataCallback;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class ValuePickerView extends ListView implements DataCallback
{
	public interface ValuePickerListener
	{
        void onSingleSelected(ValuePickerView picker, HashMap<String, Object> data);
        void onMultiSelectionChanged(ValuePickerView picker, HashMap<Integer, Object> allSelected);
	}
	
	public ValuePickerListener listener;
	
	protected ArrayList<Object> items;
	
	/**
	 * -1 means no row is selected; used only in single mode.
	 */
	protected int selectedIndex = -1;
	
	/**
	 * Created only by loadAsset when multi-select is on. Maps a row index to that row's item map.
	 */
	protected HashMap<Integer, Object> selectedValues;
	
	public boolean multiSelect;
	
    protected ArrayAdapter<Object> adapter;
	
	public  boolean smallText = false;
	
	/**
	 * Deferred requests recorded while items is null. setItems replays them and does not clear
	 * them.
	 */
	protected String pendingValue = null;
	protected boolean pendingDefaults = false;
    /**
     * When every row is already selected, the next tap clears them all before toggling. With 3
     * rows selected, tapping row 1 leaves only {1}.
     */
    public boolean resetWhenAllSelected = false;
	
	public ValuePickerView(Context context)
	{
		super(context);
		
		setBackgroundColor(Color.WHITE);
		
		setClickable(true);
		
	    OnItemClickListener itemClickListener = new ValuePickerItemClickListener(this);
		
		setOnItemClickListener(itemClickListener);
	}
	
	void setupAdapter()
	{
		// With null items, the adapter gets an empty list and shows no rows.
		adapter = new ValuePickerAdapter(getContext(), items != null ? items : new ArrayList<Object>());
		
		setAdapter(adapter);
	}
	
	void onItemSelected(int index)
	{
		if (items != null)
		{
			if (index >= 0 && index < items.size())
			{
				HashMap<String, Object> selected = ValueParser.toMap(items.get(index));
				
				if (multiSelect)
				{
                    // Multi mode expects selectedValues to exist, so loadAsset must have been
                    // called with multiSelect true.
                    if (this.resetWhenAllSelected && selectedValues.size() == items.size())
                    {
                        selectedValues.clear();
                    }

					if (selectedValues.containsKey(index))
					{
						selectedValues.remove(index);
					}
					else
					{
						selectedValues.put(index, selected);
					}
					
					if (listener != null)
					{
						listener.onMultiSelectionChanged(this, selectedValues);
					}
				}
				else
				{
					selectedIndex = index;
					
					if (listener != null)
					{
						listener.onSingleSelected(this, selected);
					}
				}
				
				refreshAdapter();
			}
		}
	}
	
	/**
	 * Selects the first row whose "Value" string equals the given value. If no row matches,
	 * nothing changes and the listener is not called. A null value clears the single selection and
	 * reports null.
	 */
	void selectByValue(String value)
	{
		if (items == null)
		{
			pendingValue = value;
		}
		else if (value != null)
		{
			for (int i=0;i<items.size();i++)
			{
				HashMap<String, Object> item = ValueParser.toMap(items.get(i));
				
				String val = ValueParser.toStr(item.get("Value"));
				if (val != null && val.equals(value))
				{
					selectedIndex = i;
					refreshAdapter();
					
					scrollToSelected(true);
					
					if (listener != null)
					{
						listener.onSingleSelected(this, item);
					}
					
					break;
				}
			}
		}
		else
		{
			selectedIndex = -1;
			refreshAdapter();
			
			if (listener != null)
			{
				listener.onSingleSelected(this, null);
			}
		}
	}
	
	/**
	 * The picker is the asset loader's callback; onSuccess or onFailure2 receives the result.
	 */
	public void loadAsset(String assetName, boolean multiSelect)
	{
		AssetLoader.getInstance().loadPlist(assetName, this, null);
		
		this.multiSelect = multiSelect;
		
		if (this.multiSelect)
		{
			selectedValues = new HashMap<Integer, Object>();
		}
	}
	
	public void setItems(ArrayList<Object> items)
	{
		this.items = items;
		
		setupAdapter();

		// A pending value takes precedence, so pending defaults are not applied in the same call.
		if (pendingValue != null)
		{
			selectByValue(pendingValue);
		}
        else if (pendingDefaults)
        {
            applySelectedDefaults();
        }
	}
	
	@Override
	public void onSuccess(HashMap<String, Object> data, Object tag)
	{
		if (data != null)
		{
			ArrayList<Object> items = ValueParser.toList(data.get("Values"));
			
			setItems(items);
		}
		else
		{
			// Missing data still calls setItems with null, giving an empty adapter.
			setItems(null);
		}
	}
	@Override
	public void onFailure2(Throwable error, Object tag)
	{
		
	}
	
	/**
	 * Acts only in multi mode once items exist, and replaces the selection with the rows whose
	 * "Default" is true. A missing or false flag leaves the row unselected.
	 */
	public void applySelectedDefaults()
	{
		if (items == null)
		{
			pendingDefaults = true;
		}
		else if (multiSelect)
        {
            selectedValues.clear();

            for (int i=0;i<items.size();i++)
            {
                HashMap<String,Object> item = ValueParser.toMap(items.get(i));

                Boolean defaultSelected = ValueParser.toBoolean(item.get("Default"));
                if (defaultSelected != null && defaultSelected == true)
                {
                    selectedValues.put(i, item);
                }
            }

            if (listener != null)
            {
                listener.onMultiSelectionChanged(this, selectedValues);
            }
		}
	}
    
	public void scrollToSelected(boolean animate)
	{
		if (selectedIndex != -1)
		{
			if (animate)
			{
				// Animated scrolling uses smoothScrollToPosition; otherwise setSelection jumps to
				// the row immediately.
				smoothScrollToPosition(selectedIndex);
			}
			else
			{
				setSelection(selectedIndex);
			}
		}
	}
	
	/**
	 * Returns the field itself, so later taps change the map the caller holds. It is null unless
	 * loadAsset enabled multi-select.
	 */
	public HashMap<Integer, Object> getMultiSelectedValues()
	{
		return selectedValues;
	}
	
	public HashMap<String, Object> getSelectedValue()
	{
		if (selectedIndex != -1)
		{
			// Guards against an index left over from an earlier, longer item list.
			if (items != null && selectedIndex >= 0 && selectedIndex < items.size())
			{
				return ValueParser.toMap(items.get(selectedIndex));
			}
		}
		
		return null;
	}
	
	void refreshAdapter()
	{
		if (adapter != null)
		{
			    adapter.notifyDataSetChanged();
		}
	}
	
	protected class ValuePickerAdapter extends ArrayAdapter<Object>
    {
		/**
		 * Applied only when smallText is set, together with 14sp text.
		 */
		int minHeight = DensityUtils.dpToPx(38);
		
        public ValuePickerAdapter(Context context, ArrayList<Object> items)
        {
            super(context, 0, items);
        }
        
        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
        	CheckedTextView ctv = (CheckedTextView)view;
        	
        	// Size settings are applied only when a row is first inflated; recycled rows keep
        	// them. smallText must therefore be set before rows are created.
        	if (ctv == null)
        	{
        		ctv = (CheckedTextView)View.inflate(getContext(), R.layout.select_dialog_multichoice_holo, null);
        		
        		if (smallText)
        		{
        			ctv.setMinimumHeight(minHeight);
        			ctv.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        		}
        	}
        	
        	Object object = getItem(position);
        	
        	HashMap<String, Object> item = ValueParser.toMap(object);
        	
        	String label = ValueParser.toStr(item.get("Label"));
        	
        	ctv.setText(label);
        	
        	// Check state is recomputed on every bind, because recycled rows keep their previous
        	// check.
        	if (multiSelect)
        	{
        		if (selectedValues.containsKey(position))
        		{
        			ctv.setChecked(true);
        		}
        		else
        		{
        			ctv.setChecked(false);
        		}
        	}
        	else
        	{
        		if (position == selectedIndex)
        		{
        			ctv.setChecked(true);
        		}
        		else
        		{
        			ctv.setChecked(false);
        		}
        	}

        	return ctv;
        }
        
    }
}
