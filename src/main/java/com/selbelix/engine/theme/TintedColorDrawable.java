package com.selbelix.engine.theme;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.selbelix.engine.helpers.ValueParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Solid color drawable built from the configuration's "#RRGGBBAA" colors, with the color helpers
 * the modules share.
 */
public class TintedColorDrawable extends ColorDrawable {

    public TintedColorDrawable(int color) {
        super(color);
    }

    /**
     * Builds a drawable for each entry of the module's "Colors" map; entries that are not colors
     * are skipped.
     */
    public static HashMap<String, Drawable> parseDrawableMap(HashMap<String, Object> moduleDictionary) {
        HashMap<String, Drawable> result = new HashMap<String, Drawable>();
        HashMap<String, Object> colors = ValueParser.toMap(moduleDictionary.get("Colors"));
        if (colors != null) {
            for (Map.Entry<String, Object> entry : colors.entrySet()) {
                Drawable d = parseDrawable(ValueParser.toStr(entry.getValue()));
                if (d != null)
                    result.put(entry.getKey(), d);
            }
        }
        return result;
    }

    /** "#RRGGBBAA" (or "#RRGGBB", opaque) to a drawable; transparent when it cannot be read. */
    public static Drawable parseHexDrawable(String hex) {
        Drawable d = parseDrawable(hex);
        return d != null ? d : new TintedColorDrawable(Color.TRANSPARENT);
    }

    /** "#RRGGBBAA" (or "#RRGGBB", opaque) to a drawable; null when it is not a color. */
    public static Drawable parseDrawable(String hex) {
        Integer color = parseColorOrNull(hex);
        return color == null ? null : new TintedColorDrawable(color);
    }

    /** "#RRGGBBAA" (or "#RRGGBB", opaque) to an ARGB int; transparent when it is not a color. */
    public static int parseColor(String hex) {
        Integer color = parseColorOrNull(hex);
        return color == null ? Color.TRANSPARENT : color;
    }

    private static Integer parseColorOrNull(String hex) {
        if (hex == null)
            return null;
        String s = hex.trim();
        if (s.startsWith("#"))
            s = s.substring(1);
        if (s.length() != 6 && s.length() != 8)
            return null;
        try {
            long v = Long.parseLong(s, 16);
            if (s.length() == 6)
                return (int) (0xFF000000L | v);
            // RRGGBBAA to AARRGGBB
            return (int) (((v & 0xFF) << 24) | (v >>> 8));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static int colorOf(Drawable d) {
        return colorOf(d, Color.TRANSPARENT);
    }

    /** The color of a solid color drawable, or the default for any other drawable. */
    public static int colorOf(Drawable d, int defaultColor) {
        return d instanceof ColorDrawable ? ((ColorDrawable) d).getColor() : defaultColor;
    }

    /** Scales the red, green and blue parts by the factor (below 1 darkens), keeping alpha. */
    public static int scaleColor(int color, float factor) {
        return Color.argb(Color.alpha(color),
                Math.min(255, (int) (Color.red(color) * factor)),
                Math.min(255, (int) (Color.green(color) * factor)),
                Math.min(255, (int) (Color.blue(color) * factor)));
    }

    /** A filter that tints the drawn pixels with the color, keeping their alpha. */
    public static ColorFilter multiplyFilter(int color) {
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public static ColorFilter createColorFilter(int color) {
        return multiplyFilter(color);
    }

    /** Multiplies the drawable with the color, so a light image takes the color's tone. */
    public static void applyContrastFilter(Drawable d, int color) {
        if (d != null)
            d.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
    }

    /** A darker copy of a color drawable, to mark a selected row; other drawables are tinted grey. */
    public static Drawable adjustColorDrawable(Drawable d) {
        if (d instanceof ColorDrawable)
            return new TintedColorDrawable(scaleColor(((ColorDrawable) d).getColor(), 0.8f));
        Drawable copy = d.getConstantState() != null ? d.getConstantState().newDrawable().mutate() : d;
        copy.setColorFilter(new PorterDuffColorFilter(0xFFCCCCCC, PorterDuff.Mode.MULTIPLY));
        return copy;
    }
}
