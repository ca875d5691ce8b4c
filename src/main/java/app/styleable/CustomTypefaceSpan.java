/*
 * Applies a typeface loaded from app assets to a span of text, both when drawing and when
 * measuring, so that measured widths match what is drawn. Loaded typefaces are shared between
 * spans through a static cache.
 */
package app.styleable;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import androidx.collection.LruCache;

public class CustomTypefaceSpan extends MetricAffectingSpan {
    private Typeface typeface;

    // Typefaces already loaded from assets, keyed by asset path
    private static LruCache<String, Typeface> typefaceCache = new LruCache<>(12);

    /**
     * Reuses the cached typeface for this asset path when there is one. Otherwise it loads the
     * typeface through the application context's assets and caches it, so later spans with the
     * same path skip the load.
     */
    public CustomTypefaceSpan(Context context, String font) {
        typeface = typefaceCache.get(font);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), font);
            typefaceCache.put(font, typeface);
        }
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
        // OR-ing keeps every flag already set on the paint and only adds subpixel text
        // positioning.
        int flags = paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG;
        paint.setFlags(flags);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
        int flags = paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG;
        paint.setFlags(flags);
    }

}
