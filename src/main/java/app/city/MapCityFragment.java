/*
 * Lets the user choose a place by dragging a map under a single marker and tapping it, then saves
 * the choice to the shared controller and the default preferences. onCreateView creates the
 * MapView, onResume asks for the map, and onMapReady places the marker at the controller's
 * selected coordinates. onMapReady also limits the camera to the controller's bounds and registers
 * the camera listeners. Each time the camera stops, MapInitializer moves the marker to the centre,
 * lists a coordinate-named place and starts a ReverseGeocodeTask that fills in cityName,
 * countryCode, regionName and further places. Tapping the marker or its info window calls
 * onCityPicked, while list clicks save a listed place.
 */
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

import app.maps.model.MapMarker;
import app.maps.model.MarkerOptions;
import app.maps.wrap.CameraUpdateFactory;
import app.maps.wrap.GoogleMap;
import app.maps.wrap.OnMapReadyCallback;
import app.maps.wrap.UiSettings;

import app.weather.Callback;
import app.weather.Place;
import app.weather.WeatherController;
import app.weather.WeatherController2;

import app.weather.util.ServiceLocator;
import app.data.CoordinateStore;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MapCityFragment extends Fragment implements Callback, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, OnMapReadyCallback {

    /**
     * Set once onMapReady runs; onResume requests the map only while this is still null.
     */
    public GoogleMap googleMap;
    /**
     * Filled by the ReverseGeocodeTask with the looked-up name or the rounded coordinates, and
     * then used as the marker title.
     */
    String cityName = "";
    /**
     * Defaults until the camera first stops; each stop clears them until its lookup names the point.
     * onCityPicked saves whatever is here.
     */
    String countryCode = "IT";
    String regionName = "Roma";
    /**
     * The list data, rebuilt at each camera stop and extended by the lookup. refresh shows it in
     * cityList, and the item handlers index it by list position.
     */
    ArrayList<Place> cityResults = new ArrayList<Place>();
    ListView cityList;
    WeatherController weatherController;
    private MapView mapView;
    View rootView;
    ProgressBar progressBar;
    int selectedIndex = -1;
    /**
     * The same map object as googleMap once onMapReady has run.
     */
    private GoogleMap mapController;

    /**
     * Stores the search text under "search" in the fragment arguments.
     */
    public static MapCityFragment newInstance(String cityName) {
        Bundle args = new Bundle();
        args.putString("search", cityName);

        MapCityFragment fragment = new MapCityFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Saves the marker's position and title as the selected place. The position is written as
     * "lat;lon" so that onMapReady can split and parse it on the next visit.
     */
    private void onCityPicked(MapMarker marker) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MeteoMaroc.getAppContext());

        // Locale.US forces a dot as the decimal separator. With "###.##", a position of 41.90412,
        // 12.4963 becomes "41.9;12.5".
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        decimalFormat.applyPattern("###.##");
        LatLng pos = marker.getPosition();

        String formatted = decimalFormat.format(pos.latitude) + ";" + decimalFormat.format(pos.longitude);

        weatherController.setSelectedCityId(formatted);
        weatherController.setCityName(marker.getTitle());

        SharedPreferences.Editor editor = settings.edit();

        editor.putString("italydisplayedfavoriscity", marker.getTitle());
        editor.putString("italycityidString", formatted);
        // After a failed lookup both values are written as null, because the failure path never
        // sets them.
        editor.putString("italycountrycode", countryCode);
        editor.putString("italyregioncode", regionName);
        editor.commit();

        // An UpdateWidgetActivity host goes back; any other host is cast to MainActivity and
        // returns to its main page.
        Activity activity = getActivity();
        if (activity != null & activity instanceof UpdateWidgetActivity) {
            activity.onBackPressed();
        } else {
            ((MainActivity) getActivity()).showMainPage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
            // Asks only while no map is set, so resuming after the map is ready does not run
            // onMapReady again.
            if (googleMap == null) {
                mapView.getMapAsync(this);
            }
        }
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.setMapType(1);

        UiSettings uiSettings = this.googleMap.getUiSettings();

        uiSettings.setCompassEnabled(true);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        // Mapped by behaviour, not by member order: the camera listeners below move the marker to
        // where the user drags the map, so scroll gestures stay on.
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setZoomGesturesEnabled(false);

        mapController = googleMap;

        // A tap on the info window and a tap on the marker itself both save the marker's current
        // place.
        final GoogleMap.OnInfoWindowClickListener infoWindowListener = new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(MapMarker marker) {
                MapCityFragment.this.onCityPicked(marker);
            }
        };

        final GoogleMap.OnMarkerClickListener markerListener = new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(MapMarker marker) {
                MapCityFragment.this.onCityPicked(marker);
                return false;
            }
        };

        googleMap.setOnInfoWindowClickListener(infoWindowListener);
        mapController.setOnMarkerClickListener(markerListener);

        String bounds = weatherController.getMapBounds();

        // Bounds hold "lat1;lon1;lat2;lon2"
        String[] parsedbounds = bounds.split(";");

        // A selected id without ';' is replaced by the fixed pair and name, so the split below
        // always yields two numbers. One such id is the "-1" code that a listed place stores
        // through onItemClick.
        if (!weatherController.getSelectedCityId().contains(";")) {
            weatherController.setSelectedCityId("41.904;12.49");
            weatherController.setCityName("Roma");
        }

        String cityId = weatherController.getSelectedCityId();

        String[] parsedCityId = cityId.split(";");
        final LatLng cityGoogleCoordinates = new LatLng(Double.parseDouble(parsedCityId[0]), Double.parseDouble(parsedCityId[1]));

        // The only marker for the whole session; the camera listeners move and retitle it rather
        // than adding new ones.
        final MapMarker marker = mapController.addMarker(new MarkerOptions().position(cityGoogleCoordinates).title(weatherController.getCityName())
                .snippet(getResources().getString(R.string.select_location_from_map)));

        // Starts centred on the selected place at zoom 9.
        this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cityGoogleCoordinates, 9.0F));
        // LatLngBounds takes the south-west corner first and throws if its latitude exceeds the
        // north-east one. The stored bounds must therefore list the southern point first.
        mapController.setLatLngBoundsForCameraTarget(new LatLngBounds(new LatLng(Double.parseDouble(parsedbounds[0]), Double
                .parseDouble(parsedbounds[1])), new LatLng(Double.parseDouble(parsedbounds[2]), Double.parseDouble(parsedbounds[3]))));

        // Each time this fires the marker moves to the position read from the map and the place
        // there is looked up, as when the camera comes to rest, so a tap picks the point shown.
        googleMap.setOnCameraMoveCanceledListener(new GoogleMap.OnCameraMoveCanceledListener() {
            @Override
            public void onCameraMoveCanceled() {
                // Builds a fresh MapInitializer around the same map and marker and runs it at
                // once.
                new MapInitializer(MapCityFragment.this, googleMap, marker).onCameraIdle();
            }
        });

        googleMap.setOnCameraIdleListener(new MapInitializer(this, googleMap, marker));
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

        // arg2 indexes cityResults directly, which matches the list because refresh builds the
        // adapter from cityResults in the same order.
        if (weatherController != null && cityResults.size() > 0) {
            Place place = cityResults.get(arg2);
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MeteoMaroc.getAppContext());

            String cityName = settings.getString("italycityname", "Roma");

            ((CoordinateStore) ServiceLocator.getService(CoordinateStore.class.getName())).save(place.getName(), place.getTimezone());

            // The place's code, not its coordinates, becomes the selected id; onMapReady later
            // replaces an id without ';' with its fallback.
            weatherController.setSelectedCityId(place.getCode());
            weatherController.setCityName(place.getName());

            SharedPreferences.Editor editor = settings.edit();

            editor.putString("italydisplayedfavoriscity", place.getName());
            editor.putString("italycityname", place.getCode());
            editor.commit();

            // A separate host activity is closed. When the fragment lives in the controller's own
            // activity, that activity shows its main page instead.
            if (getActivity() != weatherController.getActivity()) {
                getActivity().finish();
            } else {
                weatherController.getActivity().showMainPage();
            }
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Saves the place the same way as onItemClick, but always returns through MainActivity's
        // main page.
        if (weatherController != null && cityResults.size() > 0) {

            Place place = cityResults.get(arg2);

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MeteoMaroc.getAppContext());
            String cityName = settings.getString("italycityname", "Roma");

            String displayedName = settings.getString("italydisplayedfavoriscity", "Roma");

            ((CoordinateStore) ServiceLocator.getService(CoordinateStore.class.getName())).save(place.getName(), place.getTimezone());

            weatherController.setSelectedCityId(place.getCode());
            weatherController.setCityName(place.getName());

            SharedPreferences.Editor editor = settings.edit();

            editor.putString("italydisplayedfavoriscity", place.getName());
            editor.putString("italycityname", place.getCode());
            editor.commit();

            ((MainActivity) getActivity()).showMainPage();

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    @Override
    public void refresh() {
        // A new adapter over a snapshot of cityResults, so places added later appear only after
        // the next refresh.
        if (rootView != null) {
            ArrayAdapter<Object> cityListAdapter = new ArrayAdapter<Object>(rootView.getContext(), android.R.layout.simple_list_item_1,
                    cityResults.toArray());
            if (cityList != null) {
                cityList.setAdapter(cityListAdapter);
            }
        }

        // The progress bar is hidden only once a name is known and selectedIndex is not -1.
        if (!cityName.equals("") && selectedIndex != -1) {
            progressBar.setVisibility(View.GONE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.selectcitylayoutnewgmaps, container, false);

        mapView = (MapView) rootView.findViewById(R.id.mapview);
        mapView.onCreate(savedInstanceState);

        weatherController = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());

        return rootView;
    }

    /**
     * Camera-stop handler bound to one map and marker. As an inner class, its bare cityResults,
     * countryCode and regionName belong to the fragment that created it, the same object as
     * cityFragment.
     */
    class MapInitializer implements GoogleMap.OnCameraIdleListener {

        final GoogleMap googleMap;
        final MapMarker marker;
        final MapCityFragment cityFragment;

        MapInitializer(MapCityFragment cityFragment, final GoogleMap googleMap, final MapMarker marker) {

            this.cityFragment = cityFragment;

            this.googleMap = googleMap;
            this.marker = marker;
        }

        @Override
        public void onCameraIdle() {
            // The camera centre becomes the marker position, so the marker marks the point the map
            // was dragged to.
            LatLng pos = googleMap.getCameraPosition().target;
            marker.setPosition(pos);

            Locale loc = new Locale("en");
            Geocoder coder = new Geocoder(cityFragment.weatherController.getActivity(), loc);
            cityResults = new ArrayList<Place>();

            // Rounds to at most two fraction digits, using the default locale's number format.
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(2);
            Place place = new Place();
            place.setTimezone("");
            place.setName(df.format(pos.latitude) + ";" + df.format(pos.longitude));
            place.setCode("-1");
            place.setLatitude(pos.latitude);
            place.setLongitude(pos.longitude);
            // The coordinate entry is always first in the list, with any looked-up places after
            // it.
            cityResults.add(place);
            // Until the lookup names the new point, the marker carries its coordinates, so a tap
            // never saves the previous place's name, country or region with this position.
            marker.setTitle(place.getName());
            countryCode = null;
            regionName = null;

            refresh();

            // Started once the list is built, so the task is the only one adding to it.
            ReverseGeocodeTask task = new ReverseGeocodeTask(this);
            task.execute(pos);
        }

        /**
         * Looks up addresses off the main thread and stores the result in the fragment's fields.
         * It then updates the marker on the main thread in onPostExecute.
         */
        class ReverseGeocodeTask extends AsyncTask<LatLng, Void, Address> {
            final MapInitializer initializer;

            @Override
            protected Address doInBackground(LatLng... positions) {
                try {
                    Geocoder coder = new Geocoder(initializer.cityFragment.weatherController.getActivity());

                    // Up to five addresses near the camera centre; a failed lookup throws
                    // IOException, which lands in the catch below.
                    List<Address> results = coder.getFromLocation(positions[0].latitude, positions[0].longitude, 5);
                    // No address at the point is handled like a failed lookup: the title is then the
                    // coordinates, not an empty name.
                    if (results.isEmpty()) {
                        throw new IOException("No address at " + positions[0]);
                    }
                    System.out.println(results);

                    if (results.size() > 0) {

                        // Each address with a locality adds a place, all at the camera position
                        // rather than at the address's own position.
                        for (int i = 0; i < results.size(); i++) {
                            String thisCityName = results.get(i).getLocality();
                            if (thisCityName != null) {
                                Place place = new Place();
                                place.setTimezone("");
                                place.setName(thisCityName);
                                place.setCode("-1");
                                place.setLatitude(positions[0].latitude);
                                place.setLongitude(positions[0].longitude);
                                initializer.cityFragment.cityResults.add(place);
                            }
                        }

                        // The first address names the marker: its locality, else its first address
                        // line, else the rounded coordinates.
                        String tempcityname = results.get(0).getLocality();

                        if (tempcityname == null) {
                            tempcityname = results.get(0).getAddressLine(0);
                        }

                        // Country and region come from the first address and are null if it lacks
                        // them.
                        initializer.cityFragment.countryCode = results.get(0).getCountryCode();
                        initializer.cityFragment.regionName = results.get(0).getAdminArea();
                        if (tempcityname != null) {
                            initializer.cityFragment.cityName = tempcityname;
                        } else {

                            DecimalFormat df = new DecimalFormat();
                            df.setMaximumFractionDigits(2);

                            initializer.cityFragment.cityName = df.format(positions[0].latitude) + ";" + df.format(positions[0].longitude);
                        }
                    }
                } catch (IOException ex) {

                    // On failure only cityName is set. countryCode and regionName keep the null
                    // set in onCameraIdle, and the list keeps only the coordinate entry.
                    DecimalFormat df = new DecimalFormat();
                    df.setMaximumFractionDigits(2);

                    initializer.cityFragment.cityName = df.format(positions[0].latitude) + ";" + df.format(positions[0].longitude);
                }
                // The result is unused, because onPostExecute reads the fragment's fields instead.
                return null;
            }

            @Override
				protected void onPostExecute(Address address) {
                // Runs on the main thread, so the marker is retitled here and its info window
                // opens with the new name.
                initializer.marker.setTitle(initializer.cityFragment.cityName);
                initializer.marker.showInfoWindow();
                // The places the lookup added are shown.
                initializer.cityFragment.refresh();

            }

            ReverseGeocodeTask(MapInitializer initializer) {
                this.initializer = initializer;
            }
        }
    }
}
