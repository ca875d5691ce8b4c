/*
 * A LinkMovementMethod that handles the finger-up itself: it maps the touch to a character offset
 * and, if a URLSpan covers it, starts ACTION_VIEW from the stored activity and consumes the event.
 * Every other event goes to the base class.
 */
package app.ui.detail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Makes the links of an article's HTML text work: a tap on a link opens its URL (a web page, mail
 * or phone link) with the app that handles it, started from the article's activity. Scrolling and
 * the rest of the text behave as with LinkMovementMethod.
 */
public class ArticleLinkHandler extends LinkMovementMethod {

    private final Activity activity;

    private ArticleLinkHandler(Activity activity) {
        this.activity = activity;
    }

    public static MovementMethod create(Activity activity) {
        return new ArticleLinkHandler(activity);
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && widget.getLayout() != null) {
            // Converts the touch from view coordinates to layout coordinates by removing padding
            // and adding scroll: a tap 10 px below the top padding on a view scrolled by 200 px
            // lands at layout y 210.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);
            // With equal start and end, getSpans returns the spans that cover that offset; when
            // several overlap, only the first is opened.
            URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
            if (links.length > 0) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links[0].getURL())));
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
