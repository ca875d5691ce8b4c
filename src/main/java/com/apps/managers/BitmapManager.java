/*
 * A lazily created singleton holding a SparseArray from drawable id to decoded Bitmap; getBitmap
 * returns the cached entry and decodes only when it is absent or recycled. Both methods are
 * synchronized, so concurrent callers get one instance and one cache.
 */
package com.apps.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

/**
 * App-wide cache of bitmaps decoded from drawable resources. A bitmap is decoded once and handed
 * out again on later calls; one that a caller has recycled is decoded anew.
 */
public class BitmapManager {

    private static BitmapManager instance;

    // Decoded bitmaps keyed by drawable resource id
    private final SparseArray<Bitmap> bitmaps = new SparseArray<Bitmap>();

    private BitmapManager() {
    }

    public static synchronized BitmapManager getInstance() {
        if (instance == null) {
            instance = new BitmapManager();
        }
        return instance;
    }

    /**
     * Returns the bitmap of a drawable resource, or null when the resource is not a bitmap.
     */
    public synchronized Bitmap getBitmap(int drawableRes, Context context) {
        Bitmap bitmap = bitmaps.get(drawableRes);
        // A recycled bitmap cannot be drawn, so it counts as missing and is replaced by a fresh
        // decode.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), drawableRes);
            if (bitmap != null) {
                bitmaps.put(drawableRes, bitmap);
            } else {
                // A failed decode drops any stale recycled entry, so the next call tries to decode
                // again.
                bitmaps.remove(drawableRes);
            }
        }
        return bitmap;
    }
}
