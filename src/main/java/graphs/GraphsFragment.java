/*
 * Draws a city's week as two animated line charts with day labels above them. onCreateView sizes
 * the day row and both charts to the same column width. It then either draws at once from the city
 * store or posts a forecast request and draws from the reply. showForecast converts both
 * temperature series to the chosen unit, and showChart scales each series to its own range. The
 * chart fields are set before any data arrives, so the callback can draw into them.
 */
package graphs;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.weather.CityStore;
import app.weather.ForecastDay;
import app.weather.PlaceForecast;
import app.weather.TemperatureUnit;
import app.weather.WeatherController;
import app.weather.WeatherController2;
import app.weather.util.ConditionResolver;
import app.weather.util.ForecastUtils;
import app.weather.util.ServiceLocator;

import com.apps.managers.Forecast;
import com.apps.managers.Forecasts;
import com.apps.views.AdvancedHourlyChartView;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.italy.R;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The drawer's Graphs page: the selected city's seven-day forecast drawn as two charts, the
 * highest and the lowest temperature of each day, under a row of day names. The forecast comes
 * from the city store, or else from the server's city forecast, as the forecast tiles get it.
 */
public class GraphsFragment extends Fragment {

    /**
     * Sets the number of day labels, the number of values in each chart and the chart width.
     */
    static final int DAY_COUNT = 7;

    private View rootView;
    /**
     * Kept as fields so that the asynchronous reply can draw into them.
     */
    private AdvancedHourlyChartView highChart, lowChart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_graphs, container, false);
        final WeatherController controller = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());
        ((TextView) rootView.findViewById(R.id.graphs_city)).setText(controller.getCityName());

        // One chart column (mdp100 plus 1 dp of gap) per day, as the chart places its points.
        float columnWidth = getResources().getDimension(R.dimen.mdp100);
        float density = getResources().getDisplayMetrics().density;
        LinearLayout dayRow = (LinearLayout) rootView.findViewById(R.id.graphs_days);
        for (int i = 0; i < DAY_COUNT; i++) {
            TextView dayView = new TextView(inflater.getContext());
            dayView.setText(getDayLabel(i, controller.getFormattedDate()));
            dayView.setGravity(Gravity.CENTER);
            dayView.setTextColor(ContextCompat.getColor(inflater.getContext(), R.color.white));
            // Each label is exactly one column wide. Every label after the first gets 1 dp of left
            // margin so it lines up with the chart's gap.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) columnWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = i == 0 ? 0 : (int) density;
            dayRow.addView(dayView, params);
        }

        highChart = (AdvancedHourlyChartView) rootView.findViewById(R.id.graphs_high_chart);
        lowChart = (AdvancedHourlyChartView) rootView.findViewById(R.id.graphs_low_chart);
        // The width is seven columns plus seven gaps. For example, with mdp100 at 300 px and a
        // density of 3, the width is 7 × 303 = 2121 px.
        highChart.getLayoutParams().width = (int) (DAY_COUNT * (columnWidth + density));
        lowChart.getLayoutParams().width = (int) (DAY_COUNT * (columnWidth + density));

        // The id is read once, so the stored-forecast check and the request both use the city that
        // was selected when the view was created.
        final String cityId = controller.getSelectedCityId();
        final CityStore cityStore = (CityStore) ServiceLocator.getService(CityStore.class.getName());
        // A stored forecast is used only when it holds daily values (the hourly tiles store
        // forecasts without them).
        PlaceForecast stored = cityStore.getCity(cityId);
        if (stored != null && stored.getDailyForecast(ForecastDay.DAY_ONE) != null) {
            showForecast(stored);
        } else {
            // The city id is sent both as id and as cityid, next to the controller's common
            // parameters and the city forecast api key.
            Map<String, List<String>> params = controller.buildRequestParams();
            params.put("id", Arrays.asList(cityId));
            params.put("api", Arrays.asList(WeatherController2.CITY_FORECAST_KEY));
            params.put("cityid", Arrays.asList(cityId));

            Ion.with(MeteoMaroc.getAppContext())
                    .load("POST", ((WeatherController2) controller).indexUrl)
                    .setTimeout(12000)
                    .setBodyParameters(params)
                    .as(new TypeToken<Forecasts>() {
                    })
                    .setCallback(new FutureCallback<Forecasts>() {
                        @Override
                        public void onCompleted(Exception e, Forecasts forecasts) {
                            // The page may have been left before the answer came.
                            if (!isAdded()) {
                                return;
                            }
                            boolean shown = false;
                            if (e == null && forecasts != null && forecasts.getForecasts() != null) {
                                // Every non-empty city forecast in the reply is drawn in turn, so
                                // when several come back the last one stays on the charts.
                                for (Forecast forecast : forecasts.getForecasts()) {
                                    if (forecast != null && forecast.getCityid() != null && !"".equals(forecast.getCityid())) {
                                        showForecast(cityStore.buildForecast(forecast));
                                        shown = true;
                                    }
                                }
                            }
                            // A failed request, an empty reply and forecasts that all lack a city
                            // id each show the empty message and leave the charts without data.
                            if (!shown) {
                                rootView.findViewById(R.id.graphs_empty).setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }
        return rootView;
    }

    /**
     * Highs are the noon temperatures, lows the morning ones, in the unit the settings chose.
     */
    private void showForecast(PlaceForecast forecast) {
        WeatherController controller = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());
        boolean fahrenheit = controller.getTemperatureUnit() == TemperatureUnit.F;

        // Index i holds the day that ConditionResolver maps from i, which matches the day label at
        // the same position.
        float[] highs = new float[DAY_COUNT];
        float[] lows = new float[DAY_COUNT];
        for (int i = 0; i < DAY_COUNT; i++) {
            ForecastDay day = ConditionResolver.getForecastDay(i);
            highs[i] = fahrenheit ? ForecastUtils.celsiusToFahrenheit(forecast.getHighTemp(day)) : forecast.getHighTemp(day);
            lows[i] = fahrenheit ? ForecastUtils.celsiusToFahrenheit(forecast.getLowTemp(day)) : forecast.getLowTemp(day);
        }
        showChart(highChart, highs, false);
        showChart(lowChart, lows, true);
    }

    /**
     * The chart spans the values' own range (at least one degree, so a flat week stays drawable);
     * showMin marks the lowest value instead of the highest. The separator columns are put after
     * the last day, so none is cleared.
     */
    private void showChart(AdvancedHourlyChartView chart, float[] values, boolean showMin) {
        // Sorting a copy gives the minimum and maximum while the original keeps day order for
        // drawing. For example, highs 18, 22 and 20 give minValue 18 and range 4, while a week of
        // 20s gives range max(0, 1) = 1.
        float[] sorted = values.clone();
        Arrays.sort(sorted);
        float minValue = sorted[0];
        float range = Math.max(sorted[sorted.length - 1] - minValue, 1);

        String[] labels = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast truncates toward zero, so 21.7 is labelled 21 and -0.5 is labelled 0.
            labels[i] = String.valueOf((int) values[i]);
        }
        // The same values and labels arrays fill both pairs of arguments. The two charts differ
        // only in showMin.
        chart.setData(values, values, labels, labels, range, minValue, true, showMin, DAY_COUNT + 1, DAY_COUNT + 2);
        chart.startAnimation();
    }

    /**
     * The short day name and the day of the month, for example "SAT 14".
     */
    private String getDayLabel(int position, String date) {
        // Relies on formatDayName returning the weekday name, then a space, then the day number.
        // The first three letters are upper-cased and translated, and the part after the space is
        // appended.
        String dayName = ForecastUtils.formatDayName(position, date);
        return ForecastUtils.translateWeekday(dayName.substring(0, 3).toUpperCase(), getResources())
                + " " + dayName.split(" ")[1];
    }
}
