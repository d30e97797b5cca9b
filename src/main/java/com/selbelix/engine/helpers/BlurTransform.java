/*
 * Blurs a bitmap with RenderScript's intrinsic blur at one of two preset radii. transform returns
 * null for null input. When ApiLevel.isSupported() is true, blurBitmap first draws the source into
 * a quarter-size ARGB_8888 bitmap and blurs that. The blurred pixels are written back into the
 * small bitmap, which becomes the result, so the output is about a quarter of the source's width
 * and height. Otherwise the result is an unblurred mutable copy at full size.
 */
package com.selbelix.engine.helpers;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.selbelix.engine.general.RenderScriptManager;
import com.compat.os.api.ApiLevel;

public class BlurTransform extends BitmapTransformation {

    /**
     * Each constant pairs a blur radius with the label that fromLabel matches exactly, case
     * included.
     */
    public enum BlurStrength {
        Soft (5, "SoftBlur"),
        Strong (10, "StrongBlur");

        int radius;
        String label;

        BlurStrength(int radius, String label) {
            this.radius = radius;
            this.label = label;
        }

        /**
         * A null or unknown label falls back to Strong rather than failing, so callers always get
         * a usable strength.
         */
        public static BlurStrength fromLabel(String label) {
            if (label != null) {
                for (BlurStrength strength : values()) {
                    if (strength.label.equals(label)) {
                        return strength;
                    }
                }
            }

            return Strong;
        }

        public int getRadius() {
            return radius;
        }
    }

    private BlurStrength blurStrength;

    public BlurTransform(BlurStrength blurStrength) {
        this.blurStrength = blurStrength;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private Bitmap blurBitmap(Bitmap bitmap) {
        // The RenderScript context comes from the shared RenderScriptManager instance and is not
        // created per call.
        RenderScript rs = RenderScriptManager.getInstance().getRenderScript();

        // Blur a quarter-size copy of the source
        Bitmap scaled = Bitmap.createBitmap(bitmap.getWidth() / 8 * 8 / 4, bitmap.getHeight()/4, Bitmap.Config.ARGB_8888);
        // The width is rounded down to a multiple of 8 before quartering, so the width is always
        // even. For example, 1003 x 750 becomes 1000 / 4 by 750 / 4, which is 250 x 187.
        Canvas canvas = new Canvas(scaled);
        canvas.drawBitmap(bitmap, new Rect(0,0,bitmap.getWidth(),bitmap.getHeight()), new Rect(0,0,scaled.getWidth(),scaled.getHeight()), new Paint());

        final Allocation input = Allocation.createFromBitmap(rs, scaled, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        final Allocation output = Allocation.createTyped(rs, input.getType());
        // U8_4 matches the four 8-bit channels of the ARGB_8888 bitmap the allocations were built
        // from.
        final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        script.setRadius(blurStrength.getRadius());
        script.setInput(input);
        script.forEach(output);

        // The blurred allocation is copied back over the scaled bitmap, so that bitmap is reused
        // as the result.
        output.copyTo(scaled);

        // Blocks until queued RenderScript work is done, so the returned bitmap holds the finished
        // blur.
        rs.finish();

        return scaled;
    }

    @Override
    protected Bitmap transform(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        if (ApiLevel.isSupported()) {
            return blurBitmap(bitmap);
        } else {
            // Only the copy is made, with no blur, and it is mutable and keeps the source's config
            // and size.
            return bitmap.copy(bitmap.getConfig(), true);
        }
    }
}
