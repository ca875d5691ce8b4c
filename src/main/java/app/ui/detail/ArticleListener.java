/*
 * Callback interface between an article and its screen; only onLikesChanged has a default body,
 * and that body acts only when the implementer is an Activity.
 */
package app.ui.detail;

import android.app.Activity;

/**
 * The screen that shows an article. An article is bound to it (Article.bind), and the article's
 * tasks report to it: a task that starts a request calls showLoading, and LikeTask reports the
 * new like count once the server has answered.
 */
public interface ArticleListener {

    /**
     * A request for the article has started; the screen shows its progress spinner.
     */
    void showLoading();

    /**
     * Called by LikeTask on the main thread when the like request has ended. The article already
     * holds the new count (getLikesCount). An activity ends its progress spinner and rebuilds its
     * action bar, whose counter reads the count from the article.
     */
    default void onLikesChanged(Article article) {
        // A listener that is not an Activity gets no default action and must override this method
        // to react to the new count.
        if (this instanceof Activity) {
            Activity activity = (Activity) this;
            activity.setProgressBarIndeterminateVisibility(false);
            activity.invalidateOptionsMenu();
        }
    }
}
