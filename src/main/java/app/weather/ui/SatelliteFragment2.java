package app.weather.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import app.weather.UiEvent;
import app.weather.WeatherController;
import app.weather.WeatherControllerImpl;
import app.weather.util.ServiceLocator;

import com.apps.mainpage.BaseWidgetFragment;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.italy.R;

import j9.u_2;

import java.util.Locale;

/**
 * Widget that fetches the technical maps list and shows each entry's "sattelite" image. It shares
 * its layout with RadarFragment.
 */
public class SatelliteFragment2 extends BaseWidgetFragment {

    String requestUrl;

    private View rootView;

    /**
     * A null or empty url skips loading. The listener only forwards to onImageLoadFinished.
     */
    private void loadSatelliteImage(ImageView imageView, String url, Context context) {
        u_2.b_2 builder = new u_2.b_2(MeteoMaroc.getAppContext());
        builder.b(new u_2.d_2() {
            @Override
            public void a(u_2 loader, Uri uri, Exception exc) {
                SatelliteFragment2.this.onImageLoadFinished();
            }

        });

        if (url != null && !"".equals(url)) {
            builder.a().l(url).i(imageView);
        }

    }

    /**
     * Hook called by the image listener. It does nothing here.
     */
    public void onImageLoadFinished() {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Opens the technical map screen with no place.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        final WeatherController weatherController = (WeatherController) ServiceLocator.getService(WeatherControllerImpl.class.getName());
        weatherController.recordNavigation(UiEvent.MAP_MODE_SELECTION);
        final MainActivity activity = weatherController.getActivity();
        activity.restoreFragment(activity.getString(R.string.drawer_technical_map_title), null);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public View x0(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.widget_fragment_satelite, viewGroup, false);
        final WeatherController weatherController = (WeatherController) ServiceLocator.getService(WeatherControllerImpl.class.getName());
        // technicalMapsUrl must already carry a query string, because this appends with "&".
        // phonelang is the display name of the default locale's language.
        requestUrl = ((WeatherControllerImpl) weatherController).technicalMapsUrl + "&count=Italy&phonelang=" + Locale.getDefault().getDisplayLanguage();
        ((z8.b_2) w8.j_2.o(E())
                .k(requestUrl))
                .e()
                .i(new m8.e_2<z7.g_2>() {
                    @Override
                    public void a(Exception e, z7.g_2 result) {

                        // On error the image view keeps its inflated visibility.
                        if (e != null) {
                            return;
                        }
                        if (result != null) {
                            // Every entry targets the same R.id.image view, so the last entry's
                            // load is the one meant to remain.
                            for (int i = 0; i < result.size(); i++) {
                                z7.m_2 satelliteJson = result.t(i).i();
                                ImageView imageView = (ImageView) SatelliteFragment2.this.rootView.findViewById(R.id.image);
                                imageView.setVisibility(View.VISIBLE);
                                // The key must match the payload field exactly as spelled,
                                // "sattelite".
                                final String url = satelliteJson.v("sattelite").m();
                                loadSatelliteImage(imageView, url, SatelliteFragment2.this.E());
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
