/*
 * Builds the forecast map screen and keeps its pager, tabs and data-type bar in step with the
 * controller. onCreateView attaches a seven-page adapter and labels the tabs, and a swipe to a
 * page sets the controller's selected day. It also inserts the bar with one click handler per
 * type, appends the favourites row and registers a ControllerListener. The listener works in the
 * other direction, reflecting the controller's data type and selected day back into the views.
 * onDestroyView clears the view fields the listener checks.
 */
package mapview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.apps.views.FavorisLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.seltevex.weather.italy.R;

import app.weather.Callback;
import app.weather.ForecastDay;
import app.weather.UiEvent;
import app.weather.WeatherController;
import app.weather.WeatherController2;
import app.weather.mapview.WeatherMapFragment;
import app.weather.util.ConditionResolver;
import app.weather.util.ForecastUtils;
import app.weather.util.ServiceLocator;
import app.weather.widget.DisplayMode;

/**
 * The full forecast map: one WeatherMapFragment page per forecast day in a ViewPager2, with a tab
 * per day above it. The pages read the map data cached for the country in the city store; with
 * no country they place the cities that are shown on the map. Below the tabs a bar picks what
 * every map cell and day box shows (the controller's data type); below the pages the favourites
 * row shows the selected city's seven days, and a tap on one of them turns the pager to that day.
 */
public class MapViewFragment extends Fragment {

    /**
     * DAY_ONE to DAY_SEVEN; WeatherMapFragment treats the seventh day as the last.
     */
    static final int DAY_COUNT = 7;

    /**
     * The data-type bar's views and the data type each one picks.
     */
    static final int[] TYPE_VIEWS = {R.id.mapview_type_condition, R.id.mapview_type_wind,
            R.id.mapview_type_humidity, R.id.mapview_type_pop, R.id.mapview_type_ephemeris};
    /**
     * Parallel to TYPE_VIEWS: index i of one array matches index i of the other, so both must keep
     * the same length and order.
     */
    static final DisplayMode[] TYPES = {DisplayMode.WEATHER_CONDITION, DisplayMode.WIND,
            DisplayMode.HUMIDITY, DisplayMode.POP, DisplayMode.EPHEMERIS};

    /**
     * Both fields are cleared in onDestroyView, and the listener checks dataTypeBar before
     * touching either of them.
     */
    private ViewPager2 viewPager;
    private View dataTypeBar;

    /**
     * onCreateView reads the "country" argument with no null check on getArguments(), so instances
     * are built through this method.
     */
    public static MapViewFragment newInstance(String country) {
        Bundle args = new Bundle();
        args.putString("country", country);
        MapViewFragment fragment = new MapViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Pages are made when the pager first shows them, each for its day position.
     */
    private static class DayPagerAdapter extends FragmentStateAdapter {
        private final String country;

        DayPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle, String country) {
            super(fragmentManager, lifecycle);
            this.country = country;
        }

        @Override
        public Fragment createFragment(int position) {
            // Each page gets its position as the day index, together with the country.
            return WeatherMapFragment.newInstance(position, country);
        }

        @Override
        public int getItemCount() {
            return DAY_COUNT;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mapview, container, false);
        final WeatherController controller = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());

        viewPager = (ViewPager2) rootView.findViewById(R.id.mapview_pager);
        // The child fragment manager and this fragment's lifecycle tie the pages to this fragment
        // rather than to the activity.
        viewPager.setAdapter(new DayPagerAdapter(getChildFragmentManager(), getLifecycle(), getArguments().getString("country")));

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.mapview_tabs);
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                // The tab titles use the controller's date as it is when each tab is configured.
                tab.setText(getDayLabel(position, controller.getFormattedDate()));
            }
        }).attach();

        // The shown day becomes the selected day, as the old swipe view's page change did.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                controller.setSelectedDay(ConditionResolver.getForecastDay(position));
                controller.recordNavigation(UiEvent.MAP_SLIDING);
            }
        });

        // Relies on the layout root being a LinearLayout. The bar is inserted at index 1, right
        // after the first child, and the favourites row is appended last.
        LinearLayout column = (LinearLayout) rootView;
        dataTypeBar = inflater.inflate(R.layout.mapview_datatypes, column, false);
        column.addView(dataTypeBar, 1);
        for (int i = 0; i < TYPE_VIEWS.length; i++) {
            // Copied into a final local so that each click handler keeps its own type.
            final DisplayMode type = TYPES[i];
            dataTypeBar.findViewById(TYPE_VIEWS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.setDataType(type);
                }
            });
        }
        column.addView(new FavorisLayout(getContext(), null), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        controller.addListener(new ControllerListener());
        return rootView;
    }

    /**
     * The controller keeps its listeners; the one of a destroyed view finds no bar and does nothing.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dataTypeBar = null;
        // The pager is cleared together with the bar; the listener reaches the pager only after
        // the bar check has passed.
        viewPager = null;
    }

    /**
     * Follows the controller while the page is shown: highlights the data type in use and turns
     * the pager to the selected day (a tap on a day of the favourites row selects it).
     */
    private class ControllerListener implements Callback {
        @Override
        public void refresh() {
            if (dataTypeBar == null) {
                return;
            }
            WeatherController controller = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());
            for (int i = 0; i < TYPE_VIEWS.length; i++) {
                // Only the type in use gets the orange outline. The others get background 0, which
                // removes any outline they had.
                dataTypeBar.findViewById(TYPE_VIEWS[i]).setBackgroundResource(controller.getDataType() == TYPES[i]
                        ? R.drawable.colored_rectangle_orange_stroke : 0);
            }
            ForecastDay day = controller.getSelectedDay();
            // The pager moves only while the fragment is resumed and only to days it has pages
            // for. The equality check skips setCurrentItem when a swipe has already shown that
            // day. For example, a day with ordinal 2 turns the pager to page 2.
            if (isResumed() && day.ordinal() < DAY_COUNT && viewPager.getCurrentItem() != day.ordinal()) {
                viewPager.setCurrentItem(day.ordinal());
            }
        }
    }

    /**
     * The short day name and the day of the month, for example "SAT 14" for position 0 when the
     * controller's date is a Saturday the 14th.
     */
    private String getDayLabel(int position, String date) {
        // split(" ")[1] takes the text after the first space, which is the day of the month in the
        // example above.
        String dayName = ForecastUtils.formatDayName(position, date);
        return ForecastUtils.translateWeekday(dayName.substring(0, 3).toUpperCase(), getResources())
                + " " + dayName.split(" ")[1];
    }
}
