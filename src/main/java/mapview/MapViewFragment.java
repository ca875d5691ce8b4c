package mapview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.seltevex.weather.italy.R;

import app.weather.UiEvent;
import app.weather.WeatherController;
import app.weather.WeatherController2;
import app.weather.mapview.WeatherMapFragment;
import app.weather.util.ConditionResolver;
import app.weather.util.ForecastUtils;
import app.weather.util.ServiceLocator;

/**
 * The full forecast map: one WeatherMapFragment page per forecast day in a ViewPager2, with a tab
 * per day above it. The pages read the map data cached for the country in the city store; with
 * no country they place the cities that are shown on the map.
 */
public class MapViewFragment extends Fragment {

    /**
     * DAY_ONE to DAY_SEVEN; WeatherMapFragment treats the seventh day as the last.
     */
    static final int DAY_COUNT = 7;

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

        ViewPager2 viewPager = (ViewPager2) rootView.findViewById(R.id.mapview_pager);
        viewPager.setAdapter(new DayPagerAdapter(getChildFragmentManager(), getLifecycle(), getArguments().getString("country")));

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.mapview_tabs);
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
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
        return rootView;
    }

    /**
     * The short day name and the day of the month, for example "SAT 14" for position 0 when the
     * controller's date is a Saturday the 14th.
     */
    private String getDayLabel(int position, String date) {
        String dayName = ForecastUtils.formatDayName(position, date);
        return ForecastUtils.translateWeekday(dayName.substring(0, 3).toUpperCase(), getResources())
                + " " + dayName.split(" ")[1];
    }
}
