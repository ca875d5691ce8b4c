/*
 * Lets the user choose a city either by typing a name, which runs a delayed geocoding lookup that
 * fills an autocomplete dropdown, or by working with a map page shown in a WebView. Each text
 * change schedules message 100 on a main-looper handler. That message leads to handleSearchMessage
 * and then searchCities, which loads results through Ion into PlaceAdapter. Picking a suggestion
 * calls updateMapWithLocation in the page, and the page reports cities back through
 * JsLocationBridge into onLocationChosen, which fills the ListView. Tapping a list row stores the
 * city in WeatherController and SharedPreferences, then leaves the screen.
 */
package app.city;

import com.google.gson.annotations.SerializedName;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.weather.Place;
import app.weather.PlaceAdapter;
import app.weather.WeatherController;
import app.weather.WeatherController2;
import app.weather.util.ServiceLocator;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.koushikdutta.ion.Ion;
import com.seltevex.MeteoMaroc;
import com.seltevex.UpdateWidgetActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements the bridge's listener so that cities chosen on the map page reach onLocationChosen.
 */
public class CityMapFragment extends Fragment implements JsLocationBridge.LocationListener {

    private AutoCompleteTextView cityInput;
    private WebView mapView;
    private Handler searchHandler;
    private PlaceAdapter autoAdapter;
    ArrayAdapter suggestionAdapter;
    /**
     * Last city picked from the autocomplete dropdown; null until a suggestion is clicked, and put
     * first in the list whenever the map reports cities.
     */
    private Place selectedCity;
    private ListView resultList;
    private ArrayAdapter<Place> listAdapter;
    private List<Place> cityList;

    /**
     * Expects an already URL-encoded query, which handleSearchMessage supplies. The name and
     * object lists are fresh on every call, so each response fully replaces the dropdown contents.
     */
    private void searchCities(String query) {
        String searchUrl = "http://geocoding.example/search?name=" + query;

        List<String> cityNames = new ArrayList<>();
        List<Place> cityObjects = new ArrayList<>();

        Ion.with(MeteoMaroc.getAppContext()).load(searchUrl).as(SearchResults.class).setCallback((exception, response) -> {
            // On an error or a null response the adapter keeps its previous suggestions and
            // nothing is shown to the user.
            if (exception == null && response != null) {
                cityObjects.clear();
                if (response.getResults() != null) {
                    for (Place city : response.getResults()) {
                        cityObjects.add(city);
                        String name = city.getName();
                        // A missing admin1 becomes an empty string, so name Rome with country
                        // Italy and no admin1 is shown as "Rome -  , Italy" rather than failing.
                        String admin = city.getAdmin1() != null ? city.getAdmin1() : "";
                        String country = city.getCountry();
                        cityNames.add(name + " - " + admin + ", " + country);
                    }
                    // Names and Place objects are added in the same order, so a dropdown position
                    // maps to its Place, which onSuggestionClick relies on through
                    // getPlace(position).
                    autoAdapter.updatePlaces(cityNames, cityObjects);
                    autoAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Hides the keyboard using the root view's window token. It then asks the page to move the
     * map, passing longitude before latitude, so longitude 12.49 and latitude 41.904 become
     * updateMapWithLocation(12.49, 41.904).
     */
    private void onSuggestionClick(View rootView, AdapterView parent, View view, int position, long id) {
        // Get clicked item from adapter (selected city)
        selectedCity = autoAdapter.getPlace(position);
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        // Build the JavaScript function call using selected city's coordinates
        String js = "updateMapWithLocation(" + selectedCity.getLongitude() + ", " + selectedCity.getLatitude() + ")";
        mapView.loadUrl("javascript:" + js);
        // Clearing the field fires onTextChanged and schedules another search, but
        // handleSearchMessage ignores empty text.
        cityInput.setText("");
    }

    /**
     * Gson target for the geocoding response; results stays null when the JSON has no "results"
     * key, which searchCities checks.
     */
    public class SearchResults {
        @SerializedName("results")
        private List<Place> results;

        public List<Place> getResults() {
            return results;
        }
    }
    /**
     * Acts only on message 100 and only when the field has text. Returning false lets the plain
     * Handler also run its own handleMessage, which does nothing.
     */
    private boolean handleSearchMessage(Message msg) {
        if (msg.what == 100) {
            if (!TextUtils.isEmpty(cityInput.getText())) {
                try {
                    // UTF-8 form encoding turns "San Marino" into "San+Marino" before it is
                    // appended to the search URL.
                    String query = URLEncoder.encode(cityInput.getText().toString(), "UTF-8");
                    searchCities(query);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }


    /**
     * Registered here rather than in onCreateView because searchHandler is only created at the end
     * of onCreateView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            // Removing the pending message before rescheduling it debounces input: a search runs
            // only after typing pauses for 300 ms, so five quick keystrokes yield one request.
            @Override
            public void onTextChanged(CharSequence characters, int start, int before, int count) {
                // Remove previous search messages
                searchHandler.removeMessages(100);
                // Schedule new search with a small delay
                searchHandler.sendEmptyMessageDelayed(100, 300);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * Builds the views and adapters, wires both click handlers, then posts the first map request;
     * the search handler is created last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout
        View rootView = inflater.inflate(com.seltevex.weather.italy.R.layout.fragment_city_webview, container, false);
        resultList = rootView.findViewById(com.seltevex.weather.italy.R.id.listView);
        // Find the WebView by its ID
        mapView = rootView.findViewById(com.seltevex.weather.italy.R.id.webView);
        cityInput = rootView.findViewById(com.seltevex.weather.italy.R.id.autoCompleteTextView);
        cityInput.requestFocus();
        suggestionAdapter = new ArrayAdapter<>(MeteoMaroc.getAppContext(), android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
        autoAdapter = new PlaceAdapter(MeteoMaroc.getAppContext(), android.R.layout.simple_list_item_1);
        // Three characters are required before the dropdown appears, but the delayed search itself
        // still runs for shorter text.
        cityInput.setThreshold(3);
        cityInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        cityInput.setAdapter(autoAdapter);
        cityInput.setOnItemClickListener((parent, view, position, id) -> {
            onSuggestionClick(rootView, parent, view, position, id);
        });

        // Backing list for the result ListView; only onLocationChosen fills it.
        cityList = new ArrayList<>();

        // Set up the ListView with a simple adapter
        listAdapter = new ArrayAdapter<>(
                MeteoMaroc.getAppContext(),
                com.seltevex.weather.italy.R.layout.list_item_layout,
                cityList);
        resultList.setAdapter(listAdapter);
        // Get the WeatherController from the ServiceLocator
        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        // Looked up under WeatherController2's class name and cast to WeatherController. The
        // instance is captured by the row click listener and used for the POST parameters below.
        WeatherController controller = (WeatherController) serviceLocator.getService(WeatherController2.class.getName());
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Place cityFound = listAdapter.getItem(position);
                // Coordinates are stored as "lat;lon", for example "41.904;12.49", the same format
                // parsed back when the map is loaded.
                String selectedCityCoord = cityFound.getLatitude() + ";" + cityFound.getLongitude();
                controller.setSelectedCityId(selectedCityCoord);
                controller.setCityName(cityFound.getName());
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MeteoMaroc.getAppContext());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("italydisplayedfavoriscity", cityFound.getName());
                editor.putString("italycityidString", selectedCityCoord);
                editor.putString("italycountrycode", cityFound.getCountryCode());
                editor.putString("italyregioncode", cityFound.getCountryCode());
                // commit writes synchronously, so the saved city is in place before navigation
                // hands control to the next screen.
                editor.commit();
                if (getActivity() != null) {
                    Activity activity = getActivity();
                    // When hosted by UpdateWidgetActivity the screen simply goes back; otherwise,
                    // including when detached, the controller's activity shows the main page.
                    if (activity instanceof UpdateWidgetActivity) {
                        getActivity().onBackPressed();
                    } else {
                        controller.getActivity().showMainPage();
                    }
                } else {
                    controller.getActivity().showMainPage();
                }
            }
        });

        // Enable JavaScript execution in the WebView
        WebSettings webSettings = mapView.getSettings();
        // JavaScript must be on both for the updateMapWithLocation calls and for the page to reach
        // the "Android" bridge.
        webSettings.setJavaScriptEnabled(true);

        // Adding the JavaScript interface
        mapView.addJavascriptInterface(new JsLocationBridge(this), "Android");

        // Set up a simple WebViewClient to load the web page
        mapView.setWebViewClient(new WebViewClient());

        // Load the web page
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MeteoMaroc.getAppContext());
        // Falls back to the default coordinates both when nothing is saved and when the stored
        // value has no ';' separator.
        String latlong = sharedPreferences.getString("italycityidString", "41.904;12.49");
        if (latlong == null || !latlong.contains(";"))
            latlong = "41.904;12.49";
        String[] latlongArray = latlong.split(";");

        StringBuilder header = new StringBuilder();

        // Flattens multi-valued parameters into key=value pairs joined by '&'; {a:[1,2], b:[3]}
        // gives "a=1&a=2&b=3", in the map's iteration order.
        for (Map.Entry<String, List<String>> entry : controller.buildRequestParams().entrySet()) {
            String key = entry.getKey();
            List<String> values = entry.getValue();
            for (String value : values) {
                if (header.length() > 0) {
                    header.append("&");
                }
                header.append(key).append("=").append(value);
            }
        }
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // Adds the remote-config mtk value, the Uri-encoded saved city name (defaulting to "none")
        // and the saved latitude and longitude, each reparsed as a double.
        String post = header.toString() + "&mtk=" + remoteConfig.getString("mtk") + "&cityname=" + Uri.encode(sharedPreferences.getString("italydisplayedfavoriscity", "none")) + "&lat=" + Double.parseDouble(latlongArray[0].trim()) + "&lon=" + Double.parseDouble(latlongArray[1].trim());
        // The map page address comes from remote config and is loaded with a POST of this body
        // rather than a GET.
        mapView.postUrl(remoteConfig.getString("searchmapurl"), post.getBytes());
        // Bound to the main looper, so searches start and the adapter is updated from the UI
        // thread.
        searchHandler = new Handler(Looper.getMainLooper(), (msg) -> handleSearchMessage(msg));
        return rootView;
    }

    @Override
    public void onLocationChosen(double latitude, double longitude, String[] cities) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Place> placeArrayList = new ArrayList<>();
                if (selectedCity != null) {
                    placeArrayList.add(selectedCity);
                }
                for (String cityString : cities) {
                    Place placeFound = new Place();
                    String[] cityArray = cityString.split(";");
                    String name = cityArray[0].trim();
                    double lng = Double.parseDouble(cityArray[1].trim());
                    double lat = Double.parseDouble(cityArray[2].trim());
                    placeFound.setName(name);
                    placeFound.setLongitude(lng);
                    placeFound.setLatitude(lat);
                    placeArrayList.add(placeFound);
                }
                // Clearing before addAll replaces the rows instead of appending to the previous
                // map result.
                listAdapter.clear();
                listAdapter.addAll(placeArrayList);
                listAdapter.notifyDataSetChanged();
            }
        });
    }
}
