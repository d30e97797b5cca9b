package com.selbelix.engine.helpers;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.selbelix.engine.asset.AssetLoader;
import com.selbelix.engine.asset.DataCallback;
import com.selbelix.engine.controllers.NavigationController;
import com.selbelix.engine.controllers.SelectFieldController;
import com.selbelix.engine.general.AppDelegate;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectField extends Spinner implements DataCallback {


	List<Object> options;

	public SelectField(Context context) {
		super(context, Spinner.MODE_DIALOG);
		this.bindSelectionListener();
	}

	public SelectField(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.bindSelectionListener();
	}

	// text style
	protected int textColor = 0;
	protected float textSize = 0;
	protected int textSizeUnit;
	private Typeface typeface = null;

	/**
	 * Remembers the value and, once the adapter is set, selects the dropdown
	 * item with the matching value if one is found. An empty value clears the
	 * selection.
	 *
	 * @param value
	 *            new value to set
	 */
	protected String pendingValue;

	public void selectValue(String value) {
		SelectFieldAdapter adapter = (SelectFieldAdapter) this.getAdapter();
		// The value is stored even without an adapter, so setItems can apply it once options
		// arrive.
		this.pendingValue = value;
		if (adapter == null) {
			return;
		}
		String currentValue = this.getValue();
		if (value != null && value.length() != 0) {
			if (!value.equals(currentValue)) {
				// The index is an adapter position, already offset for the placeholder row.
				int index = adapter.indexOfValue(value);
				if (index != -1) {
					this.setSelection(index, true);
					if (this.selectListener != null) {
						this.selectListener.onSelectionChanged(this);
					}
				}
			}
		} else if (currentValue != null && currentValue.length() != 0) {
			// Clearing selects the placeholder row when one exists, or no row (-1) otherwise.
			this.setSelection(placeholderLabel != null ? 0 : -1);
			if (this.selectListener != null) {
				this.selectListener.onSelectionChanged(this);
			}
		}
	}

	/**
	 * Load options from the asset system.
	 *
	 * @param prompt
	 *            prompt
	 * @param dataUri
	 *            URI of the options data asset
	 * @param value
	 *            currently selected value
	 */
	public void setAssetOptions(String prompt, String dataUri, String value) {

		if (prompt != null) {
			this.setPrompt(prompt);
		}

		// If the options are not loaded by the time selectValue runs below, the value is only
		// remembered and later applied by setItems.
		AssetLoader.getInstance().loadPlist(dataUri, this, null);

		if (value != null) {
			this.selectValue(value);
		}

	}

	/**
	 * Sets the options from the given list.
	 *
	 * @param prompt
	 *            prompt
	 * @param options
	 *            options
	 * @param value
	 *            currently selected value
	 */
	public void setOptions(String prompt, ArrayList<Object> options, String value) {

		if (prompt != null) {
			this.setPrompt(prompt);
		}

		this.options = options;
		this.setAdapter(new SelectFieldAdapter(this.getContext(), options));

		if (value != null) {
			this.selectValue(value);
		}
	}

	/**
	 * Set the select field's data options and reapply the pending value.
	 */

	public void setItems(ArrayList<Object> items) {
		this.setAdapter(new SelectFieldAdapter(this.getContext(), items));
		this.options = items;
		if (pendingValue != null) {
			this.selectValue(pendingValue);
		}
	}

	/**
	 * Receives the loaded options data.
	 * @param map loaded data, or null
	 * @param extraObject extra object passed to the loader
	 */
	@Override
	public void onSuccess(HashMap<String, Object> map, Object extraObject) {
		if (map != null) {
			setItems(ValueParser.toList(map.get("Values")));
		}
		else {
			// A null map yields an adapter holding only the placeholder row, if one is set.
			setItems((ArrayList<Object>)null);
		}
	}

	/**
	 * Validate the selection and show an error if nothing is selected
	 *
	 * @return true if valid
	 */
	public boolean isValid() {

		// Position 0 counts as nothing selected only when it is the placeholder row; otherwise
		// only no row (-1) does.
		if (getChildAt(0) != null && getSelectedItemPosition() < (placeholderLabel != null ? 1 : 0)) {
			TextView errorText = (TextView) getChildAt(0);
			errorText.setError("No country selected");
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onFailure2(Throwable throwable, Object extraObject) {}

	protected class SelectFieldAdapter extends BaseAdapter implements SpinnerAdapter {

		ArrayList<Object> items;
		Context context;
		int minHeight;

		public SelectFieldAdapter(Context context, ArrayList<Object> items) {
			this.items = items;
			this.context = context;
			this.minHeight = DensityUtils.dpToPx(48);
		}

		@Override
		public int getCount() {
			// The placeholder, when set, occupies position 0 and shifts every item by one.
			int count = (placeholderLabel != null ? 1 : 0);

			if (items != null) {
				count += items.size();
			}

			return count;
		}

		@Override
		public Object getItem(int position) {
			int pos = position;
			if (placeholderLabel != null) {
				if (pos == 0) {
					// The placeholder is rebuilt on each call with an empty "Value", so it never
					// matches a non-empty value.
					HashMap<String, Object> ph = new HashMap<String, Object>();
					ph.put("Label", placeholderLabel);
					ph.put("Value", "");
					return ph;
				}
				pos -= 1;
			}

			if (items == null) {
				return null;
			}
			Object item = items.get(pos);
			return item;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public int indexOfValue(String value) {
			// Without items this returns -1 even if a placeholder exists.
			if (value == null || items == null) {
				return -1;
			}
			for (int i = 0; i < getCount(); ++i) {
				HashMap<String, Object> item = ValueParser.toMap(getItem(i));
				if (item != null && value.equals(ValueParser.toStr(item.get("Value")))) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TextView text = (TextView) convertView;

			if (text == null) {
				text = (TextView) View.inflate(this.context, R.layout.simple_spinner_item, null);
				// Colour and size are applied only when a view is first inflated. Recycled views
				// keep their earlier style, while the typeface is applied every time.
				if (textColor != 0) {
					text.setTextColor(textColor);
				}
				if (textSize != 0) {
					text.setTextSize(textSizeUnit, textSize);
				}
			}
			if (typeface != null) {
				text.setTypeface(typeface);
			}
			HashMap<String, Object> item = ValueParser.toMap(getItem(position));
			if (item != null) {
				text.setText(ValueParser.toStr(item.get("Label")));
			}
			return text;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			TextView dropDownText = (TextView) convertView;
			if (dropDownText == null) {
				dropDownText = (TextView) View.inflate(this.context, R.layout.simple_spinner_dropdown_item, null);
				dropDownText.setMinimumHeight(this.minHeight);
			}
			if (typeface != null) {
				dropDownText.setTypeface(typeface);
			}
			HashMap<String, Object> item = ValueParser.toMap(getItem(position));
			if (item != null) {
				dropDownText.setText(ValueParser.toStr(item.get("Label")));
			}
			return dropDownText;
		}

	}

	public interface OnSelectionChangedListener {
		void onSelectionChanged(SelectField field);
	}

	public OnSelectionChangedListener selectListener;

	private void bindSelectionListener() {
		this.setOnItemSelectedListener(new SelectFieldItemListener(this));
	}

	/**
	 * When tapped or clicked, opens the selection screen
	 */
	@Override
	public boolean performClick() {
		// Without a prompt the selection screen gets an empty title.
		SelectFieldController select = new SelectFieldController(getPrompt() != null ? getPrompt().toString() : "");
		select.setItemsAndSelection(options, getSelectedItem());
		select.setSelectionListener(new SelectFieldSelectionCallback(this));
		((NavigationController) AppDelegate.getInstance().getRootActivity().getRootController()).push(select, null, true);
		return true;
	}

	/**
	 * Dialog click callback, not used
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

	/**
	 * When the view is detached, validate the selection
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.isValid();
	}

	/**
	 * Get the value of the selected item
	 * @return String value of the selected item
	 */
	public String getValue() {
		HashMap<String, Object> map = ValueParser.toMap(this.getSelectedItem());
		// Null when nothing is selected or the selected item is not a map.
		return (map == null ? null : ValueParser.toStr(map.get("Value")));
	}

	String placeholderLabel = null;

	public void setPlaceholderLabel(String label) {
		this.placeholderLabel = label;
	}

	/**
	 * Set the text color
	 * @param color text color
	 */
	public void setTextColor(int color) {
		this.textColor = color;
	}

	/**
	 * Set the text size
	 * @param unit unit to set in
	 * @param size size
	 */
	public void setTextSize(int unit, float size){
		this.textSize = size;
		this.textSizeUnit = unit;
	}

	/**
	 * Set the typeface
	 * @param tf typeface to use
	 */
	public void setTypeface(Typeface tf) {
		this.typeface = tf;
	}

}
