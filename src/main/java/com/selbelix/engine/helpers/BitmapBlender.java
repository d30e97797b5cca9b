/*
 * Blends a layer bitmap onto a source bitmap and returns a new ARGB_8888 bitmap the size of the
 * source. The static blend call asks createBlender for a strategy by mode. Overlay draws both
 * bitmaps on a canvas with the PorterDuff overlay mode. Soft light runs a RenderScript kernel over
 * the two bitmaps while holding a lock on the shared RenderScript manager.
 */
package com.selbelix.engine.helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

import com.selbelix.engine.general.RenderScriptManager;

public class BitmapBlender
{

    //region Public Methods
    public static Bitmap blend(Bitmap a, Bitmap b, BlendMode mode)
    {
        // Each BlendMode needs a branch in createBlender, because a mode it does not match, or a
        // null mode, leaves the strategy null.
        return BlendStrategy.createBlender(a, b, mode).apply();
    }

    //endregion

    //region Helper Classes
    public enum BlendMode
    {
        Overlay,
        SoftLight
    }

    private abstract static class BlendStrategy
    {
        protected Bitmap source;
        protected Bitmap layer;

        public BlendStrategy(Bitmap source, Bitmap layer)
        {
            this.source = source;
            this.layer = layer;
        }

        public abstract Bitmap apply();

        public static BlendStrategy createBlender(Bitmap source, Bitmap layer, BlendMode mode)
        {
            BlendStrategy result = null;
            if (mode == BlendMode.Overlay)
            {
                result = new OverlayBlender(source, layer);
            }

            else if (mode == BlendMode.SoftLight)
            {
                // Soft light takes its RenderScript context from the shared manager when the
                // strategy is created.
                result = new SoftLightBlender(source, layer, RenderScriptManager.getInstance().getRenderScript());
            }

            return result;
        }
    }

    //RenderScript implementation
    private static class SoftLightBlender extends BlendStrategy
    {
        private RenderScript renderScript = null;

        public SoftLightBlender(Bitmap source, Bitmap layer, RenderScript renderScript)
        {
            super(source, layer);
            this.renderScript = renderScript;
        }

        @Override
        public Bitmap apply()
        {
            Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

            // Only one thread at a time runs this block on the shared manager, and finish waits
            // for the queued kernel before the lock is released.
            synchronized (RenderScriptManager.getInstance())
            {
                Allocation input = Allocation.createFromBitmap(renderScript, source);
                Allocation inputB = Allocation.createFromBitmap(renderScript, layer);
                // The output allocation reuses the source allocation's type, so its size and
                // format match the source and the result bitmap.
                Allocation output = Allocation.createTyped(renderScript, input.getType());
                ScriptC_softlight script = new ScriptC_softlight(renderScript);
                // The layer is handed to the kernel as a script global rather than as a second
                // forEach input.
                script.set_layer(inputB);
                script.forEach_root(input, output);
                output.copyTo(out);
                renderScript.finish();
            }

            return out;
        }
    }

    private static class OverlayBlender extends BlendStrategy
    {
        public OverlayBlender(Bitmap source, Bitmap layer)
        {
            super(source, layer);
        }

        @Override
        public Bitmap apply()
        {
            // Width and height come from source. Both bitmaps are drawn from the
            // top-left corner.
            Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            // The source is drawn first with no paint, and then the layer is drawn with the
            // overlay mode so it combines with the source pixels already on the canvas.
            Canvas c = new Canvas(result);
            c.drawBitmap(source, 0, 0, null);
            Paint overlayPaint = new Paint();
            overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
            c.drawBitmap(layer, 0, 0, overlayPaint);
            return result;
        }
    }

    //endregion
}
