/*
 * Wraps an EditText and a hint label from an inflated layout. When the field has text, the hint is
 * raised above the field and shrunk; when it is empty, the hint goes back to full size inside the
 * field. initViews inflates the layout, finds both children and attaches a
 * HintEditTextFocusListener built with this view. minimizeHint and restoreHint share the minimized
 * flag, so each acts only on a real change of state. onMeasure settles the starting state once the
 * field has a measured height, because the hint offset depends on it. Validation is handed to an
 * optional FieldValidator.
 */
package com.selbelix.engine.helpers;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

public class HintEditText extends RelativeLayout {

    /**
     * Pluggable check used by isValid; a subclass returns false to mark the field's content as
     * invalid.
     */
    public static abstract class FieldValidator {
        public abstract boolean validate();
    }

    TextView hintLabel;
    EditText editText;
    FieldValidator fieldValidator;

    /**
     * Scale of the hint when minimized; it also sets how far the hint rises (this fraction of the
     * field height) and how much extra height onMeasure adds above the field.
     */
    private float minimizedScale = 0.75f;
    private int normalHintColor;
    private int minimizedHintColor;
    /**
     * True while the hint is raised and shrunk; it stops minimizeHint and restoreHint from
     * repeating the same transition.
     */
    private boolean minimized;
    int editTextFocusColor;
    /**
     * Set on the first onMeasure so the initial hint position is applied once, after the EditText
     * has a measured height.
     */
    private boolean initialized;

    public HintEditText(Context context) {
        super(context);
        initViews();
    }

    public HintEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HintEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Moves the hint label's text colour from colorA to colorB over 300 ms by blending the two on
     * every frame; equal colours skip the animator entirely.
     */
    private void animateHintColor(int colorA, int colorB) {
        if (colorA != colorB) {
            final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setInterpolator(new DecelerateInterpolator(1.5f));
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float v = (Float)animation.getAnimatedValue();
                    int color = blendColors(colorA, colorB, v);
                    hintLabel.setTextColor(color);
                }
            });
            animator.start();
        }
    }

    final void minimizeHint(boolean animate) {
        if (!minimized) {
            minimized = true;
            // The hint rises by the minimized scale times the field height, e.g. a 100 px field
            // lifts it 75 px, which matches the extra space onMeasure reserves.
            int dy = (int)(editText.getMeasuredHeight() * minimizedScale);
            if (animate) {
                hintLabel.animate().translationY(-dy).scaleX(minimizedScale).scaleY(minimizedScale).setDuration(300).setInterpolator(new DecelerateInterpolator(1.5f));
                animateHintColor(normalHintColor, minimizedHintColor);
            } else {
                hintLabel.setTranslationY(-dy);
                hintLabel.setScaleX(minimizedScale);
                hintLabel.setScaleY(minimizedScale);
                hintLabel.setTextColor(minimizedHintColor);
            }
        }
    }

    /**
     * Linear blend of each ARGB channel: v = 0 gives colorA, v = 1 gives colorB, and v = 0.5
     * between red 200 and red 100 gives 150; the int casts drop any fraction.
     */
    static int blendColors(int colorA, int colorB, float v) {
        float a = (1 - v);
        float red = Color.red(colorA) * a + Color.red(colorB) * v;
        float green = Color.green(colorA) * a + Color.green(colorB) * v;
        float blue = Color.blue(colorA) * a + Color.blue(colorB) * v;
        float alpha = Color.alpha(colorA) * a + Color.alpha(colorB) * v;
        return Color.argb((int)alpha, (int)red, (int)green, (int)blue);
    }

    private void initViews() {
        // Inflated with a null parent and then added, so the layout's root becomes a child of this
        // view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.hint_edit_text, null);
        addView(view);
        editText = (EditText)findViewById(R.id.editText);
        hintLabel = (TextView)findViewById(R.id.hintLabel);
        // Both hint colours start as the field's text colour until the setters change them.
        normalHintColor = editText.getCurrentTextColor();
        minimizedHintColor = normalHintColor;
        editText.setOnFocusChangeListener(new HintEditTextFocusListener(this));
    }

    /**
     * With no validator set, the field counts as valid.
     */
    public boolean isValid() {
        if (fieldValidator != null) return fieldValidator.validate();
        return true;
    }

    public EditText getEditText() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Before measurement the field height is zero, so a minimizeHint here uses a zero offset;
        // onMeasure applies the state again once the height is known.
        if (TextUtils.isEmpty(getText())) {
            restoreHint(false);
        } else {
            minimizeHint(false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(editText, widthMeasureSpec, heightMeasureSpec);
        // Reserve room above the field for the minimized hint
        int height = (int)(editText.getMeasuredHeight() * (1 + minimizedScale));
        // The height is forced to be exact whatever the parent asked for, e.g. a 100 px field
        // gives a 175 px view.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!initialized) {
            initialized = true;
            if (TextUtils.isEmpty(getText())) {
                restoreHint(false);
            } else {
                // Clears the flag so minimizeHint runs again with the real height; an earlier call
                // from onFinishInflate may have set minimized with a zero offset.
                minimized = false;
                minimizeHint(false);
            }
        }
    }

    /**
     * Reverse of minimizeHint: moves the hint back to offset 0 at full scale and shifts it to the
     * normal colour; it does nothing unless the hint is minimized.
     */
    final void restoreHint(boolean animate) {
        if (minimized) {
            minimized = false;
            if (animate) {
                hintLabel.animate().translationY(0).scaleX(1).scaleY(1).setDuration(300).setInterpolator(new DecelerateInterpolator(1.5f));
                animateHintColor(minimizedHintColor, normalHintColor);
            } else {
                hintLabel.setTranslationY(0);
                hintLabel.setScaleX(1);
                hintLabel.setScaleY(1);
                hintLabel.setTextColor(normalHintColor);
            }
        }
    }

    public void setEditTextFocusColor(int editTextFocusColor) {
        this.editTextFocusColor = editTextFocusColor;
    }

    public void setFieldValidator(FieldValidator fieldValidator) {
        this.fieldValidator = fieldValidator;
    }

    public void setHint(String hint) {
        hintLabel.setText(hint);
    }

    /**
     * Repaints at once only while the hint is minimized; otherwise the colour is used by the next
     * minimize.
     */
    public void setMinimizedHintColor(int minimizedHintColor) {
        this.minimizedHintColor = minimizedHintColor;
        if (minimized) {
            hintLabel.setTextColor(this.minimizedHintColor);
        }
    }

    /**
     * Repaints at once only while the hint is at rest; otherwise the colour is used by the next
     * restore.
     */
    public void setNormalHintColor(int normalHintColor) {
        this.normalHintColor = normalHintColor;
        if (!minimized) {
            hintLabel.setTextColor(this.normalHintColor);
        }
    }

    public void setText(String text) {
        editText.setText(text);
    }
}
