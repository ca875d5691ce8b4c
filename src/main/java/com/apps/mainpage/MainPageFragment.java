/*
 * Builds the home dashboard. onCreateView inflates the layout, hands the scroll view to the
 * TableauDeBordView, hides or loads the ad and registers this fragment as a preferences listener.
 * populateWidgets clears the dashboard, adds an Italy map tile and six tiles for the saved
 * favourite city, then adds the user's saved tiles. It runs on every resume and on any change to a
 * preference key beginning with "widget" while the page is resumed. The map tile's settings are
 * also stored as JSON under "mywidget0".
 */
package com.apps.mainpage;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;
import com.seltevex.weather.italy.R;

import java.util.HashMap;
import java.util.List;

import com.google.gson.Gson;
import app.weather.util.ServiceLocator;
import app.weather.WeatherController;
import app.weather.WeatherController2;

/**
 * Home screen. Each time onResume() runs, it rebuilds a fixed set of tiles, then the saved ones, into the TableauDeBordView.
 */
public class MainPageFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener,View.OnClickListener{

	private ScrollView scrollView;
	private View rootView;

	private List<WidgetConfig> widgets;
	private TableauDeBordView dashboard;



	private void populateWidgets() {

		// Clearing first keeps repeated calls from stacking duplicate tiles.
		dashboard.clearWidgets();

		widgets = DefaultWidgetProvider.getInstance().getWidgets();

		WeatherController controller = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(controller.getActivity());


		// With no saved favourite, the city tiles use id "410" and name "Roma".
		String initialcity = pref.getString("italycityidString", "410");
		String cityName = pref.getString("italydisplayedfavoriscity", "Roma");

		int widgetcount = 0;

		WidgetConfig newConfig =null;
		TileWidgetView view = null;

		pref.getString("mywidget" + widgetcount, "");
		newConfig = new WidgetConfig();
		newConfig.setActive(true);
		newConfig.setType(WidgetType.MAP_ADDITIONAL.getKey());
		HashMap<String, String> extras = new HashMap<>();
		extras.put("country","Italy");
		newConfig.setExtras(extras);
		newConfig.setTitleVisible(controller.isWidgetTitleVisible());
		newConfig.setCityName("Italy");
		newConfig.setRegionCode("13");
		// The map tile gets index 0, and widgetcount then becomes 1.
		newConfig.setIndex(widgetcount++);
		view = new TileWidgetView(controller.getActivity(),newConfig);
		view.setOnClickListener(this);
		dashboard.addWidget(view);
		Gson jsonConverter = new Gson();
		SharedPreferences.Editor editor = pref.edit();
		pref.getInt("mywidgetnumber", 0);

		// This key starts with "my", not "widget", so committing it on each rebuild does not pass
		// the listener's filter and cause another rebuild.
		editor.putString("mywidget0", jsonConverter.toJson(newConfig));
		editor.commit();


		// The remaining fixed tiles carry the favourite city and keep WidgetConfig's default index
		// 0.
		newConfig = new WidgetConfig();
		newConfig.setActive(true);
		newConfig.setType(WidgetType.CITY_IMAGE.getKey());
		newConfig.setCityId(initialcity);
		newConfig.setCityName(cityName);
		view = new TileWidgetView(controller.getActivity(),newConfig);
		view.setOnClickListener(this);
		dashboard.addWidget(view);

		newConfig = new WidgetConfig();
		newConfig.setActive(true);
		newConfig.setType(WidgetType.HOURLY.getKey());
		newConfig.setCityId(initialcity);
		newConfig.setCityName(cityName);
		view = new TileWidgetView(controller.getActivity(),newConfig);
		view.setOnClickListener(this);

		dashboard.addWidget(view);

		// The alert tile has no city id; its title is hidden and its name comes from a string
		// resource.
		newConfig = new WidgetConfig();
		newConfig.setType(WidgetType.ALERT.getKey());
		newConfig.setTitleVisible(false);
		newConfig.setCityName(controller.getActivity().getResources().getString(R.string.alert_widget_title));
		newConfig.setActive(true);

		view = new TileWidgetView(controller.getActivity(), newConfig);
		view.setOnClickListener(this);

		dashboard.addWidget(view);

		newConfig = new WidgetConfig();
		newConfig.setType(WidgetType.CITY_ONE_DAY.getKey());
		newConfig.setActive(true);
		newConfig.setCityId(initialcity);
		newConfig.setCityName(cityName);
		view = new TileWidgetView(controller.getActivity(), newConfig);
		view.setOnClickListener(this);
		dashboard.addWidget(view);

		newConfig = new WidgetConfig();
		newConfig.setType(WidgetType.EPHEMERIS.getKey());
		// Only the ephemeris tile is marked not refreshable; the others keep the default true.
		newConfig.setRefreshable(false);
		newConfig.setActive(true);
		newConfig.setCityId(initialcity);
		newConfig.setCityName(cityName);
		view = new TileWidgetView(controller.getActivity(), newConfig);
		view.setOnClickListener(this);
		dashboard.addWidget(view);



		newConfig = new WidgetConfig();
		newConfig.setType(WidgetType.CITY_ONE_PERIOD.getKey());
		newConfig.setActive(true);
		newConfig.setCityId(initialcity);
		newConfig.setCityName(cityName);
		view = new TileWidgetView(controller.getActivity(), newConfig);
		dashboard.addWidget(view);

		// Then the tiles the user saved, as the widget chooser and the city screens write them:
		// "widget1" to "widget<widgetnumber>". A deleted entry leaves a gap, which is skipped.
		int savedCount = pref.getInt("widgetnumber", 0);
		// The loop runs from 1 to widgetnumber inclusive. With widgetnumber 3 and widget2 removed,
		// the missing key reads as "", Gson returns null for empty input, and only widget1 and
		// widget3 become tiles.
		for (int i = 1; i <= savedCount; i++) {
			WidgetConfig saved = jsonConverter.fromJson(pref.getString("widget" + i, ""), WidgetConfig.class);
			if (saved != null) {
				view = new TileWidgetView(controller.getActivity(), saved);
				view.setOnClickListener(this);
				dashboard.addWidget(view);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding on every resume picks up saved-tile changes made while the page was hidden,
		// because the listener ignores them then.
		this.populateWidgets();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		// A saved tile changed or was deleted while this page is shown: rebuild the tiles.
		if (key != null && key.startsWith("widget") && isResumed()) {
			// isResumed() skips changes made while the page is hidden, and onResume picks those up
			// later. The null check covers clear(), which reports a null key on newer Android
			// versions. "widgetnumber" also starts with "widget", so changing it triggers a
			// rebuild too.
			populateWidgets();
		}
	}

	@Override
	public void onClick(View view) {

	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_pageprincipale, container, false);
		
		scrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
		
		AdView adView = ((AdView) rootView.findViewById(R.id.admainmap));
		LinearLayout mainPageLayout = (LinearLayout)rootView.findViewById(R.id.main_page_layout);

		dashboard = (TableauDeBordView) rootView.findViewById(R.id.vgv);

		dashboard.setScrollView(scrollView);
		WeatherController controller = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());


		// Without ads, the main layout is set to fill its parent with no margins and the ad view
		// is hidden; the cast to RelativeLayout.LayoutParams relies on that layout's parent being
		// a RelativeLayout.
		if(!controller.isAdsEnabled())
		{
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			params.setMargins(0,0,0,0);
			mainPageLayout.setLayoutParams(params);
			adView.setVisibility(View.GONE);
		}


		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(controller.getActivity());
		// The change callback rebuilds the tiles when a saved tile changes while the page is shown.
		prefs.registerOnSharedPreferenceChangeListener(this);

		// The ads flag is read again: with ads off the ad view is hidden, and with ads on the
		// request built by the controller is loaded.
		if(!controller.isAdsEnabled())
		{
			adView.setVisibility(View.GONE);
		}else {
			adView.loadAd(controller.buildAdRequest());
		}

		return rootView;
	}

}
