/*
 * Html.fromHtml calls getDrawable once per image source and keeps the returned placeholder in its
 * span. The asynchronous Ion callback later gives that same placeholder its bitmap and bounds,
 * then sets the TextView's text again so layout picks up the new size. The Context and TextView
 * from the constructor are shared by every load.
 */
package app.ui.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

/**
 * Loads the images of an HTML text (the <img> sources) for Html.fromHtml. Each source gets an
 * empty drawable at once, so the text shows without waiting; the image is loaded with Ion in the
 * background and, when it arrives, fills that drawable at its size in dp, scaled down to the text
 * view's width, and the text is laid out again. An image that fails to load stays empty.
 */
public class HtmlImageGetter implements Html.ImageGetter {

    private final Context context;
    private final TextView textView;

    public HtmlImageGetter(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        // A fresh holder per source; the callback fills this same instance, which is why it is
        // final and can be returned before the load ends.
        final ImageHolder holder = new ImageHolder();
        Ion.with(context).load(source).asBitmap().setCallback(new FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap bitmap) {
                if (e != null || bitmap == null) {
                    return;
                }
                // Multiplies the bitmap's pixel size by the screen density: a 300 px wide bitmap
                // on a density 2.0 screen becomes 600 px wide.
                float density = context.getResources().getDisplayMetrics().density;
                int width = Math.round(bitmap.getWidth() * density);
                int height = Math.round(bitmap.getHeight() * density);
                int available = textView.getWidth() - textView.getTotalPaddingLeft() - textView.getTotalPaddingRight();
                // Scales proportionally only when wider than the content width: 600 x 400 into 450
                // available gives 450 x 300. While the view has no width yet (available 0 or
                // less), the size is kept.
                if (available > 0 && width > available) {
                    height = height * available / width;
                    width = available;
                }
                Drawable image = new BitmapDrawable(context.getResources(), bitmap);
                // The holder and the inner drawable get the same bounds: the holder's set the
                // span's size, the inner one's set where draw paints the bitmap.
                image.setBounds(0, 0, width, height);
                holder.image = image;
                holder.setBounds(0, 0, width, height);
                // The spans keep the holder; setting the same text again lays it out at its new size.
                textView.setText(textView.getText());
            }
        });
        return holder;
    }

    /**
     * The drawable handed to the HTML text: empty (0 x 0) until its image has loaded.
     */
    private static class ImageHolder extends Drawable {
        private Drawable image;

        @Override
        public void draw(Canvas canvas) {
            if (image != null) {
                image.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            if (image != null) {
                image.setAlpha(alpha);
            }
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            if (image != null) {
                image.setColorFilter(colorFilter);
            }
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
