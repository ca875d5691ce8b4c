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

import z7.m_2;

import z8.c_2;

// SOURCE: app.city.CitySelectFragment
public class CitySelectFragment extends Fragment implements Callback, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

    /**
     * rootView is null until onCreateView runs; updateView checks for that before touching any
     * view.
     */
    View rootView;

    private WeatherController cityHost;
    ListView cityList;
    /**
     * An empty name and "-1" mean no current location has been resolved yet. Both the
     * current-location tap and updateView check these values.
     */
    String currentCity = "";
    String currentCityId = "-1";
    private double latitude;
    private double longitude;
    ProgressBar locationProgress;
    /**
     * The list on screen is built from this, so list positions index into it. Every search reply
     * replaces it.
     */
    private ArrayList<Place> cities = new ArrayList<>();

    private void loadCitiesFromFirestore(String search) {
        if(cityHost.isFirestoreEnabled()) {
            FirebaseFirestore db = FirebaseFirestore.f();
            // Create a reference to the cities collection
            CollectionReference citiesRef = db.a(WeatherController2.COUNTRY_CITIES_KEY);
            // "WEATHER_ITALY" is also sent as the "id" parameter in searchCities, so both data
            // sources name the same city set.
            DocumentReference docRef = citiesRef.a("WEATHER_ITALY");
// Asynchronously retrieve the document
            Task<DocumentSnapshot> future = docRef.g();
            future.addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        DocumentSnapshot document = task.getResult();
                        // A missing document or missing data leaves the current list and view
                        // unchanged.
                        if (document != null && document.d() != null) {
                            // The list is replaced before filtering, so a new search never adds to
                            // earlier results.
                            cities = new ArrayList<>();
                            String scatData =  (String)document.d().get("data");
                            z7.g_2 array = (new z7.e_2()).i(scatData, z7.g_2.class);
                            Place place = null;
                            for (z7.j_2 e : array) {
                                m_2 object = e.i();
                                String name = object.v("name").m();
                                // name prefers a non-empty name_EN, while otherName keeps the
                                // original "name", so a query matching either spelling is
                                // accepted.
                                String otherName = name;
                                if(object.v("name_EN") !=null &&  !("".equals(object.v("name_EN").m()))) {
                                    name = object.v("name_EN").m();
                                }

                                if (search == ""
                                        ||
                                        (
                                                ((name != null && name.contains(search)) ||
                                                        (otherName != null && otherName.contains(search))
                                                )
                                        )

                                ){
                                    String city =  object.v("nearby").m();
                                    place = new Place();
                                    // The "nearby" field goes into the timezone slot; a list tap
                                    // later saves it to CoordinateStore under the city's name.
                                    place.setTimezone(object.v("nearby").m());
                                    // nearbycityid becomes the city code that a tap stores as the
                                    // selected city id.
                                    place.setCode(object.v("nearbycityid").m());
                                    String otherDisplayName = object.v("name").m();
                                    if(object.v("name_EN") !=null && !("".equals(object.v("name_EN") .m()))) {
                                        otherDisplayName = object.v("name_EN").m();
                                    }
                                    place.setName(otherDisplayName);
                                    String otherCounntryDisplayName = object.v("countryname").m();
                                    if(object.v("countryname_EN") !=null &&!("".equals(object.v("countryname_EN") .m()))) {
                                        otherCounntryDisplayName = object.v("countryname_EN").m();
                                    }
                                    place.setCountry(otherCounntryDisplayName);
                                    place.setRegion(object.v("postal_code").m());
                                    if ("".equals(search) ||  name.contains(search) || object.v("name").m()!=null && object.v("name").m().contains(search)
                                            || object.v("name").m()!=null && object.v("name").m().contains(search)

                                    ) {
                                        cities.add( place);
                                    }
                                }
                            }
                            // The view is refreshed once after the whole array is read. If no city
                            // matches, the list shows empty.
                            updateView();
                            Log.d("Firestore", document.f() + " Firestore=> " + scatData);
                        }
                    } else {
                        // On failure the previous list stays on screen.
                        Log.w("", "Error getting documents.", task.getException());
                    }
                }
            });
        }


    }
    /**
     * The "search" key must match the one read in onCreateView. A null query skips the initial
     * search there.
     */
    public static CitySelectFragment newInstance(String search) {
        Bundle arguments = new Bundle();
        arguments.putString("search", search);
        CitySelectFragment fragment = new CitySelectFragment();
        fragment.z1(arguments);

        return fragment;
    }

    private void requestLocation() {
        LocationManager locationManager = (LocationManager) E().getSystemService(Context.LOCATION_SERVICE);
        GpsHelper gpsHelper = new GpsHelper();
        // Without fine or coarse permission, both are requested and this call ends with no
        // location. The lookup only runs on a later call once a permission is held.
        if (ContextCompat.checkSelfPermission(x(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(x(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(
                    x(), new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0
            );
            return;
        }
        // Only the network provider's last known fix is read. If there is none, a fresh fix is
        // fetched through LocationHelper.
        Location currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (null != currentLocation) {
            latitude = currentLocation.getLatitude();
            longitude = currentLocation.getLongitude();
            Geocoder gcd = new Geocoder(E(), Locale.getDefault());
            try {
                List<Address> addresses = gcd.getFromLocation(currentLocation.getLatitude(), currentLocation.getLongitude(), 1);
                if (addresses.size() > 0) {
                    for (int i = 0; i < addresses.size(); i++) {
                    }
                    String localityIdentifier = addresses.get(0).getLocality();

                    if (localityIdentifier != null) {
                        currentCity = localityIdentifier;

                    } else {
                        // Without a locality the name is built from the coordinates with at most
                        // four fraction digits. For example, 41.902782 and 12.496366 give
                        // "41.9028;12.4964", with the decimal separator taken from the default
                        // locale.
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
            // The lookup runs even when geocoding failed, so the coordinate string is then sent as
            // the city name.
            loadNearbyCityId();
            // loadNearbyCityId refreshes the view again when its reply arrives.
            updateView();
        } else {
            LocationHelper locationHelper = new LocationHelper();
            LocationHelper.LocationCallback locationCallback = new LocationHelper.LocationCallback() {
                @Override
                public void onLocationResult(Location location) {
                    // Handle the location here
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    Geocoder gcd = new Geocoder(E(), Locale.getDefault());
                    try {
                        List<Address> addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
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
                        updateView();
                    } catch (IOException e) {

                        DecimalFormat df = new DecimalFormat();
                        df.setMaximumFractionDigits(4);
                        currentCity = df.format(location.getLatitude()) + ";" +
                                df.format(location.getLongitude());
                        updateView();
                    }
                }
            };
            locationHelper.fetchLocation(E(), locationCallback);
        }
    }

    /**
     * The first data source decides the backend. "fst" reads Firestore, while any other value or a
     * null list posts to the service URL.
     */
    public void searchCities(String search) {
        if(cityHost.getDataSources() !=null && "fst".equals(cityHost.getDataSources().get(0))) {
            loadCitiesFromFirestore(search);
        }else {
            // The id and api entries are added to the map returned by getRequestParams, each as a
            // one-element list.
            Map params = cityHost.getRequestParams();
            try {
                // Letters and the underscore pass through URLEncoder unchanged, so the id is sent
                // as written.
                params.put("id", Arrays.asList(URLEncoder.encode("WEATHER_ITALY", "UTF-8")));
                params.put("api", Arrays.asList(URLEncoder.encode(WeatherController2.COUNTRY_CITIES_KEY, "UTF-8")));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            c_2 request = w8.j_2.o(MeteoMaroc.getAppContext())
                    .b("POST", ((WeatherController2) cityHost).serviceUrl)
                    .d(12000)
                    .g(params);
            request.e()
                    .i(new m8.e_2<z7.g_2>() {
                        @Override
                        public void a(Exception error, z7.g_2 result) {

                            // On error the previous list and view are left as they were.
                            if (error != null) {
                                return;
                            }
                            // Rows are named by a non-empty name_EN, else by "name". The filter
                            // tests that name and the original "name".
                            cities = new ArrayList<Place>();
                            if (result != null) {
                                for (int i = 0; i < result.size(); i++) {
                                    z7.j_2 element = result.t(i);
                                    m_2 object = element.i();
                                    String city = object.v("nearby").m();
                                    Place place = new Place();
                                    place.setTimezone(object.v("nearby").m());
                                    place.setCode(object.v("nearbycityid").m());
                                    String name = object.v("name").m();
                                    if(object.v("name_EN") !=null && !("".equals(object.v("name_EN") .m()))) {
                                        name = object.v("name_EN").m();
                                    }
                                    place.setName(name);
                                    String counntryName = object.v("countryname").m();
                                    if(object.v("countryname_EN") !=null && !("".equals(object.v("countryname_EN") .m()))) {
                                        counntryName = object.v("countryname_EN").m();
                                    }
                                    place.setCountry(counntryName);
                                    place.setRegion(object.v("postal_code").m());
                                    if ("".equals(search) ||  name.contains(search) || object.v("name").m()!=null && object.v("name").m().contains(search)
                                            || object.v("name").m()!=null && object.v("name").m().contains(search)

                                    ) {
                                        cities.add( place);
                                    }
                                }
                            }
                            updateView();
                        }
                    });
        }
    }

    /**
     * The city name is URL-encoded, so "San Marino" is sent as "San+Marino". Latitude and
     * longitude are appended as plain double text.
     */
    public void loadNearbyCityId() {
        String url = "";
        try {
            url = WeatherController2.LOCATIONS_URL + URLEncoder.encode(currentCity, "UTF-8") + "&lat=" + latitude + "&long=" + longitude;
        } catch (Exception e) {
            e.printStackTrace();
        }


        w8.j_2.o(MeteoMaroc.getAppContext())
                .k(url)
                .e()
                .i(new m8.e_2<z7.g_2>() {
                    @Override
                    public void a(Exception error, z7.g_2 result) {

                        if (error != null) {
                            return;
                        }
                        if (result != null) {
                            // Only the last element's nearbycityid is kept. An empty or null
                            // result leaves currentCityId unchanged.
                            for (int i = 0; i < result.size(); i++) {
                                z7.j_2 element = result.t(i);
                                m_2 object = element.i();

                                currentCityId = object.v("nearbycityid").m();
                            }

                        }
                        // The view is refreshed even when the reply carried no result.
                        updateView();
                    }
                });
    }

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
            // The keyboard is hidden after the search starts, whether or not a query was entered.
            imm.hideSoftInputFromWindow(cityNameEditText.getWindowToken(), 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        rootView = inflater.inflate(R.layout.selectcitylayout, container, false);
        ServiceLocator serviceLocator = ServiceLocator.instance;
        // cityHost is looked up under WeatherController2's class name, and searchCities casts it
        // back to WeatherController2 to read serviceUrl, so the registered service must be a
        // WeatherController2.
        cityHost = (WeatherController) serviceLocator.getService(WeatherController2.class.getName());
        ImageView searchButton = (ImageView) rootView.findViewById(R.id.searchbutton);
        searchButton.setOnClickListener(new SearchClickListener());
        LocationManager locationManager = (LocationManager) E().getSystemService(Context.LOCATION_SERVICE);
        ImageView locationButton = (ImageView) rootView.findViewById(R.id.locationbutton);
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If both the network and GPS providers are off, only a toast is shown and the
                // button stays visible. Otherwise the button is swapped for a progress bar while
                // the location is requested.
                if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                        && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Toast.makeText(cityHost.getMainActivity().getBaseContext(), X(R.string.localisation_service_out_string), Toast.LENGTH_SHORT).show();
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
            // This saves the current location under the same preference keys that a list tap uses.
            if(!currentCity.equals("") && currentCityId != "-1"){
                cityHost.setCityName(currentCity);
                cityHost.setCityId(currentCityId);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MeteoMaroc.getAppContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("italydisplayedfavoriscity", currentCity);
                editor.putString("italycityidString", currentCityId);
                // commit writes synchronously, so the choice is stored before the page changes.
                editor.commit();
                if(x() != cityHost.getMainActivity()){
                    x().finish();
                }else {
                    cityHost.getMainActivity().showMainPage();
                }
                cityHost.getMainActivity().showTemporaryFragment(X(R.string.widget_management), X(R.string.widget_city_name_update), MessageType.INFORMATION);
            }
        }
        });
        cityList = (ListView) rootView.findViewById(R.id.mylist2);
        cityList.setOnItemSelectedListener(this);
        cityList.setOnItemClickListener(this);
        // The list stays empty until updateView installs the search results.
        String[] data = new String[]{
        };
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(rootView.getContext(), android.R.layout.simple_list_item_1, data);
        cityList.setAdapter(adapter);

        InputMethodManager imm = (InputMethodManager)rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        Bundle extras = C();
        String search = extras.getString("search");
        if(search!=null && search!=""){
            EditText cityNameEditText = (EditText) rootView.findViewById(R.id.citynameedittext);
            cityNameEditText.setText(search);
            searchCities(search);
        }
        // This runs SearchClickListener on the edit text's contents, so when a search argument was
        // given the same query is searched a second time.
        searchButton.callOnClick();
        return rootView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Events are ignored while there is no host or no results. Positions match cities because
        // the adapter is built from cities.toArray().
        if(cityHost==null || cities.size() <= 0 ){
            return;
        }

        Place choosen = cities.get(position);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MeteoMaroc.getAppContext());
        prefs.getString("italycityname", "410");
        prefs.getString("italydisplayedfavoriscity", "Roma");

        ServiceLocator serviceLocator = ServiceLocator.instance;
        CoordinateStore coordinateStore = (CoordinateStore)serviceLocator.getService(CoordinateStore.class.getName());
        // The city name is the key, and the value stored is the "nearby" field.
        coordinateStore.save(choosen.getName(), choosen.getTimezone());

        cityHost.setCityId(choosen.getCode());
        cityHost.setCityName(choosen.getName());

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("italydisplayedfavoriscity", choosen.getName());
        editor.putString("italycityidString", choosen.getCode());
        editor.commit();

        ((MainActivity) x()).showMainPage();
    }

    /**
     * A tap persists the choice the same way onItemSelected does, then leaves the page and shows
     * an update notice.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if(cityHost==null || cities.size() <= 0 ){
            return;
        }

        Place choosen = cities.get(position);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MeteoMaroc.getAppContext());

        ServiceLocator serviceLocator = ServiceLocator.instance;
        CoordinateStore coordinateStore = (CoordinateStore)serviceLocator.getService(CoordinateStore.class.getName());
        coordinateStore.save(choosen.getName(), choosen.getTimezone());

        cityHost.setCityId(choosen.getCode());
        cityHost.setCityName(choosen.getName());

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("italydisplayedfavoriscity", choosen.getName());
        editor.putString("italycityidString", choosen.getCode());
        editor.commit();

        if(x() != cityHost.getMainActivity()){
            x().finish();
        }else {
            cityHost.getMainActivity().showMainPage();
        }

        cityHost.getMainActivity().showTemporaryFragment(X(R.string.widget_management), X(R.string.widget_city_name_update), MessageType.INFORMATION);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void updateView() {
        View rootView = this.rootView;
        if(rootView!=null){
            ImageView searchButton = (ImageView) rootView.findViewById(R.id.searchbutton);
            searchButton.setVisibility(View.VISIBLE);
            if(!currentCity.equals("") && currentCityId != "-1"){
                final ProgressBar locationProgress = (ProgressBar) rootView.findViewById(R.id.location_progressbar);
                ImageView locationButton = (ImageView) rootView.findViewById(R.id.locationbutton);
                final TextView currentLocation = (TextView) rootView.findViewById(R.id.currentLocation);
                currentLocation.setText(currentCity);
                locationProgress.setVisibility(View.GONE);
                locationButton.setVisibility(View.GONE);
                currentLocation.setVisibility(View.VISIBLE);
            }


            // ArrayAdapter shows each Place's toString(). The array is a snapshot, so later
            // changes to cities only appear after the next updateView.
            ArrayAdapter<Object> cityAdapter = new ArrayAdapter<>(rootView.getContext(), android.R.layout.simple_list_item_1, cities.toArray());
            if(cityList != null) {
                cityList.setAdapter(cityAdapter);
            }
        }
        if(!currentCity.equals("") && currentCityId != "-1"){
            locationProgress.setVisibility(View.GONE);
        }
    }

}
