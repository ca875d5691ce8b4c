/*
 * Shows a radar image in a widget. onCreateView fetches a JSON array from the controller's
 * technical maps URL and loads each entry's "radar" URL with Picasso into the layout's single
 * image view. When the animation ends, a navigation event is recorded and the technical map screen
 * opens without a place.
 */
package app.weather.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import app.weather.UiEvent;
import app.weather.WeatherController;
import app.weather.WeatherController2;
import app.weather.util.ServiceLocator;

import com.apps.mainpage.BaseWidgetFragment;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.italy.R;

import com.squareup.picasso.Picasso;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.Locale;

public class RadarFragment extends BaseWidgetFragment {

    /**
     * Set in onCreateView from the controller's technicalMapsUrl, fixed query parameters and the
     * default locale's display language.
     */
    String requestUrl;

    private View rootView;

    /**
     * Builds a new Picasso instance on every call so it can attach a listener that calls
     * onImageLoadFinished, but only when a load fails. A null or empty URL skips the load and
     * leaves the view as it is.
     */
    private void loadRadarImage(ImageView imageView, String url) {
        Picasso.Builder builder = new Picasso.Builder(MeteoMaroc.getAppContext());
        builder.listener(new Picasso.Listener() {
            @Override
            public void onImageLoadFailed(Picasso loader, Uri uri, Exception exc) {
                RadarFragment.this.onImageLoadFinished();
            }

        });

        if (url != null && !"".equals(url)) {
            builder.build().load(url).into(imageView);
        }

    }

    /**
     * Called from the Picasso failure listener.
     */
    public void onImageLoadFinished() {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        final WeatherController weatherController = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());
        weatherController.recordNavigation(UiEvent.MAP_MODE_SELECTION);
        final MainActivity activity = weatherController.getActivity();
        // Passes null as the place, unlike the forecast widget, which opens a specific city.
        activity.restoreFragment(activity.getString(R.string.drawer_technical_map_title), null);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated here and read by the Ion callback to find the image view.
        rootView = layoutInflater.inflate(R.layout.widget_fragment_satelite, viewGroup, false);
        final WeatherController weatherController = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());
        requestUrl = ((WeatherController2) weatherController).technicalMapsUrl + "&count=Italy&phonelang=" + Locale.getDefault().getDisplayLanguage();
        Ion.with(MeteoMaroc.getAppContext())
                .load(requestUrl)
                .asJsonArray()
                .setCallback(new FutureCallback<JsonArray>() {
                    @Override
                    public void onCompleted(Exception e, JsonArray result) {

                        // On a request error nothing changes, so the image view keeps the
                        // visibility the layout gives it.
                        if (e != null) {
                            return;
                        }
                        if (result != null) {
                            // Every entry targets the same image view, which is made visible
                            // before its URL is checked. Each later load is requested on top of
                            // the earlier ones, so the last entry is the last request into the
                            // view.
                            for (int i = 0; i < result.size(); i++) {
                                JsonObject satelliteJson = result.get(i).getAsJsonObject();
                                ImageView imageView = (ImageView) RadarFragment.this.rootView.findViewById(R.id.image);
                                imageView.setVisibility(View.VISIBLE);
                                final String url = satelliteJson.get("radar").getAsString();
                                loadRadarImage(imageView, url);
                            }
                        }
                    }
                });
        return rootView;
    }

    @Override
    public String getSubtitle() {
        return "";
    }
}
