/*
 * Marks a future whose result is an Android ImageView, adding no methods.
 */
package app.images;

import android.widget.ImageView;

import com.koushikdutta.async.future.Future;

public interface ImageViewTarget extends Future<ImageView> {
}
