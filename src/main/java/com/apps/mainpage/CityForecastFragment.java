/*
 * Shows one tile with a seven-day forecast. onCreateView inflates the layout, fetches the city
 * from the CityStore service by the KEY_CITY_ID argument, and writes each day's short weekday name
 * and its high and low temperatures into numbered views. The controller from the service locator
 * supplies the formatted date that the day labels are derived from. After the tap animation
 * started by the base class ends, onAnimationEnd asks the controller's MainActivity to restore the
 * forecast map screen.
 */
package com.apps.mainpage;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.seltevex.MainActivity;
import com.seltevex.weather.italy.R;

import app.weather.util.ForecastUtils;
import app.weather.util.ServiceLocator;
import app.weather.CityStore;
import app.weather.ForecastDay;
import app.weather.PlaceForecast;
import app.weather.PlaceRepository;
import app.weather.WeatherController;
import app.weather.WeatherController2;

/**
 * Shows seven days of maximum and minimum temperatures for the city whose id is the KEY_CITY_ID
 * string from getArguments(). A tap plays the click animation from BaseWidgetFragment, and this class
 * navigates once it ends.
 */
public class CityForecastFragment extends BaseWidgetFragment {

    private String label = "";
    private View rootView;
    protected Handler handler = new Handler();

    @Override
    public void onAnimationEnd(Animation animation) {

        // The controller, not getActivity(), supplies the MainActivity used for navigation.
        MainActivity mainActivity = ((WeatherController) ServiceLocator.getService(WeatherController2.class.getName())).getActivity();

        // Runs only after the click animation, so the tap effect is visible before the screen
        // changes; the target screen is passed as its title string resource.
        mainActivity.restoreFragment(mainActivity.getString(R.string.drawer_weather_forecast_map_title), null);

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.widget_fragment_locality, container, false);

        // The CityStore service is used through its PlaceRepository type.
        PlaceRepository placeRepository = (CityStore) ServiceLocator.getService(CityStore.class.getName());
        WeatherController controller = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());


        // If getCity returns null, the whole block below is skipped and the layout's own texts
        // remain.
        PlaceForecast place = placeRepository.getCity(getArguments().getString("KEY_CITY_ID"));
        // Each day repeats one pattern, and rows map by number: DAY_ONE fills day1, max_1 and
        // min_1, and so on up to DAY_SEVEN. getDayLabel derives that day's label from the
        // controller's formatted date. Its first three characters are upper-cased, so a label
        // "Monday" becomes "MON", and translateWeekday then localizes them through the resources.
        // A label shorter than three characters makes substring throw. Temperatures get a degree
        // sign, so a high of 24 shows "24°".
        if (place!=null)
        {
            ((TextView) rootView.findViewById(R.id.day1)).setText((ForecastUtils.translateWeekday(ForecastUtils.getDayLabel(ForecastDay.DAY_ONE, controller.getFormattedDate()).substring(0, 3).toUpperCase(), this.getResources())));

            ((TextView) rootView.findViewById(R.id.max_1)).setText(String.valueOf(place.getHighTemp(ForecastDay.DAY_ONE)) + "°");
            ((TextView) rootView.findViewById(R.id.min_1)).setText(String.valueOf(place.getLowTemp(ForecastDay.DAY_ONE)) + "°");

            ((TextView) rootView.findViewById(R.id.day2)).setText((ForecastUtils.translateWeekday(ForecastUtils.getDayLabel(ForecastDay.DAY_TWO, controller.getFormattedDate()).substring(0, 3).toUpperCase(), this.getResources())));
            ((TextView) rootView.findViewById(R.id.max_2)).setText(String.valueOf(place.getHighTemp(ForecastDay.DAY_TWO)) + "°");
            ((TextView) rootView.findViewById(R.id.min_2)).setText(String.valueOf(place.getLowTemp(ForecastDay.DAY_TWO)) + "°");

            ((TextView) rootView.findViewById(R.id.day3)).setText((ForecastUtils.translateWeekday(ForecastUtils.getDayLabel(ForecastDay.DAY_THREE, controller.getFormattedDate()).substring(0, 3).toUpperCase(), this.getResources())));
            ((TextView) rootView.findViewById(R.id.max_3)).setText(String.valueOf(place.getHighTemp(ForecastDay.DAY_THREE)) + "°");
            ((TextView) rootView.findViewById(R.id.min_3)).setText(String.valueOf(place.getLowTemp(ForecastDay.DAY_THREE)) + "°");

            ((TextView) rootView.findViewById(R.id.day4)).setText((ForecastUtils.translateWeekday(ForecastUtils.getDayLabel(ForecastDay.DAY_FOUR, controller.getFormattedDate()).substring(0, 3).toUpperCase(), this.getResources())));
            ((TextView) rootView.findViewById(R.id.max_4)).setText(String.valueOf(place.getHighTemp(ForecastDay.DAY_FOUR)) + "°");
            ((TextView) rootView.findViewById(R.id.min_4)).setText(String.valueOf(place.getLowTemp(ForecastDay.DAY_FOUR)) + "°");

            ((TextView) rootView.findViewById(R.id.day5)).setText((ForecastUtils.translateWeekday(ForecastUtils.getDayLabel(ForecastDay.DAY_FIVE, controller.getFormattedDate()).substring(0, 3).toUpperCase(), this.getResources())));
            ((TextView) rootView.findViewById(R.id.max_5)).setText(String.valueOf(place.getHighTemp(ForecastDay.DAY_FIVE)) + "°");
            ((TextView) rootView.findViewById(R.id.min_5)).setText(String.valueOf(place.getLowTemp(ForecastDay.DAY_FIVE)) + "°");

            ((TextView) rootView.findViewById(R.id.day6)).setText((ForecastUtils.translateWeekday(ForecastUtils.getDayLabel(ForecastDay.DAY_SIX, controller.getFormattedDate()).substring(0, 3).toUpperCase(), this.getResources())));
            ((TextView) rootView.findViewById(R.id.max_6)).setText(String.valueOf(place.getHighTemp(ForecastDay.DAY_SIX)) + "°");
            ((TextView) rootView.findViewById(R.id.min_6)).setText(String.valueOf(place.getLowTemp(ForecastDay.DAY_SIX)) + "°");

            ((TextView) rootView.findViewById(R.id.day7)).setText((ForecastUtils.translateWeekday(ForecastUtils.getDayLabel(ForecastDay.DAY_SEVEN, controller.getFormattedDate()).substring(0, 3).toUpperCase(), this.getResources())));
            ((TextView) rootView.findViewById(R.id.max_7)).setText(String.valueOf(place.getHighTemp(ForecastDay.DAY_SEVEN)) + "°");
            ((TextView) rootView.findViewById(R.id.min_7)).setText(String.valueOf(place.getLowTemp(ForecastDay.DAY_SEVEN)) + "°");
        }

        // The view is returned even when no place was found.
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getSubtitle() {
        // An empty subtitle makes the base class title read the city name followed by " - ".
        return "";
    }
}
