package app.images;

import android.widget.ImageView;

import async.Target;

/**
 * A Target specialised to ImageView, so image loads can be delivered straight into a view.
 */
public interface ImageViewTarget extends Target<ImageView> {
}
