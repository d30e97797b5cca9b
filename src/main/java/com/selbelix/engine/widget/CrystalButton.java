/*
 * Each constructor ends in init, which sets centred single-line text, gives buttons made in code
 * their spacing, and paints the default grey tint through setTintColor before marking the button
 * initialized. The textColorSet flag joins the two paths: once it is true, from an XML textColor
 * attribute or a later setTextColor call, setTintColor stops choosing the text color, so a new
 * tint never overrides a chosen color. Each setTintColor call replaces the whole background with a
 * fresh state list.
 */
package com.selbelix.engine.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

/**
 * Button drawn as a rounded block of one tint color: shaded while pressed, faded while disabled.
 * Its text is centred on one line; until a text color is set, the text is white or dark, whichever
 * reads better on the tint.
 */
public class CrystalButton extends Button {

    /**
     * Mid grey with luminance 0.4, so it counts as dark: pressed blends to 0xff8c8c8c, disabled
     * becomes 0x7f666666 and the text is white.
     */
    private static final int DEFAULT_TINT = 0xff666666;

    private boolean initialized;
    private boolean textColorSet;

    public CrystalButton(Context context) {
        super(context);
        init(null);
    }

    public CrystalButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CrystalButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // An XML textColor counts as chosen from the start, because the setTextColor overrides
        // ignore calls made before init finishes.
        textColorSet = attrs != null && attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textColor") != null;
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        // Buttons made in code get the padding and height that a layout would otherwise give.
        if (attrs == null) {
            float density = getResources().getDisplayMetrics().density;
            setPadding(Math.round(12 * density), Math.round(8 * density), Math.round(12 * density), Math.round(8 * density));
            setMinHeight(Math.round(40 * density));
            setMinimumHeight(Math.round(40 * density));
        }
        setTintColor(DEFAULT_TINT);
        initialized = true;
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        // Calls that arrive before init has finished, including any made during superclass
        // construction, leave the flag untouched.
        if (initialized) textColorSet = true;
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);
        if (initialized) textColorSet = true;
    }

    /**
     * Pressed is darker for light tints and lighter for dark ones; disabled has half the alpha.
     */
    public void setTintColor(int color) {
        float radius = 4 * getResources().getDisplayMetrics().density;
        // Above 0.6 the tint counts as light: pure white gives 1.0, pure red only 0.299.
        boolean light = luminance(color) > 0.6f;
        int pressed = light ? blend(color, Color.BLACK, 0.2f) : blend(color, Color.WHITE, 0.25f);
        // Keeps the RGB bits and halves the alpha, so 0xff becomes 0x7f and a half-transparent
        // 0x80 becomes 0x40.
        int disabled = (color & 0x00ffffff) | ((Color.alpha(color) / 2) << 24);

        // A state list uses the first entry that matches, so disabled must come before pressed and
        // the empty catch-all set must be last.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { -android.R.attr.state_enabled }, block(disabled, radius));
        states.addState(new int[] { android.R.attr.state_pressed }, block(pressed, radius));
        states.addState(new int[] { android.R.attr.state_focused }, block(pressed, radius));
        states.addState(new int[0], block(color, radius));
        setBackgroundDrawable(states);

        // Near-black at about 87 percent alpha (0xde of 0xff) on light tints, white on dark ones.
        if (!textColorSet) super.setTextColor(light ? 0xde000000 : Color.WHITE);
    }

    private static GradientDrawable block(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    private static float luminance(int color) {
        return (0.299f * Color.red(color) + 0.587f * Color.green(color) + 0.114f * Color.blue(color)) / 255f;
    }

    /**
     * Moves each RGB part linearly toward the target by amount (0 keeps the color, 1 gives the
     * target) and keeps the source alpha.
     */
    private static int blend(int color, int target, float amount) {
        return Color.argb(Color.alpha(color),
                Math.round(Color.red(color) + (Color.red(target) - Color.red(color)) * amount),
                Math.round(Color.green(color) + (Color.green(target) - Color.green(color)) * amount),
                Math.round(Color.blue(color) + (Color.blue(target) - Color.blue(color)) * amount));
    }
}
