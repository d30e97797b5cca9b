package com.selbelix.engine.helpers;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Multi-line TextView that shows as many lines as its height (and maxLines) allow and ends the
 * last one with an ellipsis when the text is cut. The spans of the full text are kept.
 */
public class EllipsizingTextView extends TextView {

    private static final String ELLIPSIS = "\u2026";

    private CharSequence fullText;
    private boolean stale;
    private boolean settingEllipsized;

    public EllipsizingTextView(Context context) {
        super(context);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Text set from outside replaces the full text; the cut version is set only by
        // applyEllipsis.
        if (!settingEllipsized) {
            fullText = text;
            stale = true;
        }
        super.setText(text, type);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        stale = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (stale) {
            stale = false;
            applyEllipsis();
        }
    }

    private void applyEllipsis() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (fullText == null || width <= 0 || height <= 0) return;

        Layout layout = createLayout(fullText, width);
        int maxLines = 0;
        while (maxLines < layout.getLineCount() && layout.getLineBottom(maxLines) <= height) maxLines++;
        maxLines = Math.max(1, Math.min(maxLines, getMaxLines() > 0 ? getMaxLines() : Integer.MAX_VALUE));

        CharSequence result = fullText;
        if (layout.getLineCount() > maxLines) {
            // Characters are dropped from the end of the last kept line until the text plus the
            // ellipsis fits in maxLines lines.
            result = ELLIPSIS;
            for (int end = layout.getLineEnd(maxLines - 1); end > 0; end--) {
                int cut = end;
                while (cut > 0 && Character.isWhitespace(fullText.charAt(cut - 1))) cut--;
                CharSequence candidate = TextUtils.concat(fullText.subSequence(0, cut), ELLIPSIS);
                if (createLayout(candidate, width).getLineCount() <= maxLines) {
                    result = candidate;
                    break;
                }
            }
        }

        if (!TextUtils.equals(result, getText())) {
            settingEllipsized = true;
            setText(result);
            settingEllipsized = false;
        }
    }

    private Layout createLayout(CharSequence text, int width) {
        return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
    }
}
