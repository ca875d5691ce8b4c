/*
 * Displays a multi-day temperature widget: a horizontal RecyclerView of day cells with two
 * HourlyChartView line charts drawn above it, one for morning and one for noon temperatures.
 * onCreateView inflates the layout and wires the list, then reads the city id from the fragment
 * arguments. If CityStore has a first-day entry for that city it draws it at once; otherwise it
 * posts an HTTP request, and on an error or a null body it reads a Firestore document. Every
 * successful source ends in showForecast, which builds per-day arrays, scales both charts to one
 * shared range, stores the forecast in the forecastMap field and refreshes the adapter. The
 * adapter reads that field for its icons, and a scroll listener keeps both charts shifted by the
 * list's offset.
 */
package app.weather.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.async.future.FutureCallback;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import app.weather.CityStore;
import app.weather.DayPart;
import app.weather.ForecastDay;
import app.weather.PlaceRepository;
import app.weather.PlaceForecast;
import app.weather.WeatherController;
import app.weather.WeatherController2;
import app.weather.util.ConditionResolver;
import app.weather.util.ForecastUtils;
import app.weather.util.ServiceLocator;

import com.apps.mainpage.BaseWidgetFragment;
import com.apps.managers.Forecast;
import com.apps.managers.Forecasts;
import com.apps.views.HourlyChartView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltevex.MeteoMaroc;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Shows one column per day with two charts above a horizontal list: morning temperatures in the
 * lower chart and noon in the upper. The day count is controller.getForecastDays() everywhere,
 * so chart points and list cells stay one-to-one.
 */
public class HighLowForecastFragment extends BaseWidgetFragment {

    /**
     * Assigned in onCreateView; showForecast and the scroll listener both use them, so neither may
     * run before the view has been created.
     */
    HourlyChartView lowChart;
    HourlyChartView highChart;

    /**
     * Both set in onCreateView from the fragment arguments; cityId is later read by the HTTP
     * callback when it falls back to Firestore.
     */
    private String cityId;
    private String cityName;

    private View rootView;
    /**
     * Null until the first showForecast on an attached fragment; while it is null,
     * onBindViewHolder leaves each cell's icon unchanged.
     */
    PlaceForecast forecastMap;
    HourlyAdapter adapter;

    /**
     * Stays 20 until onCreateView replaces it, and getPosition returns it.
     */
    int itemHeight=20;

    /**
     * Falls back to 25 when there is no forecast or no noon entry for that day's date, so every
     * chart slot gets a value.
     */
    private int getNoonTemp(app.weather.ForecastDay day, PlaceForecast forecastMap) {
        // Each call resolves the controller from ServiceLocator and casts it; the resulting date
        // string is the key that PlaceForecast.getForecast is queried with.
        String dayDate = ForecastUtils.getDayDate(day, (WeatherController) ServiceLocator.getService(WeatherController2.class.getName()));

        int temp = 25;
        if (forecastMap != null && forecastMap.getForecast(dayDate, DayPart.NOON) != null)
            temp = forecastMap.getForecast(dayDate, DayPart.NOON).getTempHigh();
        return temp;
    }

    /**
     * Same lookup as getNoonTemp, for the morning part, with 10 as the fallback.
     */
    private int getMorningTemp(app.weather.ForecastDay day, PlaceForecast forecastMap) {
        String dayDate = ForecastUtils.getDayDate(day, (WeatherController) ServiceLocator.getService(WeatherController2.class.getName()));

        // The morning value is also read with getTempHigh, from the MORNING entry, so the lower
        // chart plots that part's high temperature.
        int temp = 10;
        if (forecastMap != null && forecastMap.getForecast(dayDate, DayPart.MORNING) != null)
            temp = forecastMap.getForecast(dayDate, DayPart.MORNING).getTempHigh();
        return temp;
    }

    /**
     * Fallback for when the HTTP request fails. It does anything only when the controller enables
     * Firestore and shouldShowAlert allows this city id under CITY_FORECAST_KEY; otherwise it
     * returns with nothing drawn.
     */
    private void loadFromFirestore(String cityId) {
        WeatherController controller = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());
        if (controller.isFirestoreEnabled()) {
            // The city is recorded before the read starts, so a repeat call for it is gated by
            // shouldShowAlert even while the first read is pending.
            if (controller.shouldShowAlert(WeatherController2.CITY_FORECAST_KEY, cityId)) {
                controller.addShownAlert(WeatherController2.CITY_FORECAST_KEY, cityId);
                // Reads the document whose id is the city id from the collection named by
                // CITY_FORECAST_KEY. The listener runs later, when the fragment may already be
                // detached, and showForecast checks isAdded for that case.
                FirebaseFirestore.getInstance()
                        .collection(WeatherController2.CITY_FORECAST_KEY)
                        .document(String.valueOf(cityId))
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(Task<DocumentSnapshot> task) {
                                if (task.isSuccessful()) {
                                    DocumentSnapshot document = task.getResult();
                                    if (document != null && document.getData() != null) {
                                        // The "data" field holds JSON text that is parsed as a
                                        // Forecasts object.
                                        String json = (String) document.getData().get("data");
                                        // The cast assumes the field holds a String. If the field
                                        // is absent, json is null, Gson returns null for null
                                        // input, and the check below then skips drawing.
                                        Forecasts forecasts = new Gson().fromJson(json, Forecasts.class);
                                        // No data or no forecast list draws nothing, as on the HTTP path.
                                        if (forecasts != null && forecasts.getForecasts() != null) {
                                            for (Forecast forecast : forecasts.getForecasts()) {
                                                CityStore store = (CityStore) ServiceLocator.getService(CityStore.class.getName());
                                                // Entries with a null or empty city id are skipped.
                                                // Every other entry redraws the charts, so the last
                                                // valid entry is what stays on screen.
                                                if (forecast != null && forecast.getCityid() != null && !"".equals(forecast.getCityid())) {
                                                    PlaceForecast forecastMap = store.buildForecast(forecast);
                                                    showForecast(forecastMap);
                                                }
                                            }
                                        }

                                        // The raw JSON is logged whether or not any entry was
                                        // drawn.
                                        Log.d("Firestore", document.getId() + " Firestore=> " + json);
                                    }
                                } else {
                                    // A failure is only logged, and the charts keep whatever they
                                    // already show.
                                    Log.w("", "Error getting documents.", task.getException());
                                }
                            }
                        });

            }
        }
    }

    /**
     * Draws only when isAdded() is true. Otherwise the forecast is dropped and this.forecastMap
     * keeps its previous value.
     */
    private void showForecast(PlaceForecast forecastMap) {
        WeatherController controller = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());
        if (isAdded()) {
            // Needs at least one day, because the sorted copies below are read at index 0.
            int refreshAttempts = controller.getForecastDays();

            // Four arrays sized to the day count. The float arrays feed the chart geometry and the
            // String arrays are the labels drawn at each point. Index i is the day that
            // ConditionResolver.getForecastDay(i) returns.
            float[] morningTemps = new float[refreshAttempts];
            String[] tempsMorning = new String[refreshAttempts];
            float[] noonTemps = new float[refreshAttempts];
            String[] tempsNoon = new String[refreshAttempts];

            // Morning and noon are filled in separate passes over the same days, so both arrays
            // follow the same day order.
            for (int i = 0; i < refreshAttempts; i++) {
                app.weather.ForecastDay day = ConditionResolver.getForecastDay(i);
                int morningTemp = getMorningTemp(day, forecastMap);
                morningTemps[i] = morningTemp;
                tempsMorning[i] = String.valueOf(morningTemp);
            }
            for (int i = 0; i < refreshAttempts; i++) {
                app.weather.ForecastDay day = ConditionResolver.getForecastDay(i);
                int noonTemp = getNoonTemp(day, forecastMap);
                noonTemps[i] = noonTemp;
                tempsNoon[i] = String.valueOf(noonTemp);
            }
            // Sorting copies keeps the original arrays in day order for the charts.
            float[] noonclone = noonTemps.clone();
            Arrays.sort(noonclone);
            // After sorting, index 0 holds the lowest value and the last index the highest; for
            // example, noon values 27, 20, 23 sort to 20, 23, 27.
            float min = noonclone[0];
            float max = noonclone[noonclone.length - 1];
            float[] morningClone = morningTemps.clone();
            Arrays.sort(morningClone);
            float min2 = morningClone[0];
            float max2 = morningClone[morningClone.length - 1];


            // Stored before notifyDataSetChanged so that onBindViewHolder picks icons from this
            // forecast.
            this.forecastMap = forecastMap;

            // Both charts get the same span (highest noon minus lowest morning) and the same base,
            // so they share one vertical scale. For example, morning 8..14 and noon 20..27 give
            // span 19 and base 8.
            lowChart.setData(morningTemps, morningTemps, tempsMorning, tempsMorning, max - min2, min2, false, true);
            // The upper chart gets line_chart_high_line for its first two colors and white for the
            // third; setColors is never called on lowChart here.
            highChart.setColors(ContextCompat.getColor(MeteoMaroc.getAppContext(),
                    com.seltevex.weather.italy.R.color.line_chart_high_line),
                    ContextCompat.getColor(MeteoMaroc.getAppContext(),
                            com.seltevex.weather.italy.R.color.line_chart_high_line),Color.WHITE);
            // The upper chart also receives the morning values and labels as its second arrays,
            // and its two trailing flags are the reverse of the lower chart's (true, false against
            // false, true).
            highChart.setData(noonTemps, morningTemps, tempsNoon, tempsMorning, max - min2, min2, true, false);
            // Rebinds every cell so the icons use the forecast just stored; the charts are
            // refreshed after the list.
            adapter.notifyDataSetChanged();
            highChart.refresh();
            lowChart.refresh();
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflated with attachToRoot false, because the framework attaches the returned view
        // itself.
        rootView = inflater.inflate(com.seltevex.weather.italy.R.layout.widget_lowhigh, container, false);
        // 70 dp in pixels: 210 at 480 dpi, 105 at 240 dpi.
        itemHeight = MeteoMaroc.getAppContext().getResources().getDisplayMetrics().densityDpi * 70 / 160;
        // hourlyChartV is the upper (noon) chart and hourlyChartV2 the lower (morning) chart.
        highChart=rootView.findViewById(com.seltevex.weather.italy.R.id.hourlyChartV);
        lowChart=rootView.findViewById(com.seltevex.weather.italy.R.id.hourlyChartV2);
        // Looked up and cast as CityStore but held as a PlaceRepository; only getCity is called
        // through it.
        PlaceRepository cityStore = (CityStore) ServiceLocator.getService(CityStore.class.getName());
        WeatherController controller = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());
        RecyclerView rv = rootView.findViewById(com.seltevex.weather.italy.R.id.hourlyRv);
        DividerItemDecoration itemDecorator = new DividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL);
        rv.addItemDecoration(itemDecorator);
        adapter = new HourlyAdapter();
        rv.setLayoutManager(new LinearLayoutManager(MeteoMaroc.getAppContext(), LinearLayoutManager.HORIZONTAL, false));
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(adapter);
        // Without this listener, the charts would stay fixed while the cells scroll beneath them.
        rv.addOnScrollListener(new HourlyScrollListener());



        // getArguments() must be non-null and carry these keys; a missing key leaves the field
        // null.
        cityName = getArguments().getString("KEY_CITY_DISPLAYED_NAME");
        cityId = getArguments().getString("KEY_CITY_ID");
        // A cached city is drawn at once. Otherwise it is requested over HTTP, with Firestore as
        // the fallback.
        PlaceForecast forecastMap = cityStore.getCity(cityId);
        // A cached forecast counts only if it has a DAY_ONE daily entry; otherwise the city is
        // fetched again.
        if (forecastMap != null && forecastMap.getDailyForecast(app.weather.ForecastDay.DAY_ONE) != null) {
            showForecast(forecastMap);
        } else {
            // The controller supplies the base parameters, and put replaces any existing values
            // under the same keys.
            Map<String, List<String>> params = controller.buildRequestParams();
            // The city id is sent under both "id" and "cityid".
            params.put("id", Arrays.asList(cityId));
            params.put("api", Arrays.asList(WeatherController2.CITY_FORECAST_KEY));
            params.put("cityid", Arrays.asList(cityId));

            // A 12-second timeout. Any error or a null result falls through to loadFromFirestore.
            Ion.with(MeteoMaroc.getAppContext()).load("POST", ((WeatherController2) controller).indexUrl).setTimeout(12000).setBodyParameters(params).as(new TypeToken<Forecasts>() {
            }).setCallback(new FutureCallback<Forecasts>() {
                @Override
                public void onCompleted(Exception error, Forecasts result) {
                    if (error != null || result == null) {
                        loadFromFirestore(cityId);
                    } else {
                        // A null forecast list draws nothing and does not try Firestore.
                        if (result.getForecasts() != null) {
                            // Unlike the Firestore path, entries are not filtered by city id. Each
                            // one builds a PlaceForecast and redraws, so the last entry is the one
                            // that stays on screen.
                            for (Forecast forecast : result.getForecasts()) {
                                CityStore store = (CityStore) ServiceLocator.getService(CityStore.class.getName());
                                PlaceForecast forecastMap = store.buildForecast(forecast);
                                showForecast(forecastMap);
                            }

                        }
                    }
                }
            });

        }
        return rootView;
    }

    @Override
    public int getPosition() {
        return itemHeight;
    }

    @Override
    public String getSubtitle() {
        // getString needs the fragment to be attached to a context, or it throws.
        return getString(com.seltevex.weather.italy.R.string.seven_days_widget);
    }

    /**
     * The animation callbacks are empty: this widget does nothing at an animation's start, end or
     * repeat.
     */
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Holds the three child views of one day cell so that each bind reuses them instead of
     * searching the layout again.
     */
    class HourlyViewHolder extends RecyclerView.ViewHolder {
        ImageView conditionIcon;
        TextView dateText;
        TextView timeText;

        public HourlyViewHolder(View itemView) {
            super(itemView);
            conditionIcon = itemView.findViewById(com.seltevex.weather.italy.R.id.conditionIv);
            dateText = itemView.findViewById(com.seltevex.weather.italy.R.id.dayTv);
            timeText = itemView.findViewById(com.seltevex.weather.italy.R.id.timeTv);
        }
    }

    /**
     * One cell per forecast day. It keeps no data of its own and reads the fragment's forecastMap
     * and the controller on every bind.
     */
    class HourlyAdapter extends RecyclerView.Adapter<HourlyViewHolder> {


        @Override
        public HourlyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent for layout parameters but not attached, since RecyclerView
            // attaches the cell itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(com.seltevex.weather.italy.R.layout.weather_forecast_hourly_item, parent, false);
            return new HourlyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(HourlyViewHolder holder, int position) {
            WeatherController controller = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());
            // Cell positions map to days through ForecastUtils.dayFromIndex, and both this and the
            // chart arrays count from 0.
            app.weather.ForecastDay day = ForecastUtils.dayFromIndex(position);

            String dayDate = ForecastUtils.getDayDate(day, controller);
            // Takes the first three characters of the day name, so the name must be at least three
            // long or substring throws.
            String timeT = ForecastUtils.formatDayName(position, controller.getFormattedDate()).substring(0, 3);

            // The three-letter prefix is uppercased before it is translated into the weekday
            // label.
            holder.timeText.setText(ForecastUtils.translateWeekday(timeT.toUpperCase(), getResources()));


            // The icon uses the noon condition, drawn as daytime.
            if (forecastMap != null && forecastMap.getForecast(dayDate, DayPart.NOON) != null) {
                // The second argument is true when NOON is not a night period, which picks the day
                // variant of the condition icon.
                int icon = ForecastUtils.getIcon(forecastMap.getForecast(dayDate, DayPart.NOON).getCondition(),
                        !ForecastUtils.isNightPeriod(DayPart.NOON));
                holder.conditionIcon.setImageResource(icon);

            }
            // If the stored date fails to parse, the cells count from the current date instead.
            Date date = new Date();
            // The stored date must use year-month-day with dashes. Only the date part is parsed,
            // so the cell dates come from midnight of that day.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                date = dateFormat.parse(controller.getFormattedDate());
            } catch (ParseException e) {

                // On failure, date keeps the current time set above, and the cells count forward
                // from today.
                e.printStackTrace();
            }
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            // Calendar.add rolls across month ends. For example, day 30 plus 3 in a 31-day month
            // shows 2 of the next month. Month is 0-based, hence the +1.
            c.add(Calendar.DATE, position);
            holder.dateText.setText(c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1));

        }


        @Override
        public int getItemCount() {
            // Must match the array length in showForecast so that cells line up with chart points.
            return ((WeatherController) ServiceLocator.getService(WeatherController2.class.getName())).getForecastDays();


        }
    }

    /**
     * Ties the charts' horizontal drawing offset to the list scroll, so a point stays above its
     * day cell.
     */
    class HourlyScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Shifts both charts left by the list's scroll offset so they move with the cells.
            highChart.setDrawTranslateX(-recyclerView.computeHorizontalScrollOffset());
            lowChart.setDrawTranslateX(-recyclerView.computeHorizontalScrollOffset());
        }
    }
}
