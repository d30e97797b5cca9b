/*
 * The text size is fitted at layout time. Changes to text, view size, min size or requested size
 * only set needsResize. The next onLayout then binary-searches for the largest size whose
 * StaticLayout fits the content area. It sets that size with the resizing flag raised, so the
 * fitted size is not taken as the new maximum.
 */
package com.selbelix.engine.helpers;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that lowers its text size, down to setMinTextSize, until the text fits its width,
 * height and line limit. The size given to setTextSize is the largest one used.
 */
public class AutoResizeTextView extends TextView {

    /**
     * Largest size to try, in pixels, taken from getTextSize whenever setTextSize is called from
     * outside.
     */
    private float maxTextSize;
    private float minTextSize;
    /**
     * Raised only while resizeText sets the fitted size, so setTextSize knows not to overwrite
     * maxTextSize.
     */
    private boolean resizing;
    private boolean needsResize;

    public AutoResizeTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxTextSize = getTextSize();
    }

    /**
     * Size in pixels.
     */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        needsResize = true;
        requestLayout();
    }

    @Override
    public void setTextSize(int unit, float size) {
        // Without the resizing check, each fitted size would become the new maximum and the text
        // could only shrink.
        super.setTextSize(unit, size);
        if (!resizing) {
            maxTextSize = getTextSize();
            needsResize = true;
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        needsResize = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        needsResize = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Cleared before resizeText, so that call does not leave the flag set for the next pass.
        if (needsResize) {
            needsResize = false;
            resizeText();
        }
    }

    private void resizeText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        CharSequence text = getText();
        // Nothing is measured before the view has a content area or while the text is empty.
        if (width <= 0 || height <= 0 || text == null || text.length() == 0) return;

        TextPaint paint = new TextPaint(getPaint());
        // Math.min keeps the search range valid when the minimum exceeds the maximum. With no
        // minimum set, minTextSize is 0.
        float low = Math.min(minTextSize, maxTextSize);
        float size = maxTextSize;
        if (!fits(text, paint, size, width, height)) {
            // Binary search for the largest fitting size, to half a pixel; below that the minimum
            // is used even if the text still overflows.
            float high = maxTextSize;
            size = low;
            while (high - low > 0.5f) {
                // For example, with max 40 and min 10: mid 25 fits, so low is 25; mid 32.5 does
                // not, so high is 32.5. This goes on until the gap is at most 0.5.
                float mid = (low + high) / 2;
                if (fits(text, paint, mid, width, height)) {
                    size = mid;
                    low = mid;
                } else {
                    high = mid;
                }
            }
        }

        // Only a changed size is applied, so a text that already fits at its current size causes
        // no extra setTextSize call.
        if (size != getTextSize()) {
            resizing = true;
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            resizing = false;
        }
    }

    private boolean fits(CharSequence text, TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        // Laid out at the view's own line spacing and font padding, so the measured height matches
        // what will be drawn.
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        int maxLines = getMaxLines();
        // A positive maxLines limit counts as well as the height.
        if (maxLines > 0 && layout.getLineCount() > maxLines) return false;
        return layout.getHeight() <= height;
    }
}
