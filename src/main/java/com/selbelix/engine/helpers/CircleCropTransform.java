/*
 * Produces a size x size circular crop of the source in two passes. The first pass fills an opaque
 * square with the given color and draws the centered square of the source scaled over it, so
 * transparent source pixels show that color. The second pass draws an antialiased circle into a
 * transparent bitmap. It then draws the first bitmap with SRC_IN, so only pixels inside the circle
 * remain and the corners stay transparent.
 */
package com.selbelix.engine.helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class CircleCropTransform extends BitmapTransformation {

    private int size;
    private int color;

    public CircleCropTransform(int size, int color) {
        this.size = size;
        this.color = color;
    }

    @Override
    protected Bitmap transform(Bitmap src) {
        if (src == null)
            return null;
        Bitmap dest = Bitmap.createBitmap(this.size, this.size, Bitmap.Config.ARGB_8888);
        Bitmap input = Bitmap.createBitmap(this.size, this.size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(input);
        Paint paint = new Paint();
        // The alpha is forced to 255, so any alpha in color is ignored and the backdrop is always
        // opaque.
        paint.setARGB(255, Color.red(color), Color.green(color), Color.blue(color));
        canvas.drawRect(0, 0, this.size, this.size, paint);
        int srcSize = Math.min(src.getWidth(), src.getHeight());
        // This takes the largest centered square. For a 400 x 300 source, srcSize is 300 and the
        // rect is (50, 0, 350, 300). An odd srcSize loses one pixel to integer halving.
        Rect inputRect = new Rect(src.getWidth() / 2 - srcSize / 2, src.getHeight() / 2 - srcSize / 2, src.getWidth() / 2 + srcSize / 2, src.getHeight() / 2 + srcSize / 2);
        Rect outputRect = new Rect(0, 0, this.size, this.size);
        canvas.drawBitmap(src, inputRect, outputRect, paint);
        int xRadius = canvas.getWidth() / 2;
        int yRadius = canvas.getHeight() / 2;
        // The input canvas is size x size, so circleSquare is size / 2 and rect1 spans the whole
        // input when size is even.
        int circleSquare = Math.min(xRadius, yRadius);

        Canvas imageCanvas = new Canvas(dest);
        Paint paint1 = new Paint();
        paint1.setAntiAlias(true);
        paint1.setFilterBitmap(true);
        paint1.setDither(true);
        Rect rect1 = new Rect(xRadius - circleSquare, yRadius - circleSquare, xRadius + circleSquare, yRadius + circleSquare);
        Rect rectF = new Rect(0, 0, this.size, this.size);

        imageCanvas.drawCircle(this.size / 2, this.size / 2, this.size / 2, paint1);
        // SRC_IN keeps the bitmap's pixels only where the circle already has alpha.
        paint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        imageCanvas.drawBitmap(input, rect1, rectF, paint1);

        return dest;
    }
}
