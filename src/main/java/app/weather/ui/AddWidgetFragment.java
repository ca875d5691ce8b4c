/*
 * Shows a home-page tile whose only job is to open the widget-adding screen. onCreateView inflates
 * the tile and registers the fragment as its click listener, and onClick starts AddWidgetActivity.
 * When an animation that uses this fragment as listener ends, the fragment asks the main activity,
 * reached through the service-located weather controller, to bring back the forecast map fragment.
 */
package app.weather.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.apps.mainpage.BaseWidgetFragment;
import com.seltevex.AddWidgetActivity;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.italy.R;

import app.weather.WeatherController;
import app.weather.WeatherController2;
import app.weather.util.ServiceLocator;

public class AddWidgetFragment extends BaseWidgetFragment {

    private View addWidgetView;

    @Override
    public void onAnimationEnd(Animation animation) {
        ServiceLocator locator = ServiceLocator.INSTANCE;
        WeatherController p = (WeatherController)ServiceLocator.getService(WeatherController2.class.getName());
        MainActivity main = p.getActivity();
        main.restoreFragment(main.getString(R.string.drawer_weather_forecast_map_title), null);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onClick(View v)
    {

        // The target class alone picks the screen to open; no extras travel with the intent.
        Intent launchIntent = new Intent(MeteoMaroc.getAppContext(), AddWidgetActivity.class);

        startActivity(launchIntent);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        addWidgetView = inflater.inflate(R.layout.item_home_widget_add_widget, container, false);
        // The listener sits on the whole inflated tile, so a tap anywhere inside it reaches
        // onClick.
        addWidgetView.setOnClickListener(this);
        return addWidgetView;
    }

    @Override
    public String getSubtitle() {
        return "";
    }
}
