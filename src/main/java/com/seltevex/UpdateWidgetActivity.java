/*
 * Lets the user choose or change a city for a widget. It is opened with extras that name the
 * widget type, the widget id and whether it is the default widget. It tints the action bar from
 * the current day part and theme, then puts exactly one fragment into content_frame. That fragment
 * is a search fragment for the additional map widget, a city picker chosen by Remote Config for
 * the default widget, or a widget city selector otherwise. The first and last get a WidgetConfig
 * carrying the type and id.
 */
package com.seltevex;

import app.city.CityMapFragment;
import app.city.CitySearchFragment;
import app.city.CitySelectFragment;
import app.city.WidgetCitySelectFragment;
import app.city.MapCityFragment;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.appcompat.app.AppCompatActivity;

import app.weather.util.ConditionResolver;
import app.weather.util.ServiceLocator;

import com.apps.mainpage.WidgetConfig;
import com.apps.mainpage.WidgetType;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import com.seltevex.weather.italy.R;

import app.weather.DayPart;
import app.weather.WeatherController;
import app.weather.WeatherController2;

public class UpdateWidgetActivity extends AppCompatActivity {

	private FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.addwidgetactivitylayout);

		WeatherController weatherController = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());

		// The day part comes from the controller's values, the first being the date-format mode
		// that the splash sets from the remote hour. It selects the index of the header drawable.
		DayPart dayPart = ConditionResolver
				.resolveDayPart(weatherController.getDateFormatMode(),weatherController.getMaxForecastItems(),
						weatherController.getTimeoutSeconds(),
						weatherController.getMaxDescriptionLength());

		if (getSupportActionBar() != null) {
			// Without a theme, the bar keeps its default background and gets no Up arrow.
			if (weatherController.getAppTheme() != null) {
				getSupportActionBar().setBackgroundDrawable(weatherController.getAppTheme().getHeaderDrawable(ConditionResolver.getThemeIndex(dayPart)));
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			}
		}

		fragmentManager = getSupportFragmentManager();

		String widgetType = getIntent().getStringExtra("KEY_WIDGET_TYPE");
		// Missing extras give id 0 and a non-default widget. A missing type is null, matches no
		// key, and ends in WidgetCitySelectFragment.
		int widgetId = getIntent().getIntExtra("KEY_WIDGET_ID", 0);
		boolean isDefaultWidget = getIntent().getBooleanExtra("KEY_WIDGET_IS_DEFAULT", false);

		if (WidgetType.MAP_ADDITIONAL.getKey().equals(widgetType)) {
			final WidgetConfig widgetConfig = new WidgetConfig();
			widgetConfig.setType(widgetType);
			widgetConfig.setIndex(widgetId);

			final CitySearchFragment fragment
					= new CitySearchFragment(widgetConfig, true);

			fragmentManager.beginTransaction()
					.replace(R.id.content_frame, fragment)
					.commit();
		} else {
			if (isDefaultWidget) {
				// "google" gives MapCityFragment and "webview" gives CityMapFragment. Anything
				// else, including the empty string Remote Config returns for an unset key, gives
				// CitySelectFragment.
				String searchFunction = FirebaseRemoteConfig
						.getInstance().getString("searchfunction");

				Fragment f;

				if ("google".equals(searchFunction)) {
					f = MapCityFragment.newInstance("");
				} else if ("webview".equals(searchFunction)) {
					f = new CityMapFragment();
				} else {
					f = CitySelectFragment.newInstance("");
				}

				fragmentManager.beginTransaction()
						.replace(R.id.content_frame, f)
						.commit();
			} else {
				final WidgetConfig widgetConfig = new WidgetConfig();
				widgetConfig.setType(widgetType);
				widgetConfig.setIndex(widgetId);

				WidgetCitySelectFragment fragment2 = new WidgetCitySelectFragment(widgetConfig, true);

				fragmentManager.beginTransaction()
						.replace(R.id.content_frame, fragment2)
						.commit();
			}
		}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
