/*
 * Shows the condition icon, the period label and the high temperature for one city's first
 * forecast day in the day part chosen from the weather controller's settings. onCreateView reads
 * the city id and display name from the arguments and looks the forecast up in the city store. If
 * the first day is already there it binds at once; otherwise the fragment registers as a place
 * listener and binds when onPlaceAdded fires, and onDestroyView removes that listener. When an
 * animation ends, it records a navigation event and asks the activity to restore the forecast
 * screen for this city.
 */
package app.weather.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.apps.mainpage.BaseWidgetFragment;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.italy.R;

import app.weather.CityStore;
import app.weather.DayPart;
import app.weather.ForecastDay;
import app.weather.ForecastPeriod;
import app.weather.Place;
import app.weather.PlaceForecast;
import app.weather.PlaceListener;
import app.weather.UiEvent;
import app.weather.WeatherController;
import app.weather.WeatherController2;
import app.weather.util.ConditionResolver;
import app.weather.util.ForecastUtils;
import app.weather.util.ServiceLocator;

public class PeriodFragment extends BaseWidgetFragment implements PlaceListener {

    /**
     * cityName and cityId are filled from the arguments in onCreateView and read back in
     * onAnimationEnd to build the Place handed to the activity.
     */
    private String cityName;
    private String cityId;
    /**
     * Set only in onCreateView; both bind paths look their views up here, so they must not run
     * before the layout is inflated.
     */
    private View rootView;

    /**
     * Does nothing when the fragment has no context or the forecast is null. The day part comes
     * from four controller settings, and the daytime icon is used whenever that day part is not
     * night.
     */
    private void bindForecast(PlaceForecast forecast) {

        Context context = getContext();

        if (context != null && forecast != null) {

            ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
            WeatherController weatherController = (WeatherController) serviceLocator.getService(WeatherController2.class.getName());

            DayPart period = ConditionResolver.resolveDayPart(weatherController.getDateFormatMode(), weatherController.getMaxForecastItems(), weatherController.getTimeoutSeconds(), weatherController.getMaxDescriptionLength());

            ImageView conditionIcon = (ImageView) rootView.findViewById(R.id.condition);

            ForecastDay day = ForecastDay.DAY_ONE;

            // Looks up the entry for the first forecast day's date in the resolved day part; it
            // may be null, and then the icon and temperature keep their old values while the label
            // is still set.
            ForecastPeriod forecastPeriod = forecast.getForecast(ForecastUtils.getDayDate(day, weatherController), period);

            if (forecastPeriod != null) {
                int conditionResource = ForecastUtils.getBigIcon(
                        forecastPeriod.getCondition(), !ConditionResolver.isNight(period));
                conditionIcon.setImageResource(conditionResource);
            }

            TextView periodLabel = (TextView) rootView.findViewById(R.id.period);
            periodLabel.setText(ForecastUtils.getPeriodLabel(period, context));

            TextView temperatureLabel = (TextView) rootView.findViewById(R.id.temperature);
            // The high temperature is joined to a degree sign before display, so a high of 24
            // shows as "24°".
            if (forecastPeriod != null)
                temperatureLabel.setText(String.valueOf(forecastPeriod.getTempHigh() + "°"));
        }
    }

    /**
     * The passed forecast is ignored: the city is reloaded from the store by the argument id, so
     * any added place refreshes this widget from current store data. If the store has no entry for
     * the id, the views stay unchanged.
     */
    @Override
    public void onPlaceAdded(PlaceForecast forecast) {

        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        CityStore cityStore = (CityStore) serviceLocator.getService(CityStore.class.getName());
        PlaceForecast model = cityStore.getCity(getArguments().getString("KEY_CITY_ID"));
        ServiceLocator serviceLocator2 = ServiceLocator.INSTANCE;
        WeatherController weatherController = (WeatherController) serviceLocator2.getService(WeatherController2.class.getName());
        DayPart period = ConditionResolver.resolveDayPart(weatherController.getDateFormatMode(), weatherController.getMaxForecastItems(), weatherController.getTimeoutSeconds(), weatherController.getMaxDescriptionLength());

        if (model != null) {
            ImageView conditionIcon = (ImageView) rootView.findViewById(R.id.condition);
            ForecastDay day = ForecastDay.DAY_ONE;
            ForecastPeriod forecastPeriod = model.getForecast(ForecastUtils.getDayDate(day, weatherController), period);
            if (forecastPeriod != null) {
                int conditionResource = ForecastUtils.getBigIcon(
                        forecastPeriod.getCondition(), !ConditionResolver.isNight(period));
                conditionIcon.setImageResource(conditionResource);
            }

            TextView periodLabel = (TextView) rootView.findViewById(R.id.period);
            // Uses the application context rather than the fragment's, so the label lookup does
            // not rely on the fragment being attached.
            periodLabel.setText(ForecastUtils.getPeriodLabel(period, MeteoMaroc.getAppContext()));

            TextView temperatureLabel = (TextView) rootView.findViewById(R.id.temperature);
            if (forecastPeriod != null) {
                temperatureLabel.setText(String.valueOf(forecastPeriod.getTempHigh()+"°"));
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Rebuilds a Place from the name and id saved in onCreateView, because the activity
        // restores the forecast screen from that place and a title string.
        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        WeatherController weatherController = (WeatherController) serviceLocator.getService(WeatherController2.class.getName());
        weatherController.recordNavigation(UiEvent.MAP_MODE_SELECTION);
        MainActivity activity = weatherController.getActivity();
        Place place = new Place();
        place.setName(cityName);
        place.setCode(cityId);
        activity.restoreFragment(activity.getString(R.string.drawer_weather_forecast_text_title), place);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = layoutInflater.inflate(R.layout.widget_oneperiod_fragment, container, false);
        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        CityStore cityStore = (CityStore) serviceLocator.getService(CityStore.class.getName());
        cityName = getArguments().getString("KEY_CITY_DISPLAYED_NAME");
        cityId = getArguments().getString("KEY_CITY_ID");
        PlaceForecast forecast =  cityStore.getCity(cityId);
        // Binds now only when the first day's forecast is present; otherwise the fragment waits
        // for the store to report an added place.
        if (forecast != null && forecast.getDailyForecast(ForecastDay.DAY_ONE) != null) {
            bindForecast(forecast);
        } else
            cityStore.addListener(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView may have registered the fragment with the store; its views end here.
        ((CityStore) ServiceLocator.getService(CityStore.class.getName())).removeListener(this);
    }

    /**
     * The widget has no subtitle, so the text is always empty.
     */
    @Override
    public String getSubtitle() {
        return "";
    }
}
