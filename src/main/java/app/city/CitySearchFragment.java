/*
 * Lets the user pick a country for a widget configuration by searching a continent-grouped list
 * downloaded over HTTP. The search button's listener shows the progress bar and calls searchCities
 * with the typed text. The Ion callback filters the downloaded continents into cityGroups and
 * calls refresh, which puts a new CityGroupAdapter on the expandable list. onCreateView must run
 * first, because it sets rootView and expandableList and starts the first search itself. A child
 * click then either stores a new numbered widget configuration or rewrites the stored one at
 * widgetConfig's index, and closes the host activity.
 */
package app.city;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import app.weather.Callback;
import app.weather.ContinentGroup;
import app.weather.Country;
import app.weather.MapsContainer;
import app.weather.MessageType;
import app.weather.Region;
import app.weather.WeatherController;
import app.weather.WeatherController2;

import com.apps.mainpage.WidgetConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.seltevex.weather.italy.R;

import app.weather.util.ServiceLocator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class CitySearchFragment extends Fragment implements Callback, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener,
		ExpandableListView.OnChildClickListener {

	/**
	 * Null until the first successful download, and refresh does nothing while it is null.
	 * onChildClick indexes it by the expandable list's group and child positions.
	 */
	ArrayList<Region> cityGroups;
	private WeatherController weatherController;
	View rootView;
	private WidgetConfig widgetConfig;
	ExpandableListView expandableList;
	/**
	 * False adds a new widget under the next free number; true edits the configuration already
	 * stored at widgetConfig's index.
	 */
	boolean updateExisting;

	/**
	 * Rebuilt before each request. If building it throws, it keeps its last value, which is empty
	 * before the first search.
	 */
	String requestUrl = "";

	public CitySearchFragment(WidgetConfig widgetConfig, boolean updateExisting) {
		this.widgetConfig = widgetConfig;
		this.updateExisting = updateExisting;
	}

	public void searchCities(String query) {

		try {
			requestUrl = WeatherController2.MAPS_URL + "?lang=EN&phonelang=" + Locale.getDefault().getLanguage() + "&encrypt=no";
		} catch (Exception e) {

		}

		// The download runs asynchronously, so searchCities returns at once and the result arrives
		// only in onCompleted.
		Builders.Any.B build = Ion.with(getContext()).load(requestUrl);
		build.as(new TypeToken<MapsContainer>() {
		}).setCallback(new FutureCallback<MapsContainer>() {
			@Override
			public void onCompleted(Exception e, MapsContainer container) {
				// On failure the old groups stay and refreshView is not called, but the search is
				// over, so the progress bar stops.
				if (e != null) {
					rootView.findViewById(R.id.search_progressbar).setVisibility(View.INVISIBLE);
					return;
				}
				// A fresh list, so groups from the previous search never mix with these.
				cityGroups = new ArrayList<>();
				// The typed text keeps the countries whose shown or own name holds it, in any case;
				// an empty text keeps them all.
				String typed = query.trim().toLowerCase(Locale.ROOT);

				// For the query " Ita ", typed is "ita". A country shown as "Italia" is kept, one
				// named only "France" is dropped, and a continent left with no countries is
				// skipped below.
				for (ContinentGroup mapMainObject : container.getMaps()) {
					ArrayList<Country> countries = new ArrayList<>();

					for (Country country : mapMainObject.getCountries()) {
						if (!country.getDisplayedName().toLowerCase(Locale.ROOT).contains(typed)
								&& !country.getName().toLowerCase(Locale.ROOT).contains(typed)) {
							continue;
						}
						countries.add(country);
					}
					// A continent with no matching country is left out.
					if (countries.isEmpty()) {
						continue;
					}

					Region mapObjArray = new Region();
					mapObjArray.setName(mapMainObject.getContinent());
					mapObjArray.setCountries(countries);
					cityGroups.add(mapObjArray);
				}
				// Replaces the list adapter and hides the progress bar.
				refresh();
			}
		});
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Without a controller, or before any groups exist, a click saves nothing and shows
		// nothing.
		if (weatherController != null && cityGroups.size() > 0) {
			Country country = cityGroups.get(groupPosition).getCountries().get(childPosition);
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
			Gson gson = new Gson();
			String settingString;
			SharedPreferences.Editor editor = settings.edit();
			String messageInfo = getString(R.string.widget_city_name_update);
			if (updateExisting == false) {
				// For example, a stored "widgetnumber" of 3 gives 4, so the config is written
				// under "widget4" and the counter becomes 4 in the same commit.
				int widgetNumber = settings.getInt("widgetnumber", 0);
				widgetNumber = widgetNumber + 1;
				widgetConfig.setType(widgetConfig.getType());
				widgetConfig.setIndex(widgetNumber);
				// A new widget takes the country's own name, while the update branch below stores
				// the displayed name.
				widgetConfig.setCityName(country.getName());
				widgetConfig.setRegionCode(String.valueOf(country.getId()));
				widgetConfig.setTitleVisible(widgetConfig.isTitleVisible());
				HashMap<String, String> extras = new HashMap<String, String>();
				extras.put("country", country.getCountryCode());
				widgetConfig.setExtras(extras);
				editor.putInt("widgetnumber", widgetNumber);
				settingString = gson.toJson(widgetConfig);
				editor.putString("widget" + widgetNumber, settingString);
				widgetConfig.setTitleVisible(widgetConfig.isTitleVisible());
				editor.commit();
				messageInfo = getString(R.string.widget_added);
			} else {
				// An empty or missing entry gives null from Gson, so nothing is written. The
				// update message is still shown and the activity still closes.
				settingString = settings.getString("widget" + widgetConfig.getIndex(), "");
				WidgetConfig widget = gson.fromJson(settingString, WidgetConfig.class);
				if (widget != null) {
					HashMap<String, String> extras = new HashMap<String, String>();
					extras.put("country", country.getCountryCode());
					widget.setExtras(extras);
					widget.setCityName(country.getDisplayedName());
					widget.setRegionCode(String.valueOf(country.getId()));
					settingString = gson.toJson(widget);
					editor.putString("widget" + widgetConfig.getIndex(), settingString);
					editor.commit();
				}
			}

			// messageInfo keeps the update text unless the new-widget branch replaced it.
			weatherController.getActivity().showTemporaryFragment(getString(R.string.widget_management), messageInfo, MessageType.INFORMATION);
			// Both branches end here by closing the host activity.
			getActivity().finish();
		}
		// Returns false whether or not anything was saved.
		return false;
	}

	/**
	 * Plain item clicks and selections are ignored; country picks arrive only through
	 * onChildClick.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public void refresh() {
		// A missing result leaves the current adapter and progress bar as they are; an empty one
		// stops the spinner and empties the list.
		if (cityGroups != null) {
			if (rootView != null) {
				ImageView imgv = (ImageView) rootView.findViewById(R.id.searchbutton);
				imgv.setVisibility(View.VISIBLE);

				ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.search_progressbar);
				progressBar.setVisibility(View.INVISIBLE);

			}
			// A new adapter on each call, so the list shows exactly the latest cityGroups.
			CityGroupAdapter mMapGroups = new CityGroupAdapter(rootView.getContext(), cityGroups);

			if (expandableList != null) {
				expandableList.setAdapter(mMapGroups);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.selectmaplayout, container, false);

		// Takes the shared controller from the ServiceLocator and registers this fragment with it
		// as a Callback.
		weatherController = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());

		weatherController.addListener(this);

		ImageView imgv = (ImageView) rootView.findViewById(R.id.searchbutton);
		imgv.setOnClickListener(new SearchButtonListener());
		expandableList = (ExpandableListView) rootView.findViewById(R.id.mylist2);
		expandableList.setOnItemSelectedListener(this);
		expandableList.setOnItemClickListener(this);

		expandableList.setOnChildClickListener(this);

		// An empty adapter until the first search result arrives.
		ArrayList<Region> mapGroups = new ArrayList<Region>();

		CityGroupAdapter mMapGroups = new CityGroupAdapter(rootView.getContext(), mapGroups);

		expandableList.setAdapter(mMapGroups);

		InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		// Runs the first search straight away with whatever the text field holds, so an empty
		// field lists every country.
		imgv.callOnClick();

		return rootView;
	}

	/**
	 * Started by the search button, and once from onCreateView.
	 */
	private class SearchButtonListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			ImageView imgv = (ImageView) rootView.findViewById(R.id.searchbutton);

			ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.search_progressbar);
			// Hidden again when a result reaches refreshView.
			progressBar.setVisibility(View.VISIBLE);

			EditText et = (EditText) rootView.findViewById(R.id.citynameedittext);
			String query = et.getText().toString();

			searchCities(query);

			InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard after the request has been started.
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
	}

}
