/*
 * Builds the screen where the user picks a widget type to add. Three asynchronous JSON requests
 * fill in preview images on the inflated view after it is returned. Each option's click handler
 * does one of two things. It either builds a WidgetConfig and replaces content_frame with a city
 * selection or search fragment, or it appends a new config straight to default shared preferences
 * and finishes the host activity. Saved widgets sit under the "widgetnumber" count and the 1-based
 * "widgetN" JSON keys, and the same keys are read here to hide the additional-map option.
 */
package app.styleable;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.city.CitySearchFragment;
import app.city.WidgetCitySelectFragment;
import app.weather.MessageType;
import app.weather.WeatherController;
import app.weather.WeatherController2;
import app.weather.util.ServiceLocator;
import com.apps.mainpage.WidgetConfig;
import com.apps.mainpage.WidgetType;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.italy.R;

import java.util.Locale;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.koushikdutta.ion.builder.Builders;

public class WidgetSelectFragment extends Fragment {
    /**
     * Kept as a field so that the network callbacks, which run after onCreateView has returned,
     * can still look up the preview ImageViews.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.selectwidgetfragmentlayout, container, false);
        View sevenDaysWidget = rootView.findViewById(R.id.seven_days_widget);

        // The service is looked up by WeatherController2's class name and later cast to
        // WeatherController2 to read its URL fields. A service of any other type would make those
        // casts throw ClassCastException.
        WeatherController weatherController = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());
        PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        // The query suffix is appended to the base URL as-is. getDisplayLanguage gives the
        // language name in the default locale, for example "English" on an en_US device.
        String script = "&count=Italy&p=articles58descpt&phonelang=" + Locale.getDefault().getDisplayLanguage();

        Builders.Any.B builder = Ion.with(MeteoMaroc.getAppContext())
                .load(((WeatherController2) weatherController).technicalMapsUrl + script);

        // On a failed request the callback returns at once, so the satellite preview view is never
        // touched or made visible.
        builder.asJsonArray().setCallback(new FutureCallback<JsonArray>() {
            @Override
            public void onCompleted(Exception ex, JsonArray response) {
                if (ex != null)
                    return;

                if (response != null) {
                    JsonObject object;
                    ImageView imageView;
                    String imageUrl;
                    // Each element's "sattelite" string is loaded into the same
                    // addsatelitewidgetimage view. An element without that member makes get return
                    // null, and getAsString then throws.
                    for (int j = 0; j < response.size(); j++) {
                        object = response.get(j).getAsJsonObject();
                        imageView = rootView.findViewById(R.id.addsatelitewidgetimage);
                        imageView.setVisibility(View.VISIBLE);
                        imageUrl = object.get("sattelite").getAsString();

                        Ion.with(MeteoMaroc.getAppContext()).load(imageUrl).intoImageView(imageView);
                    }
                }
            }
        });

        // The second request asks the articles list for the LOCAL category with lang=EN. Its
        // result feeds the local news preview image.
        script = "&cat=LOCAL&count=Italy&phonelang=" + Locale.getDefault().getDisplayLanguage() + "&lang=EN";

        builder = Ion.with(MeteoMaroc.getAppContext())
                .load(((WeatherController2) weatherController).articlesListUrl + script);

        builder.asJsonArray().setCallback(new FutureCallback<JsonArray>() {
            @Override
            public void onCompleted(Exception ex, JsonArray response) {
                if (ex != null)
                    return;

                if (response != null) {
                    JsonObject object;
                    ImageView imageView;
                    String imageUrl;
                    // The j < 1 bound uses only the first article. An empty array leaves the view
                    // untouched and hidden from this code.
                    for (int j = 0; j < 1 && j < response.size(); j++) {
                        object = response.get(j).getAsJsonObject();
                        imageView = rootView.findViewById(R.id.addlocalewswidgetimage);
                        imageView.setVisibility(View.VISIBLE);
                        imageUrl = object.get("smallimage").getAsString();

                        Ion.with(MeteoMaroc.getAppContext()).load(imageUrl).intoImageView(imageView);
                    }
                }
            }
        });

        // This request uses the same technical maps URL and query as the satellite request, but
        // reads each element's "radar" field for the radar preview.
        script = "&count=Italy&p=articles58descpt&phonelang=" + Locale.getDefault().getDisplayLanguage();

        builder = Ion.with(MeteoMaroc.getAppContext())
                .load(((WeatherController2) weatherController).technicalMapsUrl + script);

        builder.asJsonArray().setCallback(new FutureCallback<JsonArray>() {
            @Override
            public void onCompleted(Exception ex, JsonArray response) {
                if (ex != null)
                    return;

                if (response != null) {
                    JsonObject object;
                    ImageView imageView;
                    String imageUrl;
                    for (int j = 0; j < response.size(); j++) {
                        object = response.get(j).getAsJsonObject();
                        imageView = rootView.findViewById(R.id.addradarwidgetimage);
                        imageView.setVisibility(View.VISIBLE);
                        imageUrl = object.get("radar").getAsString();

                        Ion.with(MeteoMaroc.getAppContext()).load(imageUrl).intoImageView(imageView);
                    }
                }
            }
        });

        // The seven-day option creates a CITY_IMAGE config with index 0 and hands it to the city
        // selection screen. Unlike the direct-add handlers below, no slot number in preferences is
        // assigned in this fragment.
        sevenDaysWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = WidgetSelectFragment.this.getActivity().getSupportFragmentManager();
                WidgetConfig widgetConfig = new WidgetConfig();
                widgetConfig.setType(WidgetType.CITY_IMAGE.getKey());
                widgetConfig.setIndex(0);

                WidgetCitySelectFragment citySelectFragment = new WidgetCitySelectFragment(widgetConfig, false);
                fragmentManager.beginTransaction().replace(R.id.content_frame, citySelectFragment).commit();
            }
        });


        // This follows the same flow as the seven-day option, but with the CITY_ONE_DAY type.
        rootView.findViewById(R.id.one_day_widget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = WidgetSelectFragment.this.getActivity().getSupportFragmentManager();
                WidgetConfig widgetConfig = new WidgetConfig();
                widgetConfig.setType(WidgetType.CITY_ONE_DAY.getKey());
                widgetConfig.setIndex(0);

                WidgetCitySelectFragment citySelectFragment = new WidgetCitySelectFragment(widgetConfig, false);
                fragmentManager.beginTransaction().replace(R.id.content_frame, citySelectFragment).commit();
            }
        });

        // This follows the same flow again, but with the CITY_ONE_PERIOD type.
        rootView.findViewById(R.id.one_period_widget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = WidgetSelectFragment.this.getActivity().getSupportFragmentManager();
                WidgetConfig widgetConfig = new WidgetConfig();
                widgetConfig.setType(WidgetType.CITY_ONE_PERIOD.getKey());
                widgetConfig.setIndex(0);

                WidgetCitySelectFragment citySelectFragment = new WidgetCitySelectFragment(widgetConfig, false);
                fragmentManager.beginTransaction().replace(R.id.content_frame, citySelectFragment).commit();
            }
        });

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(getContext());
        // This is the number of saved widgets, which is 0 when nothing has been saved yet. The
        // configs are stored as JSON under "widget1" through "widgetN".
        int count = sharedPreferences.getInt("widgetnumber", 0);
        Gson parser;
        boolean additionalMapWidgetExist = false;

        // Hide the additional map option when such a widget is already saved
        parser = new Gson();
        // Keys are 1-based, so i = 0 reads "widget1". An entry that parses to null is skipped
        // rather than stopping the scan.
        for (int i = 0; i < count; i++) {
            WidgetConfig widgetConfig2 = parser.fromJson(sharedPreferences.getString("widget" + (i + 1), ""),
                    WidgetConfig.class);
            if(widgetConfig2 != null) {
                // Calling equals on the enum key means a saved config whose type is null simply
                // doesn't match, instead of throwing.
                if(WidgetType.MAP_ADDITIONAL.getKey().equals(widgetConfig2.getType())){
                    additionalMapWidgetExist = true;
                    break;
                }
            }
        }

        View additionalMapWidget = rootView.findViewById(R.id.additional_map_widget);
        // Hiding the option when one is already saved limits this screen to adding a single
        // additional map widget.
        if(additionalMapWidgetExist){
            additionalMapWidget.setVisibility(View.GONE);
        }

        // Unlike the city-image options, the additional map goes to city search, and its config
        // asks for a visible title.
        additionalMapWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = WidgetSelectFragment.this.getActivity().getSupportFragmentManager();
                WidgetConfig widgetConfig = new WidgetConfig();
                widgetConfig.setType(WidgetType.MAP_ADDITIONAL.getKey());
                widgetConfig.setIndex(0);
                widgetConfig.setTitleVisible(true);

                CitySearchFragment citySearchFragment = new CitySearchFragment(widgetConfig, false);
                fragmentManager.beginTransaction().replace(R.id.content_frame, citySearchFragment).commit();
            }
        });

        View localNewsWidget = rootView.findViewById(R.id.local_news_widget);
        // The local news option is hidden as soon as it is created, so its handler below only runs
        // if something makes the view visible again.
        localNewsWidget.setVisibility(View.GONE);
        localNewsWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WidgetSelectFragment.this.getActivity().getSupportFragmentManager();
                WidgetConfig widgetConfig = new WidgetConfig();
                widgetConfig.setType(WidgetType.NEWS.getKey());
                widgetConfig.setTitleVisible(false);
                widgetConfig.setVisible(false);
                widgetConfig.setIndex(0);

                SharedPreferences sharedPreferences = PreferenceManager
                        .getDefaultSharedPreferences(getContext());
                Gson parser = new Gson();

                // This appends to the saved list: read the count, increment it, and store the
                // config under the new count. For example, with 2 saved widgets the new one gets
                // index 3, is saved as "widget3", and "widgetnumber" becomes 3. commit writes
                // synchronously, so the data is stored before the activity is finished below.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                int count = sharedPreferences.getInt("widgetnumber", 0);
                count = count + 1;
                widgetConfig.setType(widgetConfig.getType());
                widgetConfig.setIndex(count);
                widgetConfig.setTitleVisible(widgetConfig.isTitleVisible());
                editor.putInt("widgetnumber", count);
                String wi = parser.toJson(widgetConfig);
                editor.putString("widget" + count, wi);
                editor.commit();

                WeatherController weatherController = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());
                // A confirmation is shown through the controller's activity, and then this
                // fragment's host activity is closed.
                weatherController.getActivity().showTemporaryFragment(getString(R.string.widget_management), getString(R.string.widget_added), MessageType.INFORMATION);

                getActivity().finish();
            }
        });

        // Satellite images skip city selection. The config is saved directly with a label from
        // string resources as its city name, and it uses the same append flow as the news option.
        View sateliteImageWidget = rootView.findViewById(R.id.satelite_image_widget);
        sateliteImageWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WidgetSelectFragment.this.getActivity().getSupportFragmentManager();
                WidgetConfig widgetConfig = new WidgetConfig();
                widgetConfig.setType(WidgetType.SATELITE.getKey());
                widgetConfig.setCityName(getString(R.string.add_satelite_widget_string));
                widgetConfig.setTitleVisible(false);
                widgetConfig.setVisible(false);
                widgetConfig.setIndex(0);

                SharedPreferences sharedPreferences = PreferenceManager
                        .getDefaultSharedPreferences(getContext());
                Gson parser = new Gson();

                SharedPreferences.Editor editor = sharedPreferences.edit();
                int count = sharedPreferences.getInt("widgetnumber", 0);
                count = count + 1;
                widgetConfig.setType(widgetConfig.getType());
                // The slot index equals the new count, so configs stay numbered 1..N to match
                // their keys.
                widgetConfig.setIndex(count);
                widgetConfig.setTitleVisible(widgetConfig.isTitleVisible());
                editor.putInt("widgetnumber", count);
                String wi = parser.toJson(widgetConfig);
                editor.putString("widget" + count, wi);
                editor.commit();

                WeatherController weatherController = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());
                weatherController.getActivity().showTemporaryFragment(getString(R.string.widget_management), getString(R.string.widget_added), MessageType.INFORMATION);

                getActivity().finish();
            }
        });

        // The radar option works like the satellite option, using the RADAR type and its own
        // label.
        View radarImageWidget = rootView.findViewById(R.id.radar_image_widget);
        radarImageWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WidgetSelectFragment.this.getActivity().getSupportFragmentManager();
                WidgetConfig widgetConfig = new WidgetConfig();
                widgetConfig.setType(WidgetType.RADAR.getKey());
                widgetConfig.setCityName(getString(R.string.add_radar_widget_string));
                widgetConfig.setTitleVisible(false);
                widgetConfig.setVisible(false);
                widgetConfig.setIndex(0);

                SharedPreferences sharedPreferences = PreferenceManager
                        .getDefaultSharedPreferences(getContext());
                Gson parser = new Gson();

                SharedPreferences.Editor editor = sharedPreferences.edit();
                int count = sharedPreferences.getInt("widgetnumber", 0);
                count = count + 1;
                widgetConfig.setType(widgetConfig.getType());
                widgetConfig.setIndex(count);
                widgetConfig.setTitleVisible(widgetConfig.isTitleVisible());
                editor.putInt("widgetnumber", count);
                String wi = parser.toJson(widgetConfig);
                editor.putString("widget" + count, wi);
                // The count and the config are written in one commit, so the count never refers
                // past the last stored key.
                editor.commit();

                WeatherController weatherController = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());
                weatherController.getActivity().showTemporaryFragment(getString(R.string.widget_management), getString(R.string.widget_added), MessageType.INFORMATION);

                getActivity().finish();
            }
        });

        // The returned view may still be filling in, because the preview requests finish after
        // this point and update it through rootView.
        return rootView;
    }
}
