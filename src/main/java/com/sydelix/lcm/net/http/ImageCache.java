/*
 * Keys bitmaps by URL in an LruCache, which evicts the least recently used entries once the total
 * size passes its limit.
 */
package com.sydelix.lcm.net.http;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory bitmap cache for Volley's ImageLoader, bounded to an eighth of the heap.
 */
public class ImageCache implements ImageLoader.ImageCache {

    private final LruCache<String, Bitmap> mCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Counts bytes so the limit is in bytes too; for example, a 256 MB heap gives
                    // 32 MB of bitmaps.
                    return bitmap.getByteCount();
                }
            };

    @Override
    public Bitmap getBitmap(String url) {
        return mCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mCache.put(url, bitmap);
    }
}
