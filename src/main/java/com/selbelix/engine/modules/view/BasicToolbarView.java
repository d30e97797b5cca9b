/*
 * Builds a vertical layout with a horizontally scrolling row of text buttons on top and one hidden
 * content view per entry of the module's Buttons list beneath it. Button i gets view id 10000+i
 * and its content view 20000+i; onClick and getContentView use those ids to recover the index and
 * the view. Tapping a button toggles its content: switchTo() collapses the open view first and
 * passes the target index to ToolbarAnimationListener, while expandIndex() colours the button and
 * plays the expand animation. selectedIndex holds the open index, or -1 when none is open.
 */
package com.selbelix.engine.modules.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbelix.engine.helpers.AnimationHelper;
import com.selbelix.engine.helpers.DensityUtils;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.LinearViewModule;
import com.wix.touch.standalone.app.R;

import java.util.ArrayList;
import java.util.HashMap;

/*******************************************************************************************************************
 * A view made up of a horizontal navigation toolbar. Each item in the bar represents a different view. When an item in the
 * bar is selected, its view is shown beneath the bar.
 */
public class BasicToolbarView extends LinearViewModule implements View.OnClickListener
{
	protected LinearLayout buttonRow;
	protected HorizontalScrollView scrollView;
	protected int paddingVertical, paddingHorizontal;

    protected int selectedIndex;

    public BasicToolbarView(Context context) {
        super(context);
    }

    public BasicToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasicToolbarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The 20000 offset must match the id given in setUp(); the result is null when no child has
     * that id.
     */
    View getContentView(int index)
    {
        return findViewById(20000 + index);
    }

    /**
     * The default content is a 50dp-high white TextView showing the entry's Title, so this version
     * always returns a view.
     */
    View createContentView(HashMap<String,Object> tabData)
    {
        View v = null;
        TextView tv = new TextView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(50));
        tv.setLayoutParams(params);
        tv.setBackgroundColor(Color.WHITE);
        tv.setText(ValueParser.toStr(tabData.get("Title")));
        tv.setGravity(Gravity.CENTER_VERTICAL);
        v = tv;
        return v;
    }
    
    void handleSelection(HashMap<String, Object> info, int buttonIndex)
    {
        // Tapping the open button asks for index -1. For example, with selectedIndex 2, tapping
        // button 2 collapses view 2 and hands -1 on, which expandIndex() ignores.
        if (selectedIndex == buttonIndex)
        {
            switchTo(-1);
        }
        else
        {
            switchTo(buttonIndex);
        }
    }

    void switchTo(int index)
    {
        // With nothing open, the target expands at once. If the recorded view is missing or
        // already GONE, this call changes nothing.
        if (selectedIndex != -1) {
            View contentView = getContentView(selectedIndex);
            // Collapse the open view first; the listener expands the new one afterwards
            if ((contentView != null) && (contentView.getVisibility() != View.GONE)) {
                final AnimationHelper.ExpandCollapseAnimation collapseAnimation = new AnimationHelper.ExpandCollapseAnimation(contentView, 200, 1);
                collapseAnimation.setAnimationListener(new ToolbarAnimationListener(this, index));
                contentView.startAnimation(collapseAnimation);
            }
        } else {
            expandIndex(index);
        }
    }

    @SuppressLint("NewApi")
	@Override
    public void setUp()
    {
    	Context context = getContext();
    	this.setOrientation(LinearLayout.VERTICAL);
    	scrollView = new HorizontalScrollView(context);
        // The Toolbar drawable from module data, falling back to opaque light grey.
        scrollView.setBackgroundDrawable(getModuleData().getDrawable("Toolbar", 0xFFDDDDDD));
    	this.addView(scrollView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        // The divider resource is cast to GradientDrawable and tinted a nearly transparent white;
        // it is shown only between buttons.
        GradientDrawable divider = (GradientDrawable)getResources().getDrawable(R.drawable.divider_vertical_thin);
        divider.setColor(0x10FFFFFF);
        buttonRow.setDividerDrawable(divider);
        buttonRow.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

    	scrollView.addView(buttonRow, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	// 10dp of padding on every side of each button.
    	paddingHorizontal = DensityUtils.dpToPx(10);
        paddingVertical = DensityUtils.dpToPx(10);

        ArrayList<Object> buttons = ValueParser.toList(getModuleData().data.get("Buttons"));
        // Reset before building so that no content view starts open.
        selectedIndex = -1;

		if (buttons != null)
		{
			for (int i=0; i<buttons.size(); i++)
			{
				HashMap<String, Object> info = ValueParser.toMap(buttons.get(i));
				if (info != null)
				{
					String title = ValueParser.toStr(info.get("Title"));
					TextView btn = new TextView(context);
					btn.setText(title);
					// The id uses the list position even when earlier entries are skipped for not
					// being maps, so ids can have gaps. onClick relies on this position.
					btn.setId(10000 + i);
					btn.setTextColor(Color.WHITE);
					btn.setGravity(Gravity.CENTER);
					btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
					btn.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
					buttonRow.addView(btn, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					btn.setOnClickListener(this);
					View contentView = createContentView(info);
					if (contentView != null)
					{
						// Content views sit below the scroll view in this vertical layout and stay
						// GONE until expanded.
						contentView.setId(20000 + i);
						contentView.setVisibility(View.GONE);
						this.addView(contentView);
					}
				}
			}
			scrollView.setHorizontalScrollBarEnabled(false);
		}
    }

    void expandIndex(int index)
    {
        // -1 means there is nothing to open.
        if (index != -1)
        {
            View contentView = getContentView(index);
            if (contentView != null)
            {
                // selectedIndex changes only when a content view exists for the index.
                selectedIndex = index;
                View selectedButton = scrollView.findViewById(10000 + index);
                if (selectedButton != null) {
                    // Colours the chosen button with SelectedButton, defaulting to grey.
                    selectedButton.setBackgroundColor(getModuleData().getColor2("SelectedButton", Color.GRAY));
                }
                contentView.startAnimation(new AnimationHelper.ExpandCollapseAnimation(contentView, 200, 0));
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        // The list is read again on each click only to bound-check the index and to confirm the
        // entry is still a map.
        ArrayList<Object> buttons = ValueParser.toList(getModuleData().data.get("Buttons"));
        if (buttons != null)
        {
            // Recovers the index from the id set in setUp(). Ids outside the Buttons list are
            // ignored.
            int index = view.getId() - 10000;
            if ((index >= 0) && (index < buttons.size()))
            {
                HashMap<String, Object> info = ValueParser.toMap(buttons.get(index));
                if (info != null)
                {
                    handleSelection(info, index);
                }
            }
        }
    }
}
