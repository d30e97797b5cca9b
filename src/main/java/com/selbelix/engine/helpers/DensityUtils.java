/*
 * Loads Android bitmaps from resources or streams, optionally fitting them to a requested box. The
 * requested path has several steps. A bounds-only decode reads the dimensions, and
 * calculateInSampleSize picks integer subsampling from them. The full decode follows, then
 * calculateScaledSize decides whether a final exact rescale is needed. Out-of-memory errors
 * trigger a gc, a user message and a null result. The class also converts dp to px and reads
 * display metrics through the application context from AppDelegate.
 */
package com.selbelix.engine.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.selbelix.engine.general.AppDelegate;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class DensityUtils {

    /**
     * One Options object is reused by every resource decode that requests no size. It is created
     * lazily under the class lock, and each decode writes its output fields into it.
     */
    private static BitmapFactory.Options sharedOptions = null;
    /**
     * Returns 320 on API 9 and above, otherwise 240.
     */
    @SuppressLint("InlinedApi")
    public static int getDefaultDimension() {
        if (Build.VERSION.SDK_INT >= 9)
            return 320;
        else
            return 240;
    }

    public static int dpToPx(float dp) {
        Context context = AppDelegate.getInstance().getApplicationContext();

        // Adding 0.5 before truncation rounds positive results to the nearest pixel. For example,
        // 3 dp at density 1.5 gives 4.5, which becomes 5.
        return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getDensityDpi(Context context){
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Needs outWidth and outHeight from a bounds decode, and returns 1 when the image already
     * fits. Otherwise it starts from the smaller rounded ratio and raises it until the subsampled
     * pixel count is at most twice the requested count. For 4000 x 3000 into 1000 x 1000, the
     * ratios are 3 and 4, so it picks 3, and 12M / 9 is within 2M. For a panorama of 8000 x 1000,
     * the ratios are 1 and 8, and the loop raises 1 to 2 because 8M / 4 = 2M.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into memory. So we should be more
            // aggressive with sample down the image (=larger inSampleSize).

            final float totalPixels = width * height;

            // Anything more than 2x the requested pixels we'll sample down further
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        Log.w("bitmaps", String.format("Bitmap %d x %d -> inSampleSize = %d (max %d x %d)", width, height, inSampleSize, reqWidth, reqHeight));

        return inSampleSize;
    }

    /**
     * Zero sizes send this down the shared-options path with no subsampling and no final rescale.
     */
    public static Bitmap decodeResource(int resourceId, Context context) {
        return decodeResourceScaled(resourceId, context, 0, 0);
    }

    public static Bitmap decodeResourceScaled(int resourceId, Context context, int reqWidth, int reqHeight) {

        Bitmap newMap;

        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            BitmapFactory.Options options;

            // Subsampling runs only when both sizes are nonzero. The final rescale below also
            // needs both to be positive.
            if (reqWidth != 0 && reqHeight != 0) {
                options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactoryInstrumentation.decodeResource(context.getResources(), resourceId, options);

                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

                // Decode bitmap with inSampleSize set
                options.inJustDecodeBounds = false;
            } else {
                // Use shared options.
                synchronized (DensityUtils.class) {
                    if (sharedOptions == null) {
                        sharedOptions = new BitmapFactory.Options();
                    }
                }

                // The shared options carry no inSampleSize, so the resource decodes at full size.
                options = sharedOptions;
            }

            newMap = BitmapFactoryInstrumentation.decodeResource(context.getResources(), resourceId, options);

            if (reqWidth > 0 && reqHeight > 0) {
                Point point = new Point();
                // The sizes are read from the options as the full decode left them, so any rescale
                // starts from the decoded dimensions.
                if (DensityUtils.calculateScaledSize(options, reqWidth, reqHeight, point)) {
                    newMap = Bitmap.createScaledBitmap(newMap, point.x, point.y, true);
                }
            }
        } catch (OutOfMemoryError oom) {
            System.gc();

            AppDialogs.showMessageIfEnabled("Not enough memory to load image, try to use smaller images", "Error");
            newMap = null;
        }

        return newMap;
    }

    /**
     * Density scaling maps resourceDensity to the screen's densityDpi. For example, an image
     * tagged 160 dpi decodes about three times larger on a 480 dpi screen. With a requested size,
     * the stream is wrapped in a 64 KiB buffer and marked. After the bounds pass, reset lets the
     * full decode reread from the start. If the bounds pass reads past the mark, reset throws an
     * IOException and the method returns null.
     */
    public static Bitmap decodeStreamScaled(InputStream stream, int resourceDensity, int reqWidth, int reqHeight) {
        Bitmap newMap;
        boolean mustBeClosed = false;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inScaled = true;
            options.inTargetDensity = DensityUtils.getTargetDensity();
            options.inDensity = resourceDensity;

            if (reqWidth > 0 && reqHeight > 0) {
                InputStream is = new BufferedInputStream(stream, 65536);
                stream = is;
                // Only the wrapper is closed in finally, which also closes the caller's stream.
                // Without a requested size, the caller's stream is left open.
                mustBeClosed = true;
                is.mark(65536);
                options.inJustDecodeBounds = true;
                BitmapFactoryInstrumentation.decodeStream(is, null, options);
                is.reset();
                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
                options.inJustDecodeBounds = false;
            }

            newMap  = BitmapFactoryInstrumentation.decodeStream(stream, null, options);

            if (reqWidth > 0 && reqHeight > 0) {
                Point point = new Point();
                if (DensityUtils.calculateScaledSize(options, reqWidth, reqHeight, point)) {
                    newMap = Bitmap.createScaledBitmap(newMap, point.x, point.y, true);
                }
            }

        } catch (OutOfMemoryError oom)
        {
            System.gc();
            AppDialogs.showMessageIfEnabled("Not enough memory to load image, try to use smaller images", "Error");
            newMap = null;
        } catch (java.io.IOException ioe) {
            Log.e("selbelix", "Error: IOException thrown in DensityUtils.bitmapFromStream");
            newMap = null;
        } finally {
            if (mustBeClosed) {
                try {
                    stream.close();
                } catch (java.io.IOException e) {}
            }
        }

        return newMap;
    }

    /**
     * Fills the caller's Point with the display size in pixels.
     */
    public static void getScreenSize(Point point, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        point.x = displayMetrics.widthPixels;
        point.y = displayMetrics.heightPixels;
    }

    /**
     * Returns true and fills point only when the image exceeds the box and the fitting scale is at
     * most 0.95; otherwise point is left untouched. For 1200 x 800 into 1000 x 1000, the scale is
     * min(1.25, 0.833), giving 1000 x 667. For 1040 x 700, the scale is 0.96, so it returns false
     * and keeps the image.
     */
    public static boolean calculateScaledSize(BitmapFactory.Options options, int reqWidth, int reqHeight, Point point) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        boolean outSized = false;

        if ((height > reqHeight) || (width > reqWidth)) {

            // Calculate ratios of height and width to requested height and width
            final float heightRatio = (float)reqHeight / (float)height;
            final float widthRatio = (float)reqWidth / (float)width;

            // Choose the smaller ratio so that both dimensions fit within the
            // requested height and width.
            float inSampleSize = (heightRatio < widthRatio) ? heightRatio : widthRatio;

            // We don't want to resize down if we only need to scale a little bit.
            if (inSampleSize <= 0.95f) {

                // Compute the actual size we need to resize to and use this to resize the bitmap.
                point.x = Math.round((float)width * inSampleSize);
                point.y = Math.round((float)height * inSampleSize);

                Log.w("bitmaps", String.format("Bitmap %d x %d -> %d x %d", width, height, point.x, point.y));

                outSized = true;
            }
        }

        return outSized;
    }

    public static int getTargetDensity(){
        return getDensityDpi(AppDelegate.getInstance().getApplicationContext());
    }
}
