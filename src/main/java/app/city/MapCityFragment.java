package app.city;

import android.app.Activity;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.UpdateWidgetActivity;
import com.seltevex.weather.italy.R;

import app.maps.wrap.c_2;

import app.weather.Callback;
import app.weather.Place;
import app.weather.WeatherController;
import app.weather.WeatherController2;

import app.weather.util.ServiceLocator;
import storage.CoordinateStore;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Map-based city picker. Tapping the marker or its info window saves the marker position as the
 * current city; reverse geocoding supplies the name and the list entries.
 */
public class MapCityFragment extends Fragment implements Callback, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, d4.e_2 {

    public c_2 googleMap;
    String cityName = "";
    /**
     * Defaults until reverse geocoding overwrites them; onCityPicked saves whatever is here, even
     * if no lookup has answered.
     */
    String countryCode = "IT";
    String regionName = "Roma";
    ArrayList<Place> cityResults = new ArrayList<Place>();
    ListView cityList;
    WeatherController locationManager;
    private MapView mapView;
    View rootView;
    ProgressBar progressBar;
    int selectedIndex = -1;
    private c_2 mapController;

    public static MapCityFragment newInstance(String cityName) {
        Bundle args = new Bundle();
        args.putString("search", cityName);

        MapCityFragment fragment = new MapCityFragment();
        fragment.z1(args);

        return fragment;
    }

    /**
     * Saves the marker position as "lat;lon". The US locale keeps '.' as decimal separator so the
     * id can be split on ';' and parsed back; "###.##" rounds to two decimals and drops trailing
     * zeros, e.g. 41.90412, 12.4963 gives "41.9;12.5".
     */
    private void onCityPicked(f4.d_2 marker) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MeteoMaroc.c());

        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        decimalFormat.applyPattern("###.##");
        LatLng pos = marker.a();

        String formatted = decimalFormat.format(pos.a) + ";" + decimalFormat.format(pos.b);

        locationManager.setCityId(formatted);
        locationManager.setDisplayedCity(marker.b());

        SharedPreferences.Editor editor = settings.edit();

        // All four keys go in one commit.
        editor.putString("italydisplayedfavoriscity", marker.b());
        editor.putString("italycityidString", formatted);
        editor.putString("italycountrycode", countryCode);
        editor.putString("italyregioncode", regionName);
        editor.commit();

        Activity activity = x();
        if (activity != null & activity instanceof UpdateWidgetActivity) {
            activity.onBackPressed();
        } else {
            ((MainActivity) x()).showMainPage();
        }
    }

    /**
     * The map is requested only while googleMap is unset, so a later call does not register this
     * again.
     */
    @Override
    public void O0() {
        super.O0();
        if (mapView != null) {
            mapView.c();
            if (googleMap == null) {
                mapView.a(this);
            }
        }
    }

    @Override
    public void g(final c_2 googleMap) {
        this.googleMap = googleMap;
        googleMap.f(1);

        d4.g_2 uiSettings = this.googleMap.d();

        uiSettings.a(true);
        uiSettings.e(false);
        uiSettings.b(false);
        uiSettings.c(false);
        uiSettings.d(false);

        mapController = googleMap;

        final c_2.c_3 infoWindowListener = new c_2.c_3() {
            @Override
            public void a(f4.d_2 marker) {
                MapCityFragment.this.onCityPicked(marker);
            }
        };

        final c_2.d_2 marketListener = new c_2.d_2() {
            @Override
            public boolean a(f4.d_2 marker) {
                MapCityFragment.this.onCityPicked(marker);
                return false;
            }
        };

        googleMap.i(infoWindowListener);
        mapController.j(marketListener);

        String bounds = locationManager.getMapBounds();

        // Bounds hold "lat1;lon1;lat2;lon2"
        String[] parsedbounds = bounds.split(";");

        // An id without ';', such as the "-1" code of a list pick, cannot be read as coordinates,
        // so it falls back to Roma's.
        if (!locationManager.getCityId().contains(";")) {
            locationManager.setCityId("41.904;12.49");
            locationManager.setDisplayedCity("Roma");
        }

        String cityId = locationManager.getCityId();

        String[] parsedCityId = cityId.split(";");
        // Expects exactly "lat;lon" with '.' decimals; other separators make parseDouble throw.
        final LatLng cityGoogleCoordinates = new LatLng(Double.parseDouble(parsedCityId[0]), Double.parseDouble(parsedCityId[1]));

        final f4.d_2 marker = mapController.a(new f4.e_2().G(cityGoogleCoordinates).I(locationManager.getDisplayedCity())
                .H(R().getString(R.string.select_location_from_map)));

        this.googleMap.b(d4.b_2.a(cityGoogleCoordinates, 9.0F));
        // Needs four numeric parts in the order of the bounds comment above, or this throws.
        mapController.e(new LatLngBounds(new LatLng(Double.parseDouble(parsedbounds[0]), Double
                .parseDouble(parsedbounds[1])), new LatLng(Double.parseDouble(parsedbounds[2]), Double.parseDouble(parsedbounds[3]))));

        // Each time this fires the marker moves to the position read from the map, so a tap picks
        // the point shown.
        googleMap.h(new c_2.b_2() {
            @Override
            public void e() {
                LatLng pos = googleMap.c().a;
                marker.c(pos);
            }
        });

        googleMap.g(new MapInitializer(this, googleMap, marker));
    }

    /**
     * Positions match cityResults because the adapter is built from a snapshot of it. Geocoded
     * entries carry code "-1", which the map later treats as having no coordinates.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

        if (locationManager != null && cityResults.size() > 0) {
            Place place = cityResults.get(arg2);
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MeteoMaroc.c());

            String cityName = settings.getString("italycityname", "Roma");

            ((CoordinateStore) ServiceLocator.get(CoordinateStore.class.getName())).saveCity(place.getName(), place.getTimezone());

            locationManager.setCityId(place.getCode());
            locationManager.setDisplayedCity(place.getName());

            SharedPreferences.Editor editor = settings.edit();

            editor.putString("italydisplayedfavoriscity", place.getName());
            editor.putString("italycityname", place.getCode());
            editor.commit();

            // Outside the main activity the host is closed; inside it the page is switched
            // instead.
            if (x() != locationManager.getMainActivity()) {
                x().finish();
            } else {
                locationManager.getMainActivity().showMainPage();
            }
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        if (locationManager != null && cityResults.size() > 0) {

            Place place = cityResults.get(arg2);

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MeteoMaroc.c());
            String cityName = settings.getString("italycityname", "Roma");

            String displayedName = settings.getString("italydisplayedfavoriscity", "Roma");

            ((CoordinateStore) ServiceLocator.get(CoordinateStore.class.getName())).saveCity(place.getName(), place.getTimezone());

            locationManager.setCityId(place.getCode());
            locationManager.setDisplayedCity(place.getName());

            SharedPreferences.Editor editor = settings.edit();

            editor.putString("italydisplayedfavoriscity", place.getName());
            editor.putString("italycityname", place.getCode());
            editor.commit();

            ((MainActivity) x()).showMainPage();

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    @Override
    public void refreshView() {
        if (rootView != null) {
            // toArray takes a snapshot, so entries added later by the lookup appear only after the
            // next refresh.
            ArrayAdapter<Object> cityListAdapter = new ArrayAdapter<Object>(rootView.getContext(), android.R.layout.simple_list_item_1,
                    cityResults.toArray());
            if (cityList != null) {
                cityList.setAdapter(cityListAdapter);
            }
        }

        if (!cityName.equals("") && selectedIndex != -1) {
            progressBar.setVisibility(View.GONE);
        }

    }

    @Override
    public View x0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.selectcitylayoutnewgmaps, container, false);

        mapView = (MapView) rootView.findViewById(R.id.mapview);
        mapView.b(savedInstanceState);

        locationManager = (WeatherController) ServiceLocator.get(WeatherController2.class.getName());

        return rootView;
    }

    /**
     * Runs when the map reports it is ready: moves the marker, rebuilds the result list and starts
     * a reverse lookup.
     */
    class MapInitializer implements c_2.a_2 {

        final c_2 googleMap;
        final f4.d_2 marker;
        final MapCityFragment cityFragment;

        MapInitializer(MapCityFragment cityFragment, final c_2 googleMap, final f4.d_2 marker) {

            this.cityFragment = cityFragment;

            this.googleMap = googleMap;
            this.marker = marker;
        }

        @Override
        public void i() {
            LatLng pos = googleMap.c().a;
            marker.c(pos);

            Locale loc = new Locale("en");
            Geocoder coder = new Geocoder(cityFragment.locationManager.getMainActivity(), loc);
            // Must be assigned before the task starts, because the task appends to the fragment's
            // current list.
            cityResults = new ArrayList<Place>();

            ReverseGeocodeTask task = new ReverseGeocodeTask(this);
            task.execute(pos);

            // Default locale, unlike onCityPicked: a display name only, e.g. "41,9;12,5" on a
            // device using ',' for decimals.
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(2);
            Place place = new Place();
            place.setTimezone("");
            place.setName(df.format(pos.a) + ";" + df.format(pos.b));
            // "-1" marks an entry with no server code.
            place.setCode("-1");
            place.setLatitude(pos.a);
            place.setLongitude(pos.b);
            cityResults.add(place);

            refreshView();
        }

        class ReverseGeocodeTask extends AsyncTask<LatLng, Void, Address> {
            final MapInitializer initializer;

            @Override
            protected Address doInBackground(LatLng... positions) {
                try {
                    Geocoder coder = new Geocoder(initializer.cityFragment.locationManager.getMainActivity());

                    // Up to five addresses; each one with a locality adds an entry at the tapped
                    // coordinates, not the address's own.
                    List<Address> results = coder.getFromLocation(positions[0].a, positions[0].b, 5);
                    System.out.println(results);

                    if (results.size() > 0) {

                        for (int i = 0; i < results.size(); i++) {
                            String thisCityName = results.get(i).getLocality();
                            if (thisCityName != null) {
                                Place place = new Place();
                                place.setTimezone("");
                                place.setName(thisCityName);
                                place.setCode("-1");
                                place.setLatitude(positions[0].a);
                                place.setLongitude(positions[0].b);
                                initializer.cityFragment.cityResults.add(place);
                            }
                        }

                        // Marker title comes from the first result: its locality, otherwise its
                        // first address line, otherwise the coordinates.
                        String tempcityname = results.get(0).getLocality();

                        if (tempcityname == null) {
                            tempcityname = results.get(0).getAddressLine(0);
                        }

                        initializer.cityFragment.countryCode = results.get(0).getCountryCode();
                        initializer.cityFragment.regionName = results.get(0).getAdminArea();
                        if (tempcityname != null) {
                            initializer.cityFragment.cityName = tempcityname;
                        } else {

                            DecimalFormat df = new DecimalFormat();
                            df.setMaximumFractionDigits(2);

                            initializer.cityFragment.cityName = df.format(positions[0].a) + ";" + df.format(positions[0].b);
                        }
                    }
                } catch (IOException ex) {

                    DecimalFormat df = new DecimalFormat();
                    df.setMaximumFractionDigits(2);

                    initializer.cityFragment.cityName = df.format(positions[0].a) + ";" + df.format(positions[0].b);
                }
                // Results travel through the fragment fields, not the return value.
                return null;
            }

            @Override
				protected void onPostExecute(Address address) {
                // Runs on the main thread, so the marker is updated here rather than in
                // doInBackground.
                initializer.marker.d(initializer.cityFragment.cityName);
                initializer.marker.e();

            }

            ReverseGeocodeTask(MapInitializer initializer) {
                this.initializer = initializer;
            }
        }
    }
}
