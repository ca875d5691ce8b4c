/*
 * Lets the user pick cities for weather alerts and keeps that list stored on the device and
 * registered with a notification server. The search box triggers a debounced geocoding lookup
 * whose places fill the suggestion dropdown. Picking a suggestion asks a locator service to
 * confirm the city, and if it does, the city is added, saved and posted. A contextual action mode
 * deletes checked rows and saves again, while onLocationChosen replaces the list with places sent
 * through the location bridge.
 */
package app.alerts;

import app.city.JsLocationBridge;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.italy.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.ui.detail.HtmlImageGetter;

import app.weather.AppConfig;
import app.weather.Place;
import app.weather.PlaceAdapter;
import app.weather.WeatherController;
import app.weather.WeatherController2;
import app.weather.util.ServiceLocator;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.google.gson.annotations.SerializedName;

public class CityAlertsFragment extends Fragment  implements  JsLocationBridge.LocationListener {

    /**
     * Shows the saved alert cities; it runs in multiple-choice modal mode so a long press starts
     * the delete action mode.
     */
    private ListView listView;
    private AutoCompleteTextView searchInput;
    /**
     * Created in onCreateView but never attached to the search box, which uses resultAdapter
     * instead.
     */
    ArrayAdapter suggestionAdapter;
    private CityAlertAdapter cityAdapter;
    /**
     * Feeds the search box dropdown; searchCities refills it and the item-click handler reads the
     * chosen Place back by position.
     */
    private PlaceAdapter resultAdapter;
    private ActionMode actionMode;
    /**
     * The list handed to cityAdapter; the delete action removes from it by row position and then
     * saves it.
     */
    private List<AppConfig> savedCities;
    /**
     * Built on the main looper in onCreateView; message 100 starts a search, and the text watcher
     * reschedules it on every keystroke.
     */
    private Handler handler;
    /**
     * The last suggestion the user picked, which onLocationChosen puts first when it rebuilds the
     * list.
     */
    private Place selectedCity;

    /**
     * Expects the query already URL-encoded, since it is pasted straight into the address, for
     * example "San Remo" arriving as "San+Remo".
     */
    private void searchCities(String query) {
        String version="";
        try {
            // The app's version code is sent as appv; if the lookup throws, the parameter is sent
            // empty.
            version=String.valueOf(MeteoMaroc.getAppContext().getPackageManager().getPackageInfo(MeteoMaroc.getAppContext().getPackageName(), 0).versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://geocoding.weatherapp.example/search?name=" + query + "&cid=17&lang=ENGLISH&app=WEATHER_ITALY&appv="+version;

        // Both lists are new on each call, so labels and places from an older search are not
        // carried into this one.
        List<String> results = new ArrayList<>();
        List<Place> places = new ArrayList<>();



        Ion.with(MeteoMaroc.getAppContext())
                .load(url)
                .as(SearchResponse.class)
                .setCallback((exception, response) -> {
                    // Network errors and empty replies are dropped quietly, leaving the dropdown
                    // as it was.
                    if (exception!=null || response==null) return;
                    places.clear();
                    if (response.getResults() != null) {
                        for (Place place : response.getResults()) {
                            places.add(place);
                            // The label falls back from admin1 to admin2, and then to an empty
                            // part, so a place Roma in Lazio, Italy reads "Roma - Lazio, Italy",
                            // and with neither region it reads "Roma - , Italy".
                            String ad = place.getAdmin1();
                            if(ad == null){
                                ad = place.getAdmin2();
                            }
                            results.add(place.getName() + " - " +(ad!=null? ad : "")  + ", " + place.getCountry());
                        }
                        // Labels and places are added in the same order, so a dropdown position
                        // points to the matching Place.
                        resultAdapter.updatePlaces(results, places);
                        resultAdapter.notifyDataSetChanged();
                    }

                });

    }



    /**
     * Shows the popup used when the saved-city limit is reached, coloured from the
     * WeatherController found through the service locator.
     */
    public void showLimitDialog(){

        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        final WeatherController wc = (WeatherController) serviceLocator.getService(WeatherController2.class.getName());

        Typeface typeface = Typeface.createFromAsset(wc.getActivity().getAssets(), "RobotoR.ttf");
        final Dialog dialog = new Dialog(this.requireActivity());
        dialog.setContentView(R.layout.custompopup);


        LinearLayout alertWindow=dialog.findViewById(R.id.alertwindow);

        GradientDrawable shape2 = new GradientDrawable();
        shape2.setShape(GradientDrawable.RECTANGLE);
        // GradientDrawable takes four x/y radius pairs from top-left clockwise, so the top corners
        // stay square and the bottom two get an 8 px radius.
        shape2.setCornerRadii(new float[]{0, 0, 0, 0, 8, 8, 8, 8});
        shape2.setColor(wc.getHeaderTextColor());
        shape2.setStroke(3, Color.WHITE);
        alertWindow.setBackground(shape2);

        RelativeLayout alertWindowTitleLayout=dialog.findViewById(R.id.alerttitlelayout);

        alertWindowTitleLayout.setBackgroundColor(wc.getHeaderColor());

        TextView btnClose = (TextView) dialog.findViewById(R.id.txtclose);
        TextView btnFollow = (TextView) dialog.findViewById(R.id.btnfollow);

        GradientDrawable shape3 = new GradientDrawable();
        shape3.setShape(GradientDrawable.RECTANGLE);
        shape3.setCornerRadii(new float[]{8,8,8,8,8,8,8,8,});
        shape3.setColor(wc.getHeaderTextColor());
        shape3.setStroke(3, Color.WHITE);

        // The popup layout has a follow button, but this message only needs the close button.
        btnFollow.setVisibility(View.GONE);
        TextView alertWindowText=dialog.findViewById(R.id.alertwindowtext);



        alertWindowText.setTypeface(typeface);


        TextView alertWindowTitle=dialog.findViewById(R.id.alertwindowtitle);
        alertWindowTitle.setTypeface(typeface);
        String contentTitle="<big><b> "+getString(R.string.weather_alerts_notification_titel)+"</b></big>";
        TextView tv = (TextView)dialog.findViewById(R.id.alertwindowtitle);
        // The title and body are HTML, so the big and bold tags set their size and weight, and
        // HtmlImageGetter handles any image tags in the strings.
        tv.setText(Html.fromHtml(contentTitle,new HtmlImageGetter(CityAlertsFragment.this.requireActivity(), tv),null));
        TextView text = (TextView) dialog.findViewById(R.id.alertwindowtext);
        String content="<big><big>"+getString(R.string.max_notifications_reached)+"</big></big>";


        text.setText(Html.fromHtml(content,new HtmlImageGetter(CityAlertsFragment.this.requireActivity(),text),null));

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadii(new float[]{8,8,8,8,8,8,8,8,});
        shape.setColor(wc.getHeaderColor());
        shape.setStroke(3, Color.WHITE);
        btnClose.setBackground(shape);


        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // A transparent window background lets the rounded, stroked shapes show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // This runs after onCreateView has returned, so searchInput and handler are both set by
        // the time the watcher is added.
        super.onViewCreated(view, savedInstanceState);

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // Cancel any previously scheduled message
                handler.removeMessages(100);
                // Schedule a new message after 300ms delay
                handler.sendEmptyMessageDelayed(100, 300);
            }

        });
    }

    /**
     * Wires the list, search box and adapters, loads the stored cities, and creates the debounce
     * handler before returning the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.weather_alerts_notifications_fragment_layout, container, false);

        listView = view.findViewById(R.id.listView);

        searchInput = view.findViewById(R.id.autoCompleteTextView);
        // Multiple-choice modal mode starts ActionModeCallback on a long press and keeps the
        // checked positions it deletes.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new ActionModeCallback());

        searchInput.requestFocus();
        suggestionAdapter = new ArrayAdapter<String>(MeteoMaroc.getAppContext(), android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
        resultAdapter = new PlaceAdapter(MeteoMaroc.getAppContext(),android.R.layout.simple_list_item_1);
        // The dropdown opens only after three typed characters, while the handler may run a search
        // from the first one.
        searchInput.setThreshold(3);
        searchInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        searchInput.setAdapter(resultAdapter);
        searchInput.setOnItemClickListener((parent, view1, position, id) -> {


            ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
            final WeatherController wc = (WeatherController) serviceLocator.getService(WeatherController2.class.getName());


            // The limit is the controller's forecast-day count; with a value of 5 and five saved
            // cities, a sixth pick clears the box and shows the limit popup instead of adding a
            // city.
            if (savedCities.size() >= wc.getForecastDays()) {
                //limit reached message
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                searchInput.setText("");
                showLimitDialog();
            } else {
                // Kept in a local too, so the reply below uses this suggestion even if
                // selectedCity changes before it arrives.
                Place chosen=selectedCity=resultAdapter.getPlace(position);
                // Coordinates come from the chosen suggestion, which is also kept in selectedCity
                // for onLocationChosen; the reply builds its city from this suggestion, not a later one.
                String url="https://locatorapi.weatherapp.example/search?lat="+ Uri.encode(String.valueOf(chosen.getLatitude()))+"&lon="+Uri.encode(String.valueOf(chosen.getLongitude()));
                Ion.with(getActivity())
                        .load(url)
                        .asJsonObject()
                        .setCallback((exception, res) -> {
                            // On a network error nothing is shown and the typed text stays in the
                            // box.
                            if (exception!=null) return;
                            // A reply with an error field, or without a name, means the locator
                            // does not serve this point, so the user is told and the box is
                            // cleared.
                            if (res.get("error")!= null || res.get("name") == null)
                            {
                                Toast.makeText(getActivity(),"Your city is not eligible yet",Toast.LENGTH_LONG).show();
                                searchInput.setText("");
                            }
                            else
                            {
                                String name= res.get("name").getAsString();

                                // The search name comes from the suggestion, the stored and
                                // display names from the locator reply, and the Arabic name and
                                // country code only when the reply has them.
                                AppConfig c=new AppConfig();
                                c.setSearchName(chosen.getName());
                                if (res.get("name_ar")!= null)
                                    c.setArabicName(res.get("name_ar").getAsString());
                                if (res.get("ccode")!= null)
                                    c.setCountryCode(res.get("ccode").getAsString());
                                c.setName(name);
                                c.setDisplayName(name);
                                c.setLatitude(chosen.getLatitude());
                                c.setLongitude(chosen.getLongitude());
                                // Coordinates are stored as "lat;lon", for example "41.9;12.5".
                                c.setCoordinates(String.valueOf(chosen.getLatitude())+";"+String.valueOf(chosen.getLongitude()));
                                cityAdapter.add(c);
                                cityAdapter.notifyDataSetChanged();
                                // Saving right after the add both stores the list and sends the
                                // new set to the notification server.
                                saveCities(cityAdapter.getCities());

                                searchInput.setText("");
                                InputMethodManager imm = (InputMethodManager) wc.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                        });
            }
        });
        savedCities = new ArrayList<>();

        cityAdapter = new CityAlertAdapter(MeteoMaroc.getAppContext(), savedCities);
        listView.setAdapter(cityAdapter);

        // The stored cities are added only after the adapter is attached to the list, so the first
        // draw already shows them.
        cityAdapter.addAll(loadSavedCities());
        cityAdapter.notifyDataSetChanged();


        // Debounced search: runs once typing pauses
        handler = new Handler(Looper.getMainLooper(), msg ->
        {
            // Only message 100 is handled; with 300 ms between keystrokes, typing "Rom" and then
            // "a" quickly removes the first message, so only "Roma" is searched.
            if (msg.what == 100) {
                if (!TextUtils.isEmpty(searchInput.getText())) {
                    String encoded = null;
                    try {
                        encoded = URLEncoder.encode(searchInput.getText().toString(), "UTF-8");
                        searchCities(encoded);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
                // Returning false lets the Handler also pass the message to its own handleMessage.
                return false;
        });

        return view;
    }



    /**
     * Reads the JSON array that saveCities writes under cityList in notificationprefs.
     */
    private List<AppConfig> loadSavedCities() {
        List<AppConfig> cities = new ArrayList<>();
        SharedPreferences prefs = MeteoMaroc.getAppContext().getSharedPreferences("notificationprefs", Context.MODE_PRIVATE);
        String json = prefs.getString("cityList", "");

        // When nothing has been stored, the default value skips parsing and an empty list is
        // returned.
        if (!json.isEmpty()) {
        Gson gson=new Gson();
        AppConfig[] savedArray= gson.fromJson(json,AppConfig[].class);
        cities= new ArrayList<>(Arrays.asList(savedArray));
        }

        return cities;
    }
    /**
     * Replaces the shown cities with the picked suggestion, if any, followed by one city for each
     * bridge entry; the work runs on the UI thread, where the adapter may be changed.
     */
    @Override
    public void onLocationChosen(double lat, double lon, String[] cids) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                List<Place> places = new ArrayList<>();
                if (selectedCity!=null) {
                    places.add(selectedCity);
                }
                for (String s: cids){
                    Place p=new Place();
                    // Each entry is read as "name;lon;lat", with longitude before latitude, so
                    // "Roma; 12.5; 41.9" gives longitude 12.5 and latitude 41.9; an entry with
                    // fewer than three parts or a bad number throws.
                    String[] ss=s.split(";");
                    p.setName(ss[0].trim());
                    p.setLongitude(Double.parseDouble(ss[1].trim()));
                    p.setLatitude(Double.parseDouble(ss[2].trim()));

                    places.add(p);
                }
                // Clearing first means the list ends up holding only these places, not the older
                // saved cities.
                cityAdapter.clear();

                // The list holds saved alert cities: each place becomes one, as a picked suggestion does.
                for (Place p: places){
                    AppConfig c=new AppConfig();
                    c.setSearchName(p.getName());
                    // Places parsed from the bridge strings never have a country code set here, so
                    // theirs comes from Place as it is.
                    c.setCountryCode(p.getCountryCode());
                    c.setName(p.getName());
                    c.setDisplayName(p.getName());
                    c.setLatitude(p.getLatitude());
                    c.setLongitude(p.getLongitude());
                    c.setCoordinates(String.valueOf(p.getLatitude())+";"+String.valueOf(p.getLongitude()));
                    cityAdapter.add(c);
                }

                cityAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * Stores the list on the device first, then posts every city and the set of their country
     * codes to the notification server together with the Firebase uid and the stored FCM token.
     */
    private void saveCities(List<AppConfig> savedCities) {
        String json = new Gson().toJson(savedCities);
        SharedPreferences prefs=MeteoMaroc.getAppContext().getSharedPreferences("notificationprefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("cityList", json);
        editor.apply();

        // Register the cities and their distinct countries with the notification backend
        JsonArray cities = new JsonArray();
        // The set removes repeated codes while the array keeps the order they first appear in, so
        // cities in IT, IT and FR send ["IT","FR"].
        Set<String> countries = new HashSet<>();
        JsonArray countryCodes = new JsonArray();
        for (AppConfig c: savedCities) {
            JsonObject o=new JsonObject();
            o.addProperty("name",c.getName());
            o.addProperty("dname",c.getDisplayName());
            o.addProperty("lat",c.getLatitude());
            o.addProperty("lat",c.getLatitude());
            o.addProperty("lon",c.getLongitude());
            String cc = c.getCountryCode();
            if (countries.add(cc))
                countryCodes.add(cc);
            cities.add(o);
        }
        SharedPreferences generalPrefs=MeteoMaroc.getAppContext().getSharedPreferences("generalprefs", Context.MODE_PRIVATE);
        String fcmToken = generalPrefs.getString("fcm_token", "");

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // FirebaseAuth.getInstance() gives the app's auth object; getUid is the signed-in user's
        // id.
        String uid = mAuth != null ? mAuth.getUid() : "";
        
        Ion.with(MeteoMaroc.getAppContext())
                .load("POST", "https://ifr.weatherapp.example/notifycities.php")
                .setBodyParameter("uid", uid)
                .setBodyParameter("fcmtoken", fcmToken)
                .setBodyParameter("cities", cities.toString())
                .setBodyParameter("countries", countryCodes.toString())
                .setBodyParameter("app", "WEATHER_ITALY")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Server errors are only logged, so the local list stays saved even when
                        // registration fails.
                        if (e != null) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Gson maps the geocoder's results array onto this field when Ion parses the reply.
     */
    public class SearchResponse {
        @SerializedName("results")
        private List<Place> results;

        public List<Place> getResults() {
            return results;
        }
    }

    private class ActionModeCallback implements AbsListView.MultiChoiceModeListener {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate the CAB menu layout
            MenuInflater inflater = requireActivity().getMenuInflater();
            inflater.inflate(R.menu.contextual_action_mode_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // No changes needed
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.action_delete) {
                //delete with indices, from the end so earlier positions stay valid
                SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
                for (int i = checkedItems.size() - 1; i >= 0; i--) {
                    if (checkedItems.valueAt(i)) {
                        int position = checkedItems.keyAt(i);
                        savedCities.remove(position);
                    }
                }
                // The adapter is refreshed before saving so the list drops the rows right away,
                // and finish() then closes the mode and clears the checks.
                cityAdapter.notifyDataSetChanged();
                saveCities(savedCities);
                mode.finish();
                return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the choices means the next long press starts with no rows checked.
            actionMode = null;
            listView.clearChoices();
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            int checkedCount = listView.getCheckedItemCount();
            mode.setTitle(getString(R.string.selected_cab, checkedCount));
        }
    }
}
