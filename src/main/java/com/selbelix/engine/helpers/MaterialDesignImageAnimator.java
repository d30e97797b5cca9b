/*
 * Animates an ImageView from faint, dark and washed-out to its normal colours by driving one 4x5
 * ColorMatrix with ObjectAnimator. DesaturateEvaluator rewrites that shared matrix from the
 * fraction on each frame. The holder wraps it in a fresh filter each time it is set, and
 * ColorMatrixUpdateListener receives the view and holder on each update.
 */
package com.selbelix.engine.helpers;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

public class MaterialDesignImageAnimator
{
    /**
     * setColorMatrix is the "colorMatrix" property that ObjectAnimator finds by reflection. It
     * builds a new ColorMatrixColorFilter each time because the filter copies the matrix when it
     * is built.
     */
    static class AnimateColorMatrixColorFilter {
        private ColorMatrix m;
        private ColorMatrixColorFilter filter;

        public AnimateColorMatrixColorFilter(ColorMatrix m) {
            setColorMatrix(m);
        }
        public ColorMatrixColorFilter getColorFilter() {
            return filter;
        }
        public ColorMatrix getColorMatrix() {
            return m;
        }
        public void setColorMatrix(ColorMatrix m) {
            this.m = m;
            this.filter = new ColorMatrixColorFilter(m);
        }
    }

    private static class DesaturateEvaluator implements TypeEvaluator {
        private ColorMatrix m = new ColorMatrix();

        public DesaturateEvaluator() {
        }

        public ColorMatrix getMatrix() {
            return m;
        }

        /**
         * Ignores the start and end values and uses only the fraction. Alpha reaches 1 at 1/3, the
         * offset reaches 0 at 5/6 and the matrix becomes identity at 1. At 0.1: alpha 0.3, offset
         * -round(0.88*50) = -44, inverse 0.8.
         */
        @Override public Object evaluate(float fraction, Object startValue, Object endValue) {
            float scaled = fraction * 3;
            float alpha = Math.min(scaled, 1f) / 1;
            v[18] = alpha;

            float fraction2 = Math.min(scaled, 2.5f) / 2.5f;
            float truncatedBrightness = 1 - fraction2;
            float value = ((float) Math.round(truncatedBrightness * 50));
            v[14] = v[9] = v[4] = -value;

            float inverse = 1 - Math.max(0.2f, fraction);
            float rw = 0.213f * inverse;
            float rx = 0.715f * inverse;
            float ry = 0.072f * inverse;

            v[0] = rw + fraction;
            v[1] = rx;
            v[2] = ry;
            v[3] = 0f;
            v[5] = rw;
            v[6] = rx + fraction;
            v[7] = ry;
            v[8] = 0f;
            v[10] = rw;
            v[11] = rx;
            v[12] = ry + fraction;
            v[13] = 0f;
            m.set(v);
            return m;
        }

        /**
         * Reused on every frame; entries 15, 16, 17 and 19 are never written and stay 0.
         */
        float[] v = new float[20];
    }



    public static void animateDesaturation(ImageView imageView, long duration) {



        DesaturateEvaluator evaluator = new DesaturateEvaluator();
        AnimateColorMatrixColorFilter desaturate =
                new AnimateColorMatrixColorFilter(evaluator.getMatrix());

        imageView.setColorFilter(desaturate.getColorFilter());

        // The evaluator's own matrix is also the end value, so each frame changes it in place
        // before it is handed to setColorMatrix.
        ObjectAnimator a = ObjectAnimator.ofObject(desaturate, "colorMatrix",
                evaluator, evaluator.getMatrix());
        a.addUpdateListener(new ColorMatrixUpdateListener(imageView, desaturate));
        a.addListener(new ColorFilterResetListener(imageView));
        a.setDuration(duration);
        a.start();
    }


}
