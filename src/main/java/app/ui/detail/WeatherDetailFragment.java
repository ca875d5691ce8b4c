/*
 * Shows a four-day forecast for one city, with a noon text, a night text and a dated weekday
 * heading for each day. onCreateView reads the city id and name from the newInstance arguments and
 * uses the CityStore forecast when one exists. Otherwise it POSTs to the controller's index URL
 * with Ion, and on an error or null reply it reads a cached JSON document from Firestore. Each
 * result goes through CityStore.buildForecast and then showForecast, which fills twelve TextViews
 * in rootView using buildDayText and formatDateOffset. A change to the font-size preference
 * redraws the held forecast, and showForecast needs rootView and typeface, which are set in
 * onCreateView.
 */
package app.ui.detail;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.weather.CityStore;
import app.weather.DayPart;
import app.weather.ForecastDay;
import app.weather.ForecastPeriod;
import app.weather.PlaceForecast;
import app.weather.WeatherController;
import app.weather.WeatherController2;
import app.weather.util.ForecastUtils;
import app.weather.util.ServiceLocator;

import com.apps.managers.Forecast;
import com.apps.managers.Forecasts;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.italy.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherDetailFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {


    /**
     * Label shown in R.id.cityname, taken from the "cityname" argument.
     */
    private String cityName = "";
    /**
     * City id from the "nearbycityid" argument; it is the CityStore key, the request's id and
     * cityid values, and the Firestore document id.
     */
    private String nearbyCityId = "";
    private boolean loadingFlag = false;

    /**
     * Body text size in sp; date headings use fontSize + 5. A stored preference replaces the
     * default 20 in onCreateView, while a later preference change reads it with a default of 16.
     */
    private int fontSize = 20;
    /**
     * Loaded from the RobotoR.ttf asset in onCreateView and applied to every forecast view; it is
     * null before that.
     */
    Typeface typeface;

    /**
     * Inflated layout that showForecast searches for its views, so drawing only works after
     * onCreateView has run.
     */
    View rootView;
    private AdView adView;


    /**
     * Forecast last passed to showForecast, kept so a font-size change can redraw it.
     */
    PlaceForecast cityForecast;

    /**
     * Parses baseDate as yyyy-MM-dd, adds whole days plus two hours and formats the result with
     * the same pattern. With dayOffset 2, midnight of the base day becomes midnight plus 50 hours,
     * which formats as the date two days later. The two extra hours keep that date right when a
     * day in the span is 25 hours long, where midnight plus 24 hours would still fall on the
     * earlier date. The millisecond sum is int arithmetic, which fits for the offsets 0 to 3 used
     * here.
     */
    private String formatDateOffset(String baseDate, int dayOffset) {
        Date date = null;
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            date = df.parse(baseDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // shift by the day offset plus two hours
        Date shiftedDate = new Date(date.getTime() + dayOffset * 24 * 60 * 60 * 1000 + 1000 * 60 * 60 * 2);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(shiftedDate.getTime());
    }

    /**
     * Returns an empty string when the period is missing and for any part other than NOON or
     * NIGHT. NOON also needs the same day's MORNING period and NIGHT the next day's NIGHT period,
     * whose temperature is the second value passed.
     */
    private String buildDayText(PlaceForecast cityForecast, ForecastDay day, DayPart part) {
        final WeatherController weatherController = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());
        // The day's daily forecast is dereferenced without a check, so callers must pass a day
        // that exists in cityForecast.
        ForecastPeriod period = cityForecast.getDailyForecast(day).getForecast(part);

        if (period != null) {
            if (DayPart.NOON.equals(part) && cityForecast.getDailyForecast(day).getForecast(DayPart.MORNING) != null) {
                // The noon text pairs this period's temperature with the same day's morning
                // temperature, and the wind comes from the noon period.
                return ForecastUtils.buildDescription(period.getWeatherCode(), period.getTemperature(), cityForecast.getDailyForecast(day).getForecast(DayPart.MORNING).getTemperature(), period.getWindSpeed(), period.getWindDirection(), "12:00:00", "EN");

            } else if (DayPart.NIGHT.equals(part) && cityForecast.getDailyForecast(ForecastUtils.nextDay(day)) != null && cityForecast.getDailyForecast(ForecastUtils.nextDay(day)).getForecast(DayPart.NIGHT) != null) {
                // The night text pairs this night's temperature with the following day's night
                // temperature and passes "00:00:00" as its time string, where noon passes
                // "12:00:00".
                return ForecastUtils.buildDescription(period.getWeatherCode(), period.getTemperature(), cityForecast.getDailyForecast(ForecastUtils.nextDay(day)).getForecast(DayPart.NIGHT).getTemperature(), period.getWindSpeed(), period.getWindDirection(), "00:00:00", "EN");
            }
        }
        return "";
    }


    /**
     * Called only when the HTTP request fails or returns nothing. It goes on only if Firestore is
     * enabled and the controller's shouldShowAlert check passes for this key and city id.
     * addShownAlert records the id before the read starts, so the record stands even if the read
     * then fails.
     */
    private void loadForecastFromFirestore(final String cityId) {
        final WeatherController weatherController = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());
        if ((weatherController.isFirestoreEnabled() && weatherController.shouldShowAlert(WeatherController2.CITY_FORECAST_KEY, cityId))) {

            weatherController.addShownAlert(WeatherController2.CITY_FORECAST_KEY, cityId);

            FirebaseFirestore db = FirebaseFirestore.getInstance();

            // Reads the document named by the city id in the collection named CITY_FORECAST_KEY.
            // Its "data" field holds the Forecasts JSON that Gson parses below.
            db.collection(WeatherController2.CITY_FORECAST_KEY)
                    .document(String.valueOf(cityId))
                    .get()

                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(Task<DocumentSnapshot> task) {
                            if (task.isSuccessful()) {
                                DocumentSnapshot document = task.getResult();
                                if (document != null && document.getData() != null) {
                                    // The field is cast to String, so any other stored type would
                                    // throw here.
                                    String jsonData = (String) document.getData().get("data");
                                    Gson jsonParser = new Gson();
                                    Forecasts forecasts = jsonParser.fromJson(jsonData, Forecasts.class);
                                    // Every forecast with a non-empty city id is shown in turn.
                                    // Each call rewrites the same views, so the last valid entry
                                    // is the one left on screen. No data or no list shows nothing.
                                    if (forecasts != null && forecasts.getForecasts() != null) {
                                        for (Forecast forecast : forecasts.getForecasts()) {
                                            CityStore cityStore = (CityStore) ServiceLocator.getService(CityStore.class.getName());
                                            if (forecast != null && forecast.getCityid() != null && !"".equals(forecast.getCityid())) {
                                                showForecast(cityForecast = cityStore.buildForecast(forecast));
                                            }
                                        }
                                    }
                                    Log.d("Firestore", document.getId() + " Firestore=> " + jsonData);
                                }
                            } else {
                                // A failed read is only logged, and the views keep whatever they
                                // already showed.
                                Log.w("", "Error getting documents.", task.getException());
                            }
                        }
                    });
        }


    }

    /**
     * Does nothing without a forecast or its DAY_ONE entry, or when the fragment is detached or
     * has no activity. Network callbacks can arrive after the user leaves, and getResources needs
     * an attached fragment. For each of days one to four it writes the noon text into dayNday, the
     * night text into dayNnight and the heading into dayNdate.
     */
    private void showForecast(PlaceForecast cityForecast) {
        final WeatherController weatherController = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());
        final FragmentActivity context = getActivity();

        if (cityForecast != null && cityForecast.getDailyForecast(ForecastDay.DAY_ONE) != null && isAdded() && context != null) {
            cityForecast.getDailyForecast(ForecastDay.DAY_ONE).getForecast(DayPart.NOON);

            String text = buildDayText(cityForecast, ForecastDay.DAY_ONE, DayPart.NOON);

            TextView view = (TextView) rootView.findViewById(R.id.day1day);
            view.setText(text);
            view.setTypeface(typeface);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

            text = buildDayText(cityForecast, ForecastDay.DAY_ONE, DayPart.NIGHT);

            view = (TextView) rootView.findViewById(R.id.day1night);
            view.setText(text);
            view.setTypeface(typeface);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            view = (TextView) rootView.findViewById(R.id.day1date);

            view.setTypeface(typeface);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize + 5);
            // The day label is cut to its first three characters and upper-cased before
            // translation, so "Monday" would become "MON". This requires a label of at least three
            // characters.
            String dayLabel = ForecastUtils.getDayLabel(ForecastDay.DAY_ONE, weatherController.getFormattedDate()).substring(0, 3).toUpperCase();
            // The date offsets 0, 1, 2 and 3 line up with DAY_ONE to DAY_FOUR.
            String date = formatDateOffset(weatherController.getFormattedDate(), 0);

            view.setText(ForecastUtils.translateWeekday(dayLabel, getResources()) + " " + date);

            text = buildDayText(cityForecast, ForecastDay.DAY_TWO, DayPart.NOON);
            view = (TextView) rootView.findViewById(R.id.day2day);
            view.setText(text);
            view.setTypeface(typeface);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            cityForecast.getDailyForecast(ForecastDay.DAY_THREE).getForecast(DayPart.NIGHT);


            // Day two's night text uses DAY_THREE's night temperature as its second value,
            // following buildDayText's next-day rule.
            text = buildDayText(cityForecast, ForecastDay.DAY_TWO, DayPart.NIGHT);
            view = (TextView) rootView.findViewById(R.id.day2night);
            view.setText(text);
            view.setTypeface(typeface);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

            view = (TextView) rootView.findViewById(R.id.day2date);
            view.setTypeface(typeface);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize + 5);
            dayLabel = ForecastUtils.getDayLabel(ForecastDay.DAY_TWO, weatherController.getFormattedDate()).substring(0, 3).toUpperCase();
            date = formatDateOffset(weatherController.getFormattedDate(), 1);
            // This heading takes its resources from the application context, while the other
            // headings use the fragment's.
            view.setText(ForecastUtils.translateWeekday(dayLabel, MeteoMaroc.getAppContext().getResources()) + " " + date);

            text = buildDayText(cityForecast, ForecastDay.DAY_THREE, DayPart.NOON);

            view = (TextView) rootView.findViewById(R.id.day3day);
            view.setText(text);
            view.setTypeface(typeface);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            cityForecast.getDailyForecast(ForecastDay.DAY_FOUR).getForecast(DayPart.NIGHT);

            text = buildDayText(cityForecast, ForecastDay.DAY_THREE, DayPart.NIGHT);

            view = (TextView) rootView.findViewById(R.id.day3night);
            view.setText(text);
            view.setTypeface(typeface);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

            view = (TextView) rootView.findViewById(R.id.day3date);

            view.setTypeface(typeface);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize + 5);
            dayLabel = ForecastUtils.getDayLabel(ForecastDay.DAY_THREE, weatherController.getFormattedDate()).substring(0, 3).toUpperCase();
            date = formatDateOffset(weatherController.getFormattedDate(), 2);
            view.setText(ForecastUtils.translateWeekday(dayLabel, getResources()) + " " + date);

            text = buildDayText(cityForecast, ForecastDay.DAY_FOUR, DayPart.NOON);

            view = (TextView) rootView.findViewById(R.id.day4day);
            view.setText(text);
            view.setTypeface(typeface);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            cityForecast.getDailyForecast(ForecastDay.DAY_FIVE).getForecast(DayPart.NIGHT);


            // Day four's night text needs DAY_FIVE's night period; without it buildDayText returns
            // an empty string and the view is blanked.
            text = buildDayText(cityForecast, ForecastDay.DAY_FOUR, DayPart.NIGHT);

            view = (TextView) rootView.findViewById(R.id.day4night);
            view.setText(text);

            view.setTypeface(typeface);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

            view = (TextView) rootView.findViewById(R.id.day4date);
            view.setTypeface(typeface);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize + 5);
            dayLabel = ForecastUtils.getDayLabel(ForecastDay.DAY_FOUR, weatherController.getFormattedDate()).substring(0, 3).toUpperCase();
            date = formatDateOffset(weatherController.getFormattedDate(), 3);

            view.setText(ForecastUtils.translateWeekday(dayLabel, getResources()) + " " + date);

        }
    }


    /**
     * The two argument keys set here are the ones onCreateView reads back.
     */
    public static WeatherDetailFragment newInstance(String nearId, String name) {
        Bundle args = new Bundle();
        args.putString("nearbycityid", nearId);
        args.putString("cityname", name);
        WeatherDetailFragment fragment = new WeatherDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Only the font-size key triggers a redraw, which applies the new size to all twelve
        // views. If no forecast is held yet, showForecast returns without drawing.
        if (key.equals("moobilesoftarticlefontsize")) {
            fontSize = preferences.getInt("moobilesoftarticlefontsize", 16);
            showForecast(cityForecast);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.enhanceddetailweatherlayout, container, false);


        getActivity().setProgressBarIndeterminateVisibility(true);
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "RobotoR.ttf");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());


        // The stored size wins over the current field value when the key exists.
        fontSize = prefs.getInt("moobilesoftarticlefontsize", fontSize);
        prefs.registerOnSharedPreferenceChangeListener(this);

        final WeatherController weatherController = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());
        // The page shows the city it was opened for, from the newInstance arguments.
        nearbyCityId = getArguments().getString("nearbycityid");
        cityName = getArguments().getString("cityname");
        TextView view = (TextView) rootView.findViewById(R.id.cityname);
        view.setText(cityName);


        final String cityId = nearbyCityId;
        // A CityStore hit draws at once, with no network request or Firestore read.
        cityForecast = ((CityStore) ServiceLocator.getService(CityStore.class.getName())).getCity(cityId);
        if (cityForecast != null) {
            showForecast(cityForecast);
        } else {

            // The controller supplies the base parameters, then id, api and cityid are added; id
            // and cityid both carry the city id.
            final Map<String, List<String>> params = weatherController.buildRequestParams();
            params.put("id", Arrays.asList(new String[]{cityId}));
            params.put("api", Arrays.asList(new String[]{WeatherController2.CITY_FORECAST_KEY}));
            params.put("cityid", Arrays.asList(new String[]{cityId}));

            // The POST times out after 12 seconds, and Ion parses the reply as Forecasts through
            // the TypeToken.
            Ion.with(MeteoMaroc.getAppContext())
                    .load("POST", ((WeatherController2) weatherController).indexUrl)
                    .setTimeout(12000)
                    .setBodyParameters(params)
                    .as(new TypeToken<Forecasts>() {
                    }).setCallback(new FutureCallback<Forecasts>() {
                @Override
                public void onCompleted(Exception e, Forecasts forecasts) {
                    // Only an exception or a null reply falls back to Firestore. A reply whose
                    // entries all lack a city id draws nothing and does not fall back.
                    if (e == null && forecasts != null) {
                        for (Forecast forecast : forecasts.getForecasts()) {
                            CityStore cityStore = (CityStore) ServiceLocator.getService(CityStore.class.getName());
                            if (forecast != null && forecast.getCityid() != null && !"".equals(forecast.getCityid())) {
                                // As in the Firestore path, each valid entry redraws the views, so
                                // the last one stays on screen and in cityForecast.
                                cityForecast = cityStore.buildForecast(forecast);
                                showForecast(cityForecast);
                            }
                        }
                    } else {
                        // fall back to the cached copy in Firestore
                        loadForecastFromFirestore(cityId);
                    }
                }
            });
        }


        // Screen tracking runs right after the request starts, without waiting for any forecast to
        // arrive.
        weatherController.trackScreenView();

        adView = (AdView) rootView.findViewById(R.id.adarticle);
        // When ads are off, the ad view is removed from layout with GONE; otherwise it loads the
        // controller's ad request.
        if (!weatherController.isAdsEnabled()) {
            adView.setVisibility(View.GONE);
        } else {
            adView.loadAd(weatherController.buildAdRequest());
        }

        return rootView;
    }
}
