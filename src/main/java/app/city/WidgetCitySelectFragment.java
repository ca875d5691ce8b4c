/*
 * Lets the user pick the city for a home-screen widget, either by typing a name or from the
 * device's location, and stores the choice as a WidgetConfig in the default shared preferences.
 * onCreateView wires the buttons and list, and registers the fragment with the WeatherController
 * it gets from the ServiceLocator. Searches and location lookups run through Ion and fill the
 * shared fields cityResults, currentLocationName and cityId. Each reply ends in refresh(), which
 * redraws the location row and the result list from those fields. A tap on a row or on the
 * location text writes the config, under a new index or over the one being edited, and then leaves
 * the screen.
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

import app.weather.Callback;
import app.weather.MessageType;
import app.weather.Place;
import app.weather.WeatherController;
import app.weather.WeatherController2;
import app.weather.util.ServiceLocator;

import com.apps.mainpage.WidgetConfig;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.italy.R;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.location.LocationHelper;
import app.gps.GpsHelper;

public class WidgetCitySelectFragment extends Fragment implements Callback, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener{
    /**
     * Rows of the last search, in the server's order. refresh() rebuilds the list adapter from it,
     * and onItemClick and onItemSelected use a row's position as a direct index into it.
     */
    private ArrayList<Place> cityResults = new ArrayList();
    View rootView;
    ListView resultList;
    private WeatherController appController;
    /**
     * Name of the device's location: the geocoder's locality, or the formatted coordinates when
     * there is no locality. It is empty until a location arrives, which keeps the location row
     * hidden.
     */
    String currentLocationName="";
    /**
     * City id set by fetchCityIdByLocation. It starts as "-1", and refresh() and the location-text
     * click act only once it has been replaced.
     */
    String cityId="-1";
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
    /**
     * Handles the search button: it shows the search spinner, starts a name search for the text
     * field's contents and hides the soft keyboard. refresh() hides the spinner again.
     */
    private class SearchClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v) {
            ImageView b = (ImageView) rootView.findViewById(R.id.searchbutton);
            ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.search_progressbar);
            progressBar.setVisibility(ProgressBar.VISIBLE);
            EditText editable = rootView.findViewById(R.id.citynameedittext);
            String search = editable.getText().toString();
            if (search != null && search != "")
                searchCitiesByName(search);
            InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editable.getWindowToken(), 0);
        }
    }
    /**
     * Config of the widget being created or edited. The constructor passes it in, and it is filled
     * in when a city is chosen.
     */
    private WidgetConfig widgetConfig;
    /**
     * Coordinates of the last location fix, which fetchCityIdByLocation sends along with
     * currentLocationName.
     */
    private double longitude;
    private double latitude;
    /**
     * Finds the device's location, turns it into currentLocationName and then asks for its city
     * id; the location button calls it after its provider check. Without either location
     * permission it only asks for them. Otherwise it takes the network provider's last known fix
     * or, when there is none, waits for LocationHelper to report one. Example name when the
     * geocoder finds no locality: latitude 45.46420 and longitude 9.18998, formatted with at most
     * four fraction digits, give "45.4642;9.19" in an English locale.
     */
    private void requestCurrentLocation()
    {
        LocationManager mLocationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

        GpsHelper gpsHelper = new GpsHelper();
// Check if the app has location permission
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                &&  ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},
                    0);
            // The button comes back and the spinner stops, so the user can ask again once a
            // permission is granted.
            rootView.findViewById(R.id.location_progressbar).setVisibility(ProgressBar.GONE);
            rootView.findViewById(R.id.locationbutton).setVisibility(View.VISIBLE);
        }
        else {
// Get the last known location from the network provider
            Location location = mLocationManager.getLastKnownLocation("network");

            // A last known fix is used at once, and the geocoder call blocks this thread until it
            // returns.
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                Locale locale = Locale.getDefault();
                Geocoder geocoder = new Geocoder(getContext(), locale);
                List<Address> addresses;
                try {
                    // At most one address is asked for, and only its locality is used.
                    addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    // No address for the point is handled like a failed lookup: the name is built from
                    // the coordinates.
                    if (addresses.isEmpty())
                        throw new IOException("No address for the location");
                    if (addresses.size() > 0) {
                        String city = addresses.get(0).getLocality();
                        if (city != null) currentLocationName = city;
                        else {
                            DecimalFormat df = new DecimalFormat();
                            df.setMaximumFractionDigits(4);
                            currentLocationName = df.format(location.getLatitude()) + ";" + df.format(location.getLongitude());
                        }
                    }
                } catch (IOException e) {
                    // A geocoder failure still yields a name, built from the coordinates in the
                    // same way as when there is no locality.
                    DecimalFormat df = new DecimalFormat();
                    df.setMaximumFractionDigits(4);
                    currentLocationName = df.format(location.getLatitude()) + ";" + df.format(location.getLongitude());
                }

                // The city id lookup runs asynchronously. refresh() here redraws, but the location
                // row appears only after the id has come back.
                fetchCityIdByLocation();
                refresh();
            }
            else{
                // With no last known network fix, LocationHelper tries the GPS and network fixes
                // or waits for a fresh one, and reports on the main thread.
                LocationHelper locationHelper = new LocationHelper();
                locationHelper.fetchLocation(getContext(), new LocationHelper.LocationCallback() {
                    @Override
                    public void onLocationResult(Location location) {
                        // Runs the same naming steps as for a last known fix, once the helper
                        // reports.
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        Locale locale = Locale.getDefault();
                        Geocoder geocoder = new Geocoder(getContext(), locale);
                        List<Address> addresses;
                        try {
                            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                            if (addresses.isEmpty())
                                throw new IOException("No address for the location");
                            if (addresses.size() > 0) {
                                String city = addresses.get(0).getLocality();
                                if(city!=null)
                                    currentLocationName=city;
                                else
                                {
                                    DecimalFormat df= new DecimalFormat();
                                    df.setMaximumFractionDigits(4);
                                    currentLocationName=df.format(location.getLatitude())+";"+df.format(location.getLongitude());
                                }
                            }
                            fetchCityIdByLocation();
                            refresh();
                        }
                        catch (IOException e) {
                            DecimalFormat df= new DecimalFormat();
                            df.setMaximumFractionDigits(4);
                            currentLocationName=df.format(location.getLatitude())+";"+df.format(location.getLongitude());
                            // As with a last known fix, the coordinate name still gets its nearby city.
                            fetchCityIdByLocation();
                            refresh();
                        }
                    }
                });
            }
        }
    }

    /**
     * editing decides whether a choice updates the config stored at widgetConfig's index or adds a
     * new widget.
     */
    public WidgetCitySelectFragment(WidgetConfig widgetConfig, boolean editing) {
        this.widgetConfig = widgetConfig;
        this.editing = editing;
    }

    /**
     * Searches for cities matching filter and fills cityResults with one Place per JSON object.
     * nearby goes to the timezone slot, nearbycityid to the code and postal_code to the region.
     * The name and country are the English ones when non-empty, otherwise the local ones. The
     * filter is URL-encoded, so "San Marino" is sent as "San+Marino", followed by the fixed
     * country id and the phone's language code.
     */
    public void searchCitiesByName(String filter)
    {
        String url="";
        try {
            url=WeatherController2.LOOKUP_NEARBY_URL+ URLEncoder.encode(filter,"UTF-8")+"&countryid=17&lang=EN&phonelang="+Locale.getDefault().getLanguage();
        }
        catch(Exception e){

        }
        Ion.with(getContext()).
                load(url)
                .asJsonArray()
                .setCallback(new FutureCallback< JsonArray>()
                {
                    @Override
                    public void onCompleted(Exception ex, JsonArray result) {
                        // A failed search ends too: the spinner stops and the previous rows stay.
                        if (ex != null) {
                            refresh();
                            return;
                        }
                        // The list is cleared before new rows are added, so a null reply leaves it
                        // empty.
                        cityResults.clear();
                        if (result != null)
                        for (int i = 0; i < result.size(); i++) {
                            JsonObject city = result.get(i).getAsJsonObject();
                            Place place = new Place();
                            place.setTimezone(city.get("nearby").getAsString());
                            place.setCode(city.get("nearbycityid").getAsString());
                            String name=city.get("name").getAsString();
                            String country="";
                            if(!"".equals(city.get("name_EN").getAsString()))
                                name=city.get("name_EN").getAsString();
                            place.setName(name);
                            country=city.get("countryname").getAsString();
                            if(!"".equals(city.get("countryname_EN").getAsString()))
                                country=city.get("countryname_EN").getAsString();
                            place.setCountry(country);
                            place.setRegion(city.get("postal_code").getAsString());
                            cityResults.add(place);
                        }
                        refresh();

                    }
                });

    }
    /**
     * Asks the locations service for the city nearest to currentLocationName and the stored
     * coordinates. When several cities come back, the loop keeps the last one's nearbycityid: for
     * replies A then B, cityId ends as B's. A failed request returns early and leaves cityId and
     * the screen as they were.
     */
    public void fetchCityIdByLocation()
    {
        String url="";
        try {
            url=WeatherController2.LOCATIONS_URL+ URLEncoder.encode(currentLocationName,"UTF-8")+"&lat="+latitude+"&long="+longitude;
        }
        catch(Exception e){
            e.printStackTrace();
        }
        Ion.with(MeteoMaroc.getAppContext()).
                load(url)
                .asJsonArray()
                .setCallback(new FutureCallback< JsonArray>()
                {
                    @Override
                    public void onCompleted(Exception ex, JsonArray result) {
                        if (ex != null)
                            return;

                        if(result!=null)
                        for(int i = 0; i < result.size(); i++) {
                            JsonObject city = result.get(i).getAsJsonObject();
                            cityId=city.get("nearbycityid").getAsString();
                        }
                        refresh();
                    }
                });
    }


    @Override
    public void refresh() {
        if(rootView!=null){
            ImageView b = (ImageView) rootView.findViewById(R.id.searchbutton);
            b.setVisibility(View.VISIBLE);
            if(!currentLocationName.equals("")&&cityId!="-1"){
                ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.location_progressbar);
                ImageView locationbutton = (ImageView) rootView.findViewById(R.id.locationbutton);
                TextView currentLocation = (TextView) rootView.findViewById(R.id.currentLocation);
                currentLocation.setText(currentLocationName);
                progressBar.setVisibility(ProgressBar.GONE);
                locationbutton.setVisibility(View.GONE);
                currentLocation.setVisibility(View.VISIBLE);

            }
        }
        // An empty reply too ends the search: the spinner stops and the list shows no row.
        if(rootView!=null) {

            if(rootView!=null){
                ImageView b = (ImageView) rootView.findViewById(R.id.searchbutton);
                b.setVisibility(View.VISIBLE);
                ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.search_progressbar);
                progressBar.setVisibility(ProgressBar.INVISIBLE);
            }
            // Each call makes a new adapter over a copy of cityResults, so later changes to the
            // list show only after the next refresh().
            ArrayAdapter aa = new ArrayAdapter(rootView.getContext(),
                    android.R.layout.simple_list_item_1, cityResults.toArray());
            if(resultList!=null)
                resultList.setAdapter(aa);
        }
    }
    /**
     * Set by the constructor; true when an existing widget's city is being changed.
     */
    boolean editing = false;
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(appController!=null) {
            if (cityResults.size() > 0) {
                Place selectedCity = cityResults.get(position);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                Gson parser = new Gson();
                SharedPreferences.Editor editor = prefs.edit();
                String message = getString(R.string.widget_city_name_update);
                if (!editing) {
                    int widgetNumber = prefs.getInt("widgetnumber", 0);
                    widgetNumber++;
                    widgetConfig.setType(widgetConfig.getType());
                    widgetConfig.setIndex(widgetNumber);
                    widgetConfig.setCityName(selectedCity.getName());
                    // The Place's timezone slot holds the city's "nearby" value, which is stored
                    // as the region code.
                    widgetConfig.setRegionCode(selectedCity.getTimezone());
                    widgetConfig.setCityId(selectedCity.getCode());
                    editor.putInt("widgetnumber", widgetNumber);
                    String widgetConfigStr = parser.toJson(widgetConfig);
                    editor.putString("widget" + widgetNumber, widgetConfigStr);
                    editor.commit();
                    message = getString(R.string.widget_added);
                } else {
                    String widgetConfigStr = prefs.getString("widget" + widgetConfig.getIndex(), "");
                    WidgetConfig config = parser.fromJson(widgetConfigStr, WidgetConfig.class);
                    config.setRegionCode(selectedCity.getTimezone());
                    config.setCityName(selectedCity.getName());
                    config.setCityId(selectedCity.getCode());
                    widgetConfigStr = parser.toJson(config);
                    editor.putString("widget" + widgetConfig.getIndex(), widgetConfigStr);
                    editor.commit();
                }
                // As on the current-location path, only a host other than the main activity is closed.
                if(getActivity()!=appController.getActivity())
                    getActivity().finish();
                else
                    appController.getActivity().showMainPage();
                appController.getActivity().showTemporaryFragment(getString(R.string.widget_management), message, MessageType.INFORMATION);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        if(appController!=null) {
            if (cityResults.size() > 0) {
                Place selectedCity = cityResults.get(position);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                Gson parser = new Gson();
                SharedPreferences.Editor editor = prefs.edit();
                String message = getString(R.string.widget_city_name_update);
                if (!editing) {
                    int widgetNumber = prefs.getInt("widgetnumber", 0);
                    widgetNumber++;
                    widgetConfig.setType(widgetConfig.getType());
                    widgetConfig.setIndex(widgetNumber);
                    widgetConfig.setTitleVisible(widgetConfig.isTitleVisible());
                    widgetConfig.setCityName(selectedCity.getName());
                    widgetConfig.setRegionCode(selectedCity.getTimezone());
                    widgetConfig.setCityId(selectedCity.getCode());
                    editor.putInt("widgetnumber", widgetNumber);
                    String widgetConfigStr = parser.toJson(widgetConfig);
                    editor.putString("widget" + widgetNumber, widgetConfigStr);
                    editor.commit();
                    message = getString(R.string.widget_added);
                } else {
                    String widgetConfigStr = prefs.getString("widget" + widgetConfig.getIndex(), "");
                    WidgetConfig config = parser.fromJson(widgetConfigStr, WidgetConfig.class);
                    config.setRegionCode(selectedCity.getTimezone());
                    config.setCityName(selectedCity.getName());
                    config.setCityId(selectedCity.getCode());
                    widgetConfigStr = parser.toJson(config);
                    editor.putString("widget" + widgetConfig.getIndex(), widgetConfigStr);
                    editor.commit();
                }
                appController.getActivity().showTemporaryFragment(getString(R.string.widget_management), message, MessageType.INFORMATION);
                getActivity().finish();
            }
        }
    }

    /**
     * Builds and wires the screen. appController is set here, and the list handlers check it, so
     * they do nothing before the view exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.selectcitylayout, container, false);
        // The controller is looked up by WeatherController2's class name and used as a
        // WeatherController. Adding this fragment registers it as one of the controller's
        // listeners.
        appController = (WeatherController) ServiceLocator.INSTANCE.getService(WeatherController2.class.getName());
        appController.addListener(this);
        ImageView b = (ImageView) rootView.findViewById(R.id.searchbutton);
        b.setOnClickListener(new SearchClickListener());
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        ImageView locationsearchbutton = (ImageView) rootView.findViewById(R.id.locationbutton);
        locationsearchbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With both the network and GPS providers off, only a toast is shown. Otherwise
                // the button gives way to the spinner until refresh() or the permission path
                // brings it back.
                if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Toast.makeText(appController.getActivity().getBaseContext(), getString(R.string.localisation_service_out_string), Toast.LENGTH_SHORT).show();
                } else {
                    ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.location_progressbar);
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                    locationsearchbutton.setVisibility(View.GONE);
                    requestCurrentLocation();
                }
            }
        });
        TextView currentLocation = (TextView) rootView.findViewById(R.id.currentLocation);
        currentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the device location as the widget's city, and only once the name and the
                // city id are both known. The name serves as both the city name and the region
                // code. Numbering and editing work as in onItemClick.
                if(!currentLocationName.equals("")&&cityId!="-1"){
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                    Gson parser = new Gson();
                    SharedPreferences.Editor editor= prefs.edit();
                    String message=getString(R.string.widget_city_name_update);
                    if(!editing){
                        int widgetNumber=prefs.getInt("widgetnumber",0);
                        widgetNumber++;
                        widgetConfig.setType(widgetConfig.getType());
                        widgetConfig.setIndex(widgetNumber);
                        widgetConfig.setTitleVisible(widgetConfig.isTitleVisible());
                        widgetConfig.setCityName(currentLocationName);
                        widgetConfig.setRegionCode(currentLocationName);
                        widgetConfig.setCityId(cityId);
                        editor.putInt("widgetnumber", widgetNumber);
                        String widgetConfigStr= parser.toJson(widgetConfig);
                        editor.putString("widget"+widgetNumber, widgetConfigStr);
                        editor.commit();
                        message=getString(R.string.widget_added);
                    }
                    else{
                        String widgetConfigStr = prefs.getString("widget"+widgetConfig.getIndex(), "");
                        WidgetConfig config= parser.fromJson(widgetConfigStr,WidgetConfig.class);
                        config.setRegionCode(currentLocationName);
                        config.setCityName(currentLocationName);
                        config.setCityId(cityId);
                        widgetConfigStr= parser.toJson(config);
                        editor.putString("widget"+widgetConfig.getIndex(), widgetConfigStr);
                        editor.commit();
                    }
                    if(getActivity()!=appController.getActivity())
                        getActivity().finish();
                    else
                        appController.getActivity().showMainPage();
                    appController.getActivity().showTemporaryFragment(getString(R.string.widget_management), message, MessageType.INFORMATION);
                }
            }
        });
        resultList = (ListView) rootView.findViewById(R.id.mylist2);
        resultList.setOnItemSelectedListener(this);
        resultList.setOnItemClickListener(this);
        // The list starts with an empty adapter, which refresh() replaces.
        String  aEmptyStringArray[] = {};
        if(resultList!=null) {

            ArrayAdapter aa = new ArrayAdapter(
                    rootView.getContext(),
                    android.R.layout.simple_list_item_1,
                    aEmptyStringArray
            );
            resultList.setAdapter(aa);
        }
        InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Runs the search button's handler once, so the search spinner shows and a search for the
        // field's starting text is tried as soon as the screen is built.
        b.callOnClick();
        return rootView;
    }

}
