/*
 * An AsyncTask whose three steps run in order: onPreExecute on the main thread tells the listener,
 * doInBackground blocks on the Ion request and turns the reply into a count or null, and
 * onPostExecute, back on the main thread, applies a non-null count to the article before notifying
 * the listener. The article is the only state passed between the steps.
 */
package app.ui.detail;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import app.weather.WeatherController2;
import app.weather.util.ServiceLocator;

import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;
import com.seltevex.MeteoMaroc;

/**
 * Sends the user's like of an article to the server (the controller's addLikeUrl,
 * .../api/likes/add_like.php) as a form POST of articleid, usrid (pref "italyusrid", the same id
 * the article details request sends) and lang. The server answers a JSON object whose "likes" is
 * the article's new count. The article takes that count and allows no second like; the bound
 * screen shows its spinner while the request runs and gets the result through onLikesChanged.
 * When the request fails, the article keeps its count and the screen is told all the same.
 */
public class LikeTask extends AsyncTask<Void, Void, Integer> {

    private final Article article;

    public LikeTask(Article article) {
        this.article = article;
    }

    @Override
    protected void onPreExecute() {
        if (article.getListener() != null) {
            article.getListener().showLoading();
        }
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        Context context = MeteoMaroc.getAppContext();
        WeatherController2 controller = (WeatherController2) ServiceLocator.getService(WeatherController2.class.getName());
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // get() blocks this background thread until the reply arrives or the 12000 ms timeout
            // ends; any failure, including a network error or a body that is not a JSON object,
            // lands in the catch.
            JsonObject reply = Ion.with(context).load("POST", controller.addLikeUrl)
                    .setTimeout(12000)
                    .setBodyParameter("articleid", String.valueOf(article.getId()))
                    .setBodyParameter("usrid", sp.getString("italyusrid", "italyusrid"))
                    .setBodyParameter("lang", "EN")
                    .asJsonObject().get();
            // A reply without "likes" is handled like a failure: null is returned.
            if (reply != null && reply.get("likes") != null) {
                return reply.get("likes").getAsInt();
            }
        } catch (Exception e) {
            Log.w("LikeTask", "Like of article " + article.getId() + " failed", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Integer likes) {
        // Null means the request failed, so the count and the like permission stay as they were.
        if (likes != null) {
            article.setLikes(likes);
            article.setLikeAllowed(false);
        }
        if (article.getListener() != null) {
            article.getListener().onLikesChanged(article);
        }
    }
}
