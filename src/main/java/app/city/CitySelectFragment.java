/*
 * Lets the user pick a city for the weather host, either from a search result list or from the
 * device location. A search goes through searchCities. When the host's first host-list entry is
 * "fst", it reads the list from a Firestore document; otherwise it posts to the host's index URL.
 * Either way the matching Place objects replace the cities list, and refresh() rebinds the list
 * view and stops the spinners. The location button gets a fix, names it by geocoding or by
 * coordinates, and then loadNearbyCityId fetches an id for it. Picking a row or the shown location
 * stores the name and id on the host and in shared preferences, then leaves the screen.
 */
package app.city;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.italy.R;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.data.CoordinateStore;
import app.gps.GpsHelper;
import app.location.LocationHelper;
import app.weather.Callback;
import app.weather.MessageType;
import app.weather.Place;
import app.weather.WeatherController;
import app.weather.WeatherController2;
import app.weather.util.ServiceLocator;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import com.koushikdutta.ion.builder.Builders;

public class CitySelectFragment extends Fragment implements Callback, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

    /**
     * Set in onCreateView. While it is null, refresh() leaves the views alone, so callbacks that
     * land earlier only change the data.
     */
    View rootView;

    /**
     * Looked up from ServiceLocator in onCreateView. It supplies the data source choice, the
     * request parameters, and the activity that receives the chosen city, so it must be set before
     * any search runs.
     */
    private WeatherController cityHost;
    ListView cityList;
    /**
     * An empty name together with the initial "-1" id means no located city yet. refresh() and the
     * current-location tap act only once both have been replaced.
     */
    String currentCity = "";
    String currentCityId = "-1";
    /**
     * Coordinates of the last fix, sent along with the city name in loadNearbyCityId.
     */
    private double latitude;
    private double longitude;
    /**
     * Assigned only when the location button is pressed while a provider is enabled.
     * requestLocation and the end of refresh() use this field.
     */
    ProgressBar locationProgress;
    /**
     * Replaced with a new list, not cleared, by each completed search. A picked row's position
     * indexes into it.
     */
    private ArrayList<Place> cities = new ArrayList<>();

    /**
     * Reads the whole city list from one Firestore document whose "data" field holds a JSON array
     * as a string. It keeps the entries whose English name (name_EN when non-empty) or plain name
     * contains the search text, and the match is case-sensitive. Nothing runs when the host has
     * Firestore disabled.
     */
    private void loadCitiesFromFirestore(String search) {
        if(cityHost.isFirestoreEnabled()) {
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            // Create a reference to the cities collection
            CollectionReference citiesRef = db.collection(WeatherController2.COUNTRY_CITIES_KEY);
            DocumentReference docRef = citiesRef.document("WEATHER_ITALY");
// Asynchronously retrieve the document
            Task<DocumentSnapshot> future = docRef.get();
            future.addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        DocumentSnapshot document = task.getResult();
                        if (document != null && document.getData() != null) {
                            // The new list is assigned before filtering, so earlier results are
                            // dropped even when nothing matches.
                            cities = new ArrayList<>();
                            String citiesJson =  (String)document.getData().get("data");
                            JsonArray array = (new Gson()).fromJson(citiesJson, JsonArray.class);
                            Place place = null;
                            for (JsonElement e : array) {
                                JsonObject object = e.getAsJsonObject();
                                String name = object.get("name").getAsString();
                                // otherName keeps the plain name, so a search can match either the
                                // English or the local spelling.
                                String otherName = name;
                                if(object.get("name_EN") !=null &&  !("".equals(object.get("name_EN").getAsString()))) {
                                    name = object.get("name_EN").getAsString();
                                }

                                // For example, search "Roma" on an entry with name "Roma" and
                                // name_EN "Rome" fails on the English name but passes on
                                // otherName. An entry named only "Milano" is skipped.
                                if (search == ""
                                        ||
                                        (
                                                ((name != null && name.contains(search)) ||
                                                        (otherName != null && otherName.contains(search))
                                                )
                                        )

                                ){
                                    place = new Place();
                                    // The nearby value is stored as the place's timezone and
                                    // nearbycityid as its code. The code becomes the selected city
                                    // id when the row is picked.
                                    place.setTimezone(object.get("nearby").getAsString());
                                    place.setCode(object.get("nearbycityid").getAsString());
                                    String displayName = object.get("name").getAsString();
                                    if(object.get("name_EN") !=null && !("".equals(object.get("name_EN") .getAsString()))) {
                                        displayName = object.get("name_EN").getAsString();
                                    }
                                    place.setName(displayName);
                                    String countryName = object.get("countryname").getAsString();
                                    if(object.get("countryname_EN") !=null &&!("".equals(object.get("countryname_EN") .getAsString()))) {
                                        countryName = object.get("countryname_EN").getAsString();
                                    }
                                    place.setCountry(countryName);
                                    // postal_code is stored as the place's region.
                                    place.setRegion(object.get("postal_code").getAsString());
                                    if ("".equals(search) ||  name.contains(search) || object.get("name").getAsString()!=null && object.get("name").getAsString().contains(search)
                                            || object.get("name").getAsString()!=null && object.get("name").getAsString().contains(search)

                                    ) {
                                        cities.add( place);
                                    }
                                }
                            }
                            // Called only when the document holds data. It rebinds the list and
                            // stops the search spinner.
                            refresh();
                            Log.d("Firestore", document.getId() + " Firestore=> " + citiesJson);
                        }
                    } else {
                        Log.w("", "Error getting documents.", task.getException());
                        // The search is over, so its spinner stops.
                        refresh();
                    }
                }
            });
        }


    }
    /**
     * The search text travels in the arguments bundle under "search". onCreateView reads it back
     * and starts that search when one was given.
     */
    public static CitySelectFragment newInstance(String search) {
        Bundle arguments = new Bundle();
        arguments.putString("search", search);
        CitySelectFragment fragment = new CitySelectFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Without either location permission, it only asks for both and returns without a fix, so the
     * user taps again after granting. With permission, it uses the network provider's last known
     * location. If there is none, it asks LocationHelper for a fresh fix and finishes in that
     * callback.
     */
    private void requestLocation() {
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        GpsHelper gpsHelper = new GpsHelper();
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(
                    getActivity(), new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0
            );
            // The button comes back and the spinner stops, so the user can ask again once a
            // permission is granted.
            locationProgress.setVisibility(View.GONE);
            rootView.findViewById(R.id.locationbutton).setVisibility(View.VISIBLE);
            return;
        }
        // A cached network fix avoids waiting, but it can be older than the device's current
        // position.
        Location currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (null != currentLocation) {
            latitude = currentLocation.getLatitude();
            longitude = currentLocation.getLongitude();
            Geocoder gcd = new Geocoder(getContext(), Locale.getDefault());
            try {
                // Only the first address is requested, and its locality becomes the city name.
                List<Address> addresses = gcd.getFromLocation(currentLocation.getLatitude(), currentLocation.getLongitude(), 1);
                // No address for the point is handled like a failed lookup: the name is built from
                // the coordinates below.
                if (addresses.isEmpty()) {
                    throw new IOException("No address for the location");
                }
                if (addresses.size() > 0) {
                    String localityIdentifier = addresses.get(0).getLocality();

                    if (localityIdentifier != null) {
                        currentCity = localityIdentifier;

                    } else {
                        // Without a locality, the name is latitude;longitude with at most four
                        // decimals in the default locale's format. For example, 41.90278 and
                        // 12.49636 give "41.9028;12.4964" where the decimal separator is a point.
                        DecimalFormat df = new DecimalFormat();
                        df.setMaximumFractionDigits(4);
                        currentCity = df.format(currentLocation.getLatitude())
                                + ";"
                                + df.format(currentLocation.getLongitude());
                    }
                }
            } catch (IOException e) {

                DecimalFormat df = new DecimalFormat();
                df.setMaximumFractionDigits(4);
                currentCity = df.format(currentLocation.getLatitude()) + ";" +
                        df.format(currentLocation.getLongitude());
            }
            // The name is set before the lookup so that loadNearbyCityId sends it. This refresh
            // shows no city while the id is still the initial "-1", unless an earlier lookup
            // already set the id.
            loadNearbyCityId();
            refresh();
        } else {
            LocationHelper locationHelper = new LocationHelper();
            // Runs the same naming steps as the cached path on the fix that LocationHelper
            // delivers, then the same id lookup and refresh.
            LocationHelper.LocationCallback locationCallback = new LocationHelper.LocationCallback() {
                @Override
                public void onLocationResult(Location location) {
                    // Handle the location here
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    Geocoder gcd = new Geocoder(getContext(), Locale.getDefault());
                    try {
                        List<Address> addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (addresses.isEmpty()) {
                            throw new IOException("No address for the location");
                        }
                        if (addresses.size() > 0) {
                            String localityIdentifier = addresses.get(0).getLocality();

                            if (localityIdentifier != null) {
                                currentCity = localityIdentifier;

                            } else {
                                DecimalFormat df = new DecimalFormat();
                                df.setMaximumFractionDigits(4);
                                currentCity = df.format(location.getLatitude())
                                        + ";"
                                        + df.format(location.getLongitude());
                            }
                        }
                        loadNearbyCityId();
                        refresh();
                    } catch (IOException e) {

                        DecimalFormat df = new DecimalFormat();
                        df.setMaximumFractionDigits(4);
                        currentCity = df.format(location.getLatitude()) + ";" +
                                df.format(location.getLongitude());
                        // As with a last known fix, the coordinate name still gets its nearby city.
                        loadNearbyCityId();
                        refresh();
                    }
                }
            };
            locationHelper.fetchLocation(getContext(), locationCallback);
        }
    }

    /**
     * Picks the source from the host's first host-list entry. "fst" means Firestore. Any other
     * value, or a null list, means a POST to the host's index URL with the host's request
     * parameters plus id and api fields. The POST path casts the host to WeatherController2.
     */
    public void searchCities(String search) {
        if(cityHost.getHostList() !=null && "fst".equals(cityHost.getHostList().get(0))) {
            loadCitiesFromFirestore(search);
        }else {
            Map params = cityHost.buildRequestParams();
            try {
                // Both values are URL-encoded before going into the form body. A failure here is
                // only printed, and the request is still sent.
                params.put("id", Arrays.asList(URLEncoder.encode("WEATHER_ITALY", "UTF-8")));
                params.put("api", Arrays.asList(URLEncoder.encode(WeatherController2.COUNTRY_CITIES_KEY, "UTF-8")));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            Builders.Any.U request = Ion.with(MeteoMaroc.getAppContext())
                    .load("POST", ((WeatherController2) cityHost).indexUrl)
                    .setTimeout(12000)
                    .setBodyParameters(params);
            request.asJsonArray()
                    .setCallback(new FutureCallback<JsonArray>() {
                        @Override
                        public void onCompleted(Exception error, JsonArray result) {

                            // On error the previous list stays; the search's spinner stops.
                            if (error != null) {
                                refresh();
                                return;
                            }
                            // A successful reply always replaces the list. A null result leaves it
                            // empty.
                            cities = new ArrayList<Place>();
                            if (result != null) {
                                for (int i = 0; i < result.size(); i++) {
                                    JsonElement element = result.get(i);
                                    JsonObject object = element.getAsJsonObject();
                                    Place place = new Place();
                                    place.setTimezone(object.get("nearby").getAsString());
                                    place.setCode(object.get("nearbycityid").getAsString());
                                    String name = object.get("name").getAsString();
                                    if(object.get("name_EN") !=null && !("".equals(object.get("name_EN") .getAsString()))) {
                                        name = object.get("name_EN").getAsString();
                                    }
                                    place.setName(name);
                                    String countryName = object.get("countryname").getAsString();
                                    if(object.get("countryname_EN") !=null && !("".equals(object.get("countryname_EN") .getAsString()))) {
                                        countryName = object.get("countryname_EN").getAsString();
                                    }
                                    place.setCountry(countryName);
                                    place.setRegion(object.get("postal_code").getAsString());
                                    // Same rule as the Firestore path: keep the place when the
                                    // search is empty or when the chosen name or the plain name
                                    // contains it.
                                    if ("".equals(search) ||  name.contains(search) || object.get("name").getAsString()!=null && object.get("name").getAsString().contains(search)
                                            || object.get("name").getAsString()!=null && object.get("name").getAsString().contains(search)

                                    ) {
                                        cities.add( place);
                                    }
                                }
                            }
                            refresh();
                        }
                    });
        }
    }

    /**
     * Sends the URL-encoded current city name with the latitude and longitude to the locations
     * URL, and takes nearbycityid from the reply as currentCityId. With several entries the last
     * one wins: ids "12" then "40" leave "40". On error the id keeps its old value and refresh is
     * not called.
     */
    public void loadNearbyCityId() {
        String url = "";
        try {
            url = WeatherController2.LOCATIONS_URL + URLEncoder.encode(currentCity, "UTF-8") + "&lat=" + latitude + "&long=" + longitude;
        } catch (Exception e) {
            e.printStackTrace();
        }


        Ion.with(MeteoMaroc.getAppContext())
                .load(url)
                .asJsonArray()
                .setCallback(new FutureCallback<JsonArray>() {
                    @Override
                    public void onCompleted(Exception error, JsonArray result) {

                        if (error != null) {
                            return;
                        }
                        if (result != null) {
                            for (int i = 0; i < result.size(); i++) {
                                JsonElement element = result.get(i);
                                JsonObject object = element.getAsJsonObject();

                                currentCityId = object.get("nearbycityid").getAsString();
                            }

                        }
                        refresh();
                    }
                });
    }

    /**
     * Shows the search spinner, searches with the edit text's contents, then hides the keyboard.
     * refresh() hides the spinner again once the search completes.
     */
    private class SearchClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            ImageView searchButton = (ImageView) rootView.findViewById(R.id.searchbutton);
            ProgressBar bar = (ProgressBar) rootView.findViewById(R.id.search_progressbar);
            bar.setVisibility(View.VISIBLE);
            EditText cityNameEditText = (EditText) rootView.findViewById(R.id.citynameedittext);
            String searchString = cityNameEditText.getText().toString();
            if (searchString != null && searchString != "") {
                searchCities(searchString);
            }
            InputMethodManager imm = (InputMethodManager)rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(cityNameEditText.getWindowToken(), 0);
        }
    }

    /**
     * Looks up the host and wires up the search button, location button, current-location text and
     * list. It then runs the search passed in the arguments. At the end it clicks the search
     * button itself, which runs the listener's search on the edit text's contents as well.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        rootView = inflater.inflate(R.layout.selectcitylayout, container, false);
        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        cityHost = (WeatherController) serviceLocator.getService(WeatherController2.class.getName());
        ImageView searchButton = (ImageView) rootView.findViewById(R.id.searchbutton);
        searchButton.setOnClickListener(new SearchClickListener());
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        ImageView locationButton = (ImageView) rootView.findViewById(R.id.locationbutton);
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With both the network and GPS providers off, only a toast appears and no lookup
                // starts.
                if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                        && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Toast.makeText(cityHost.getActivity().getBaseContext(), getString(R.string.localisation_service_out_string), Toast.LENGTH_SHORT).show();
                } else {
                    locationProgress = (ProgressBar) rootView.findViewById(R.id.location_progressbar);
                    locationProgress.setVisibility(View.VISIBLE);
                    locationButton.setVisibility(View.GONE);
                    requestLocation();
                }
            }
        });
        final TextView currentLocation = (TextView) rootView.findViewById(R.id.currentLocation);
        currentLocation.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tap saves only once a located name and id exist. It writes the same two
            // preference keys as a list pick, so both ways of choosing leave the same stored
            // state.
            if(!currentCity.equals("") && currentCityId != "-1"){
                cityHost.setCityName(currentCity);
                cityHost.setSelectedCityId(currentCityId);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MeteoMaroc.getAppContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("italydisplayedfavoriscity", currentCity);
                editor.putString("italycityidString", currentCityId);
                editor.commit();
                // When this fragment sits in a different activity from the host's, that activity
                // is closed. Otherwise the host switches to its main page.
                if(getActivity() != cityHost.getActivity()){
                    getActivity().finish();
                }else {
                    cityHost.getActivity().showMainPage();
                }
                cityHost.getActivity().showTemporaryFragment(getString(R.string.widget_management), getString(R.string.widget_city_name_update), MessageType.INFORMATION);
            }
        }
        });
        cityList = (ListView) rootView.findViewById(R.id.mylist2);
        cityList.setOnItemSelectedListener(this);
        cityList.setOnItemClickListener(this);
        // An empty adapter binds the list before any result arrives, and refresh replaces it.
        String[] data = new String[]{
        };
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(rootView.getContext(), android.R.layout.simple_list_item_1, data);
        cityList.setAdapter(adapter);

        InputMethodManager imm = (InputMethodManager)rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        Bundle extras = getArguments();
        String search = extras.getString("search");
        if(search!=null && search!=""){
            EditText cityNameEditText = (EditText) rootView.findViewById(R.id.citynameedittext);
            cityNameEditText.setText(search);
            searchCities(search);
        }
        searchButton.callOnClick();
        return rootView;
    }

    /**
     * Makes the same choice as a row tap, described at onItemClick, but shows no message
     * afterward.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Guards against a missing host and an empty list. Without cities, a position cannot index
        // into the list.
        if(cityHost==null || cities.size() <= 0 ){
            return;
        }

        // The position indexes cities directly, which matches the adapter that refresh builds from
        // cities.toArray().
        Place choosen = cities.get(position);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MeteoMaroc.getAppContext());
        prefs.getString("italycityname", "410");
        prefs.getString("italydisplayedfavoriscity", "Roma");

        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        CoordinateStore coordinateStore = (CoordinateStore)serviceLocator.getService(CoordinateStore.class.getName());
        // The place's name and its timezone value are saved together in the CoordinateStore.
        coordinateStore.save(choosen.getName(), choosen.getTimezone());

        cityHost.setSelectedCityId(choosen.getCode());
        cityHost.setCityName(choosen.getName());

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("italydisplayedfavoriscity", choosen.getName());
        editor.putString("italycityidString", choosen.getCode());
        editor.commit();

        // As with a tap, another host activity is closed; the main one shows its main page.
        if(getActivity() != cityHost.getActivity()){
            getActivity().finish();
        }else {
            cityHost.getActivity().showMainPage();
        }
    }

    /**
     * Records the tapped place as the host's city. Its name and timezone go to the
     * CoordinateStore. Its code and name go to the host and to the italycityidString and
     * italydisplayedfavoriscity preferences. It then leaves the screen and shows a city-updated
     * message.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if(cityHost==null || cities.size() <= 0 ){
            return;
        }

        Place choosen = cities.get(position);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MeteoMaroc.getAppContext());

        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        CoordinateStore coordinateStore = (CoordinateStore)serviceLocator.getService(CoordinateStore.class.getName());
        coordinateStore.save(choosen.getName(), choosen.getTimezone());

        cityHost.setSelectedCityId(choosen.getCode());
        cityHost.setCityName(choosen.getName());

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("italydisplayedfavoriscity", choosen.getName());
        editor.putString("italycityidString", choosen.getCode());
        // commit writes synchronously, so the values are stored before the activity finishes or
        // switches page.
        editor.commit();

        if(getActivity() != cityHost.getActivity()){
            getActivity().finish();
        }else {
            cityHost.getActivity().showMainPage();
        }

        cityHost.getActivity().showTemporaryFragment(getString(R.string.widget_management), getString(R.string.widget_city_name_update), MessageType.INFORMATION);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Called when each search and location step completes. It restores the search button, and once
     * both name and id are set it shows the located city in place of the location button. It then
     * rebinds the list to a new adapter over the current cities, whose rows show each Place's
     * toString text.
     */
    @Override
    public void refresh() {
        View rootView = this.rootView;
        if(rootView!=null){
            ImageView searchButton = (ImageView) rootView.findViewById(R.id.searchbutton);
            searchButton.setVisibility(View.VISIBLE);
            // The search is over, so its spinner stops.
            rootView.findViewById(R.id.search_progressbar).setVisibility(View.INVISIBLE);
            if(!currentCity.equals("") && currentCityId != "-1"){
                final ProgressBar locationProgress = (ProgressBar) rootView.findViewById(R.id.location_progressbar);
                ImageView locationButton = (ImageView) rootView.findViewById(R.id.locationbutton);
                final TextView currentLocation = (TextView) rootView.findViewById(R.id.currentLocation);
                currentLocation.setText(currentCity);
                locationProgress.setVisibility(View.GONE);
                locationButton.setVisibility(View.GONE);
                currentLocation.setVisibility(View.VISIBLE);
            }


            // A new adapter is built on every call rather than notified, so it always wraps the
            // cities list assigned most recently.
            ArrayAdapter<Object> cityAdapter = new ArrayAdapter<>(rootView.getContext(), android.R.layout.simple_list_item_1, cities.toArray());
            if(cityList != null) {
                cityList.setAdapter(cityAdapter);
            }
        }
        // Sits outside the rootView check and uses the locationProgress field set by the location
        // button, not the local variable above.
        if(!currentCity.equals("") && currentCityId != "-1"){
            locationProgress.setVisibility(View.GONE);
        }
    }

}
