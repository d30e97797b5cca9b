package com.selbelix.engine.helpers;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

/**
 * Soft-light blend of a layer onto an image, with the calls of a RenderScript kernel
 * (set_layer, forEach_root) but computed in Java on the allocations' RGBA bytes, since
 * RenderScript kernels are deprecated. Both allocations hold 8888 bitmaps; the source's alpha is
 * kept and layer pixels outside the layer's size leave the source pixel as it is.
 */
class ScriptC_softlight {
    private Allocation layer;

    /** The allocations carry their own context; the Java blend needs no other. */
    ScriptC_softlight(RenderScript renderScript) {
    }

    void set_layer(Allocation layer) {
        this.layer = layer;
    }

    void forEach_root(Allocation in, Allocation out) {
        int width = in.getType().getX();
        int height = in.getType().getY();
        int layerWidth = layer.getType().getX();
        int layerHeight = layer.getType().getY();

        byte[] pixels = new byte[width * height * 4];
        byte[] layerPixels = new byte[layerWidth * layerHeight * 4];
        in.copyTo(pixels);
        layer.copyTo(layerPixels);

        for (int y = 0; y < height && y < layerHeight; y++) {
            for (int x = 0; x < width && x < layerWidth; x++) {
                int i = (y * width + x) * 4;
                int j = (y * layerWidth + x) * 4;
                // R, G and B are blended; byte 3 (alpha) stays the source's.
                for (int c = 0; c < 3; c++) {
                    float a = (pixels[i + c] & 0xff) / 255f;
                    float b = (layerPixels[j + c] & 0xff) / 255f;
                    pixels[i + c] = (byte) Math.round(softLight(a, b) * 255f);
                }
            }
        }

        out.copyFrom(pixels);
    }

    /** Soft light of blend value b onto base value a, both 0..1 (the W3C compositing formula). */
    private static float softLight(float a, float b) {
        if (b <= 0.5f) {
            return a - (1 - 2 * b) * a * (1 - a);
        }
        float d = a <= 0.25f ? ((16 * a - 12) * a + 4) * a : (float) Math.sqrt(a);
        return a + (2 * b - 1) * (d - a);
    }
}
