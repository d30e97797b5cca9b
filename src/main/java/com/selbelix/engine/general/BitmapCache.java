package com.selbelix.engine.general;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapCache extends LruCache implements ImageLoader.ImageCache {

    public BitmapCache() {
        super(defaultCacheSize());
    }

    /**
     * The budget is in kilobytes, one eighth of the heap limit. A 256 MB limit gives 262144 / 8 =
     * 32768 KB.
     */
    public static int defaultCacheSize() {
        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Use 1/8th of the available memory for this memory cache.
        return maxMemory / 8;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return (Bitmap) this.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        this.put(url, bitmap);
    }

    /**
     * Must use the same kilobyte unit as defaultCacheSize. A 100x100 ARGB_8888 bitmap is 400 * 100
     * / 1024 = 39 KB. Bitmaps under 1 KB count as 0.
     */
    protected int bitmapSize(String url, Bitmap bitmap) {
        // The cache size will be measured in kilobytes rather than
        // number of items.
        return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        return bitmapSize((String) key, (Bitmap) value);
    }
}
