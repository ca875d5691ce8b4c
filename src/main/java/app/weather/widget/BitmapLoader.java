/*
 * Thin static front over BitmapManager: each call passes the resource id and the application
 * context to the shared cache and returns its bitmap.
 */
package app.weather.widget;

import android.graphics.Bitmap;

import com.apps.managers.BitmapManager;
import com.seltevex.MeteoMaroc;

/**
 * Static access to drawable bitmaps for the views that paint them on a canvas in every frame.
 * The bitmaps come from the app-wide BitmapManager cache, so each one is decoded only once.
 */
public class BitmapLoader {

    private BitmapLoader() {
    }

    public static Bitmap load(int resId) {
        // Uses the application context, so no Activity is needed; null means the resource did not
        // decode to a bitmap.
        return BitmapManager.getInstance().getBitmap(resId, MeteoMaroc.getAppContext());
    }

    /**
     * The same as load(int).
     */
    public static Bitmap getBitmap(int resId) {
        return load(resId);
    }
}
