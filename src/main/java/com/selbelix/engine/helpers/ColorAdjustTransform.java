/*
 * Redraws a bitmap through a color matrix that applies contrast first and then saturation, at the
 * given alpha, into a 16-aligned ARGB_8888 bitmap. When present, the overlay and soft-light
 * bitmaps are then stretched to that size and blended in through BitmapBlender. Overlay is blended
 * first, then soft light, and each result replaces the working bitmap. The 0.5 field defaults are
 * always replaced by the constructor arguments.
 */
package com.selbelix.engine.helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

public class ColorAdjustTransform extends BitmapTransformation {

    private float alpha = 0.5f;
    private float contrast = 0.5f;
    private float saturation = 0.5f;

    private Bitmap overlay;
    private Bitmap softLight;

    public ColorAdjustTransform(Bitmap overlay, Bitmap softLight, float alpha, float contrast, float saturation) {
        this.overlay = overlay;
        this.softLight = softLight;
        this.alpha = alpha;
        this.contrast = contrast;
        this.saturation = saturation;
    }

    private ColorFilter buildColorFilter() {
        // The pivot is mid-grey. Contrast 0 gives scale 1 and translate 0, which is the identity.
        // Contrast 0.5 gives scale 1.5 and translate -63.75, so 128 maps to about 128 while 200
        // maps to 236.25, which clamps to 255.
        float scale = 1f + contrast;
        float translate = (-.5f * scale + .5f) * 255.f;
        ColorMatrix contrastColorMatrix = new ColorMatrix(new float[] {
                scale, 0, 0, 0, translate,
                0, scale, 0, 0, translate,
                0, 0, scale, 0, translate,
                0, 0, 0, 1, 0});
        ColorMatrix saturationMatrix = new ColorMatrix();
        // Saturation 0 gives greyscale and 1 leaves colors unchanged. postConcat applies it after
        // the contrast step.
        saturationMatrix.setSaturation(saturation);
        contrastColorMatrix.postConcat(saturationMatrix);
        return new ColorMatrixColorFilter(contrastColorMatrix);
    }

    @Override
    protected Bitmap transform(Bitmap bitmap) {
        // Output size is rounded down to multiples of 16, so 1000 x 750 becomes 992 x 736. A side
        // under 16 px becomes 16.
        Bitmap newBitmap = Bitmap.createBitmap(Math.max(16, bitmap.getWidth() / 16 * 16), Math.max(16, bitmap.getHeight() / 16 * 16), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(buildColorFilter());
        // The source is drawn onto a transparent bitmap, so this alpha carries into the result.
        // For example, 0.5 gives 127 after truncation.
        paint.setAlpha((int) (255.0f * alpha));
        canvas.drawBitmap(bitmap, new Rect(0,0,bitmap.getWidth(),bitmap.getHeight()), new Rect(0,0,newBitmap.getWidth(),newBitmap.getHeight()), paint);

        if (overlay != null) {
            // The overlay is stretched to the exact output size without keeping its aspect ratio.
            Bitmap overlayBitmap = Bitmap.createScaledBitmap(overlay, newBitmap.getWidth(), newBitmap.getHeight(), true);
            newBitmap = BitmapBlender.blend(newBitmap, overlayBitmap, BitmapBlender.BlendMode.Overlay);
        }

        if (softLight != null) {
            Bitmap softLightBitmap = Bitmap.createScaledBitmap(softLight, newBitmap.getWidth(), newBitmap.getHeight(), true);
            newBitmap = BitmapBlender.blend(newBitmap, softLightBitmap, BitmapBlender.BlendMode.SoftLight);
        }

        return newBitmap;
    }
}
