/*
 * Shows one city's forecast in a widget: low and high temperatures, the evening temperature, the
 * next day's night temperature and four condition icons. onCreateView reads the city id and name
 * from the arguments, binds a stored forecast at once if it holds day-one data, and otherwise
 * posts a request with Ion. A failed or empty response falls back to a single Firestore document.
 * Both async paths convert each returned Forecast through the store and hand it to bindForecast,
 * which writes into the rootView kept from onCreateView. When the animation ends, the full
 * forecast screen opens for the same city.
 */
package app.weather.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import app.weather.CityStore;
import app.weather.DayPart;
import app.weather.ForecastDay;
import app.weather.Place;
import app.weather.PlaceForecast;
import app.weather.PlaceRepository;
import app.weather.UiEvent;
import app.weather.WeatherController;
import app.weather.WeatherController2;
import app.weather.util.ForecastUtils;
import app.weather.util.ServiceLocator;

import com.apps.mainpage.BaseWidgetFragment;
import com.apps.managers.Forecast;
import com.apps.managers.Forecasts;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.italy.R;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class OneDayForecastFragment extends BaseWidgetFragment {

    /**
     * Inflated in onCreateView and read later by bindForecast from the network and Firestore
     * callbacks, so it must be set before either callback runs.
     */
    private View rootView;
    /**
     * Both come from the fragment arguments in onCreateView and are reused in onAnimationEnd to
     * build the Place that is opened.
     */
    private String cityName;
    private String cityId;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.widget_one_day_forecast, viewGroup, false);

        // The service registered under the CityStore name is cast to CityStore and used through
        // the PlaceRepository type.
        final PlaceRepository cityStore = (CityStore) ServiceLocator.getService(CityStore.class.getName());

        // Looked up by the WeatherController2 name; the request below casts it back to
        // WeatherController2 to read indexUrl, so the registered service must be of that class.
        final WeatherController weatherController = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());

        cityName = getArguments().getString("KEY_CITY_DISPLAYED_NAME");
        cityId = getArguments().getString("KEY_CITY_ID");

        // A forecast in the store that holds its days is bound at once and no request is made. A
        // missing one, or one with only the hourly data, triggers the network call.
        PlaceForecast forecast = cityStore.getCity(cityId);
        if (forecast != null && forecast.getDailyForecast(ForecastDay.DAY_ONE) != null) {
            bindForecast(forecast);
        } else {

            // The controller's base parameters are extended with this request's own keys; "id" and
            // "cityid" both carry the same city id.
            Map<String, List<String>> params = weatherController.buildRequestParams();

            params.put("id", Arrays.asList(cityId));
            params.put("api", Arrays.asList(WeatherController2.CITY_FORECAST_KEY));
            params.put("cityid", Arrays.asList(cityId));

            // The token tells Ion to parse the response body into a Forecasts object.
            TypeToken<Forecasts> token = new TypeToken<Forecasts>() {
            };
            // POST to indexUrl with the parameters as the form body; 12 * 1000 gives a 12000 ms
            // timeout.
            Ion.with(MeteoMaroc.getAppContext())
                    .load("POST", ((WeatherController2) weatherController).indexUrl)
                    .setTimeout(12 * 1000)
                    .setBodyParameters(params)
                    .as(token)
                    .setCallback(new FutureCallback<Forecasts>() {
                        @Override
                        public void onCompleted(Exception e, Forecasts result) {
                            // Falls back to Firestore when the request fails or returns nothing
                            if (e != null || result == null) {
                                loadForecastFromFirestore(cityId);
                            } else {
                                // A result whose forecast list is null binds nothing and does not
                                // fall back to Firestore.
                                if (result.getForecasts() != null) {
                                    // Entries are bound in list order, and each bind only writes
                                    // the fields it has. With two entries, the second overwrites
                                    // what the first set, and an entry without day-one data leaves
                                    // the views as they were.
                                    for (Forecast forecast : result.getForecasts()) {
                                        CityStore cityStore = (CityStore) ServiceLocator.getService(CityStore.class.getName());
                                        PlaceForecast placeForecast = cityStore.buildForecast(forecast);
                                        bindForecast(placeForecast);
                                    }
                                }
                            }
                        }
                    });
        }

        return rootView;
    }

    /**
     * Reaches Firestore only when the controller has it enabled and shouldShowAlert allows this
     * key and city pair. The pair is then marked as shown before the read starts, whether or not
     * the read succeeds.
     */
    private void loadForecastFromFirestore(String cityId) {
        final WeatherController weatherController = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());

        if (!weatherController.isFirestoreEnabled()) {
            return;
        }
        if (!weatherController.shouldShowAlert(WeatherController2.CITY_FORECAST_KEY, cityId)) {
            return;
        }
        weatherController.addShownAlert(WeatherController2.CITY_FORECAST_KEY, cityId);
        // The collection is named by the same key sent as "api" on the network request, and the
        // document id is the city id.
        FirebaseFirestore.getInstance().collection(WeatherController2.CITY_FORECAST_KEY)
                .document(String.valueOf(cityId)).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            if (document != null && document.getData() != null) {
                                // The document's "data" field holds a JSON string, which Gson
                                // parses into the same Forecasts type the network call returns.
                                String docString = (String) document.getData().get("data");
                                Forecasts forecasts = new Gson().fromJson(docString, Forecasts.class);
                                // No data or no forecast list binds nothing, as on the network path.
                                if (forecasts != null && forecasts.getForecasts() != null) {
                                    for (Forecast forecast : forecasts.getForecasts()) {
                                        final CityStore cityStore = (CityStore) ServiceLocator.getService(CityStore.class.getName());
                                        PlaceForecast placeForecast = cityStore.buildForecast(forecast);
                                        bindForecast(placeForecast);
                                    }
                                }
                                // This logs only when the document exists and has data; a missing
                                // document produces no log on this path.
                                Log.d("Firestore", document.getId() + " Firestore=> " + docString);
                            }
                        } else {
                            // A failed read only logs a warning, so the widget keeps whatever the
                            // layout showed.
                            Log.w("", "Error getting documents.", task.getException());
                        }
                    }
                });
    }

    /**
     * Returns silently for a null forecast or one without day-one data. The day-one low goes into
     * the morning text and the day-one high into the day text. Each value is turned into text with
     * String.valueOf and ends with "°".
     */
    private void bindForecast(PlaceForecast forecast) {
        if (forecast == null) {
            return;
        }
        if (forecast.getDailyForecast(ForecastDay.DAY_ONE) == null) {
            return;
        }
        ((TextView) rootView.findViewById(R.id.morningtemperature))
                .setText(String.valueOf(forecast.getLowTemp(ForecastDay.DAY_ONE)) + "°");
        ((TextView) rootView.findViewById(R.id.daytemperature))
                .setText(String.valueOf(forecast.getHighTemp(ForecastDay.DAY_ONE)) + "°");

        // When the evening part is missing, the view is left unchanged rather than cleared, so a
        // value from an earlier bind stays.
        TextView eveningTextView = (TextView) rootView.findViewById(R.id.eveningtemperature);
        if (forecast.getDailyForecast(ForecastDay.DAY_ONE).getForecast(DayPart.EVENING) != null) {
            eveningTextView.setText(String.valueOf(forecast.getDailyForecast(ForecastDay.DAY_ONE).getForecast(DayPart.EVENING).getTemperature()) + "°");
        }

        // The night column reads the night part of DAY_TWO, not DAY_ONE, and needs both that day
        // and its night part to be present.
        TextView nightTextView = (TextView) rootView.findViewById(R.id.nighttemperature);
        if (forecast.getDailyForecast(ForecastDay.DAY_TWO) != null) {
            if (forecast.getDailyForecast(ForecastDay.DAY_TWO).getForecast(DayPart.NIGHT) != null) {
                nightTextView.setText(String.valueOf(forecast.getDailyForecast(ForecastDay.DAY_TWO).getForecast(DayPart.NIGHT).getTemperature()) + "°");
            }
        }

        // Morning and day icons pass true to getIcon, while evening and night pass false.
        ImageView morningImage = (ImageView) rootView.findViewById(R.id.morningcondition);
        if (forecast.getDailyForecast(ForecastDay.DAY_ONE).getForecast(DayPart.MORNING) != null) {
            morningImage.setImageResource(ForecastUtils.getIcon(forecast.getDailyForecast(ForecastDay.DAY_ONE).getForecast(DayPart.MORNING).getCondition(), true));
        }

        ImageView dayImage = (ImageView) rootView.findViewById(R.id.daycondition);
        if (forecast.getDailyForecast(ForecastDay.DAY_ONE).getForecast(DayPart.DAY) != null) {
            dayImage.setImageResource(ForecastUtils.getIcon(forecast.getDailyForecast(ForecastDay.DAY_ONE).getForecast(DayPart.DAY).getCondition(), true));
        }

        ImageView eveningImage = (ImageView) rootView.findViewById(R.id.eveningcondition);
        if (forecast.getDailyForecast(ForecastDay.DAY_ONE).getForecast(DayPart.EVENING) != null) {
            eveningImage.setImageResource(ForecastUtils.getIcon(forecast.getDailyForecast(ForecastDay.DAY_ONE).getForecast(DayPart.EVENING).getCondition(), false));
        }

        ImageView nightImage = (ImageView) rootView.findViewById(R.id.nightcondition);
        if (forecast.getDailyForecast(ForecastDay.DAY_TWO) != null) {
            if (forecast.getDailyForecast(ForecastDay.DAY_TWO).getForecast(DayPart.NIGHT) != null) {
                nightImage.setImageResource(ForecastUtils.getIcon(forecast.getDailyForecast(ForecastDay.DAY_TWO).getForecast(DayPart.NIGHT).getCondition(), false));
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        final WeatherController weatherController = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());
        // Records the navigation event before switching screens, then opens the forecast screen
        // for a Place built from the stored name and id.
        weatherController.recordNavigation(UiEvent.MAP_MODE_SELECTION);
        final MainActivity activity = weatherController.getActivity();
        Place place = new Place();
        place.setName(cityName);
        place.setCode(cityId);
        activity.restoreFragment(activity.getString(R.string.drawer_weather_forecast_text_title), place);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public String getSubtitle() {
        return "";
    }
}
