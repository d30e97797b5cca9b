/*
 * Builds a vertical, single-choice list of payment methods as direct child rows, filled by an
 * array adapter instead of a list widget. A "PaymentMethodArray" message copies the list and
 * builds the adapter. It then either shows the empty footer or selects the first method. Each
 * selection sends an OrderUpdate carrying the chosen method's values to the owner module and
 * rebuilds the rows so the radio buttons match. Each row's view id encodes its position, which
 * onClick turns back into an index. The view stays hidden until the first refresh.
 */
package com.selbelix.engine.modules.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selbelix.engine.asset.AssetImageView;
import com.selbelix.engine.asset.AssetLoader;
import com.selbelix.engine.cart.model.Note;
import com.selbelix.engine.cart.model.OrderUpdate;
import com.selbelix.engine.helpers.DensityUtils;
import com.selbelix.engine.modules.LinearViewModule;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;
import com.wix.touch.standalone.app.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PaymentMethodListView extends LinearViewModule implements View.OnClickListener {

	protected ArrayList<Note> paymentMethods;
	protected ArrayAdapter<Note> adapter;
	/**
	 * -1 means nothing selected; a row is shown checked only when its position equals this value.
	 */
	protected int selectedIndex;
	protected LayoutInflater inflater;
	protected View headerView;
	protected View footerView;
	
	public PaymentMethodListView(Context context) {
		super(context);
	}

	public PaymentMethodListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PaymentMethodListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * A header exists only when a Label is configured; otherwise null is returned and refresh adds
	 * no header.
	 */
	View createHeader(Context context, LayoutInflater inflater) {
		String label = (String)getModuleData().data.get("Label");
		
		View view;
		
		if(label == null) {
			view = null;
		} else {
			view = inflater.inflate(R.layout.list_header, null);

			TextView labelView = (TextView)view.findViewById(R.id.textviewLabel);
			labelView.setTextColor(getModuleData().getColor2("Label", 0xff333333));
			labelView.setText(label);
			
			View divider = (View)view.findViewById(R.id.divider);

			divider.setBackgroundColor(getModuleData().getColor2("Border", 0xffd0d0d0));
		}
		
		return view;
	}
	
	/**
	 * The order is: record the index, notify the owner, then redraw so the radio checks follow the
	 * selection.
	 */
	void selectIndex(int index) {
		selectedIndex = index;
		sendUpdate(paymentMethods.get(index));
		refresh();
	}
	
	/**
	 * Sends nothing without a live owner or a method; otherwise the update has Type "Update" and a
	 * Value map holding PaymentMethod.
	 */
	void sendUpdate(Note paymentMethod) {
		if(getModuleData().owner != null && getModuleData().owner.get() != null && paymentMethod != null) {
			
			HashMap<String, Object> payment = new HashMap<String, Object>();
			payment.put("PaymentMethod", paymentMethod.values);
			
			OrderUpdate update = new OrderUpdate();
			update.values.put("Type", "Update");
			update.values.put("Value", payment);
			
			ModuleManager.getInstance().notifyListener("OrderUpdate", update, this, getModuleData().owner.get());				
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void sendMessage(String msg, Object data, Module origin) {
		if (msg.equals("PaymentMethodArray")) {
			// A shallow list copy, so later changes to the sender's list don't alter the adapter's
			// rows; the Note objects stay shared.
			paymentMethods = (ArrayList<Note>)((ArrayList<Note>)data).clone();
			
			adapter = new PaymentMethodAdapter(getContext(),
					0, paymentMethods, inflater);
			
			// An empty list only refreshes, which shows the footer; otherwise the first method is
			// chosen and reported at once.
			if(paymentMethods.size() == 0) {
				refresh();
			} else {
				selectIndex(0);
			}
		}
	}
	
    void refresh() {
		if (adapter != null) {
			
			// The header goes in only when the view is still empty, which keeps it first.
			if(getChildCount() == 0 && headerView != null)
				addView(headerView);
			
			int j = 0;
			int aCount = adapter.getCount();
			
			// reuse existing rows; after a removal the same index holds the next child
			int i = 0;
			// With children [header, row0, row1, row2] and two methods, the header is skipped,
			// row0 and row1 are rebound, and row2 is removed.
			while (i < getChildCount()) {
				View v = getChildAt(i);
				if (v == headerView) {
					i++;
					continue;
				}
				if (v == footerView) {
					removeView(v);
					continue;
				}
				if (j >= aCount) {
					removeView(v);
					continue;
				}
				View newView = adapter.getView(j, v, this);
				++j;
				// The adapter returns the same row when it reuses it, so that row stays where it
				// is.
				if (newView != v) {
					removeView(v);
					if(newView == null)
						continue;
					addView(newView, i);
				}
				i++;
			}
			
			// Methods beyond the existing rows get fresh rows appended at the end.
			for (; j < aCount; j++) {
				View newView = adapter.getView(j, null, this);
				if(newView != null)
					addView(newView);
			}
			
			// The footer appears only for an empty list; the loop above removes it on every
			// refresh, so it never lingers.
			if(aCount == 0 && footerView != null)
				addView(footerView);
			
			// The view stays hidden from setUp() until the first refresh.
			setVisibility(View.VISIBLE);
		}
	}	
	
    @SuppressLint("NewApi")
	@Override
	public void setUp() {
    	
    	Context context = getContext();

		inflater = LayoutInflater.from(context);
		getModuleData().loaded = true;
		
		setOrientation(LinearLayout.VERTICAL);
		
		// No selection until a method list arrives.
		selectedIndex = -1;
		
		// The footer reads "no payment methods found" and hides its activity indicator.
		View footer = inflater.inflate(R.layout.list_footer, null);
		
		TextView textLabel = (TextView)footer.findViewById(R.id.textviewLabel);
		textLabel.setTextColor(getModuleData().getColor2("Text", 0xff999999));
		textLabel.setText(R.string.no_payment_methods_found);
		textLabel.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
		
		((ProgressBar)footer.findViewById(R.id.activityIndicator)).setVisibility(View.GONE);
		footerView = footer;
		
		headerView = createHeader(context, inflater);
		
		setBackgroundDrawable(getModuleData().getDrawable("Background", 0xffffffff));
		
    	Drawable divider = getResources().getDrawable(R.drawable.divider_thin);
    	((GradientDrawable)divider).setColor(getModuleData().getColor2("Border", 0xffd0d0d0));
    	
    	setDividerDrawable(divider);
 		// Draws dividers between rows and after the last row.
 		setShowDividers(SHOW_DIVIDER_MIDDLE | SHOW_DIVIDER_END);
     	int hpad = DensityUtils.dpToPx(16.0f);
     	int bpad = DensityUtils.dpToPx(5.0f);
    	setPadding(hpad, 0, hpad, bpad);
		setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		// An id of 10002 selects index 2; ids outside the adapter's range are ignored.
		int index = view.getId() - 10000;
		if(index < 0 || index >= adapter.getCount())
			return;
		selectIndex(index);
	}

	protected class PaymentMethodAdapter extends ArrayAdapter<Note> {

		private LayoutInflater inflater;

		public PaymentMethodAdapter(Context context, int textViewResourceId,
				ArrayList<Note> items, LayoutInflater inflater) {
			super(context, textViewResourceId, items);
			this.inflater = inflater;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			// Colors and the click listener are set once, on new rows; reused rows keep them.
			boolean isNew = (v == null);
			
			if (isNew) {
				v = inflater.inflate(R.layout.paymentmethodlistview_list_item,
						parent, false);
			}
		
			TextView textviewTitle = (TextView) v.findViewById(R.id.textviewTitle);
			TextView textviewSubtitle = (TextView) v
					.findViewById(R.id.textviewSubtitle);
			
			RadioButton radioButton = (RadioButton)v.findViewById(R.id.radioButton);
			
			AssetImageView imageviewThumbnail = (AssetImageView) v.findViewById(R.id.imageviewThumbnail);

			// Rows alternate backgrounds: even positions use RowBackground1, odd ones
			// RowBackground2.
			Drawable background = (position % 2 == 0) ? getModuleData().getDrawable("RowBackground1", 0xfff0f0f0)
					: getModuleData().getDrawable("RowBackground2", 0xffe5e5e5);
			
			if(isNew) {
				textviewTitle.setTextColor(getModuleData().getColor2("Title", 0xff000000));
				textviewSubtitle.setTextColor(getModuleData().getColor2("Text", 0xff999999));
				
				// The radio button doesn't take taps itself, so a tap on it reaches the row's
				// click listener.
				radioButton.setClickable(false);
				radioButton.setOnCheckedChangeListener(null);
				
				v.setOnClickListener(PaymentMethodListView.this);
			}
			
			v.setBackgroundDrawable(background);

			Note item = getItem(position);

			textviewTitle.setText((String) item.values.get("Title"));
			textviewSubtitle.setText((String) item.values.get("Description"));

            String thumbnailUrl = (String)item.values.get("ThumbnailUrl");

            imageviewThumbnail.setImageFromUrl(thumbnailUrl, AssetLoader.CachePolicy.Cache);

            // Every bind resets the check, so reused rows never keep a stale selection.
            if(position == selectedIndex)
            	radioButton.setChecked(true);
            else
            	radioButton.setChecked(false);
            
			// the id encodes the row position for onClick
			v.setId(position + 10000);
			
			return v;
		}
	}
}
