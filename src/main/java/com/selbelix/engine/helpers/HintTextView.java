/*
 * A TextView that serves as a floating hint for an EditText. setEditText registers a
 * HintTextWatcher built with this view, and onAttachedToWindow posts a HintTextViewUpdater to run
 * after the current layout pass. updateFloating switches the label between floating (raised, at
 * 0.75 scale, fully opaque) and resting (in place, full scale, dimmed). setFloating reads the
 * measured heights of the label and its parent, so it needs a measured layout.
 */
package com.selbelix.engine.helpers;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.TextView;

public class HintTextView extends TextView {

    EditText editText;
    private boolean floating;

    public HintTextView(Context context) {
        super(context);
    }

    public HintTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HintTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    void updateFloating(Editable editable) {
        // Changes state only when the text goes from empty to non-empty or back, so typing more
        // characters does not restart the animation.
        if (floating && editable.length() == 0) {
            setFloating(false, true);
        } else if (!floating && editable.length() > 0) {
            setFloating(true, true);
        }
    }

    final void setFloating(boolean floating, boolean animate) {
        float s = (floating) ? 0.75f : 1f;
        float kTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        // When floating, the offset is label height minus a 4 dp margin minus parent height, times
        // 0.75; e.g. label 40, margin 8, parent 120 gives (40 - 8 - 120) * 0.75 = -66, which moves
        // the label up.
        float dy = (floating) ? (getMeasuredHeight() - kTop - ((ViewGroup)getParent()).getMeasuredHeight()) * s : 0f;
        // A floating label is fully opaque; a resting one is dimmed to 0.75 alpha.
        float a = (floating) ? 1f : 0.75f;
        if (animate) {
            animate().scaleX(s).scaleY(s).translationY(dy).alpha(a).setInterpolator(new DecelerateInterpolator()).setDuration(150);
        } else {
            setScaleX(s);
            setScaleY(s);
            setAlpha(a);
            setTranslationY(dy);
        }
        this.floating = floating;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
        if (editText != null) editText.addTextChangedListener(new HintTextWatcher(this));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new HintTextViewUpdater(this));
    }
}
