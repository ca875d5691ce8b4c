/*
 * Hosts a two-page ViewPager2 with a tab strip: page 0 is an AlertWebFragment built from the
 * optional city and latlng arguments, page 1 a CityAlertsFragment. A TabLayoutMediator gives each
 * tab its custom title view, and two listeners keep the tab strip and the pager in step in both
 * directions.
 */
package app.alerts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.seltevex.weather.italy.R;

import java.util.ArrayList;
import java.util.List;

public class AlertTabsFragment extends Fragment {

    private ViewPager2 viewPager;
    /**
     * Stays empty unless the argument is present, so the web page is created with empty strings
     * when no arguments were given.
     */
    private String city="";
    private String latLng="";

    /**
     * Serves the prebuilt fragment instances by position; the list order is the page order and
     * must stay in step with the titles chosen in configureTab.
     */
    private static class TabPagerAdapter extends FragmentStateAdapter {
        private final List<Fragment> fragments;

        public TabPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle, List<Fragment> fragments) {
            super(fragmentManager, lifecycle);
            this.fragments = fragments;
        }

        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }
    }

    private TabLayout tabLayout;


    /**
     * Called by the mediator for each page; position 0 gets the alert map title and every other
     * position the cities title. The layout is inflated without a parent because the tab adopts it
     * through setCustomView.
     */
    private void configureTab(@NonNull TabLayout.Tab tab, int position) {
        LayoutInflater inflater = LayoutInflater.from(requireContext());

        // Charger la vue de l'onglet personnalisé
        View customView = inflater.inflate(R.layout.custom_tab_layout, null);

        // Définir le texte de l'onglet
        TextView titleView = customView.findViewById(R.id.tabTitle);
        if(position == 0){
            titleView.setText(getString(R.string.weather_notification_alertmap_tab));
        } else {
            titleView.setText(getString(R.string.weather_notification_cities_tab));
        }

        // Appliquer la vue personnalisée à l'onglet
        tab.setCustomView(customView);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.parent_fragment_layout, container, false);

        viewPager = root.findViewById(R.id.childViewPager);
        tabLayout = root.findViewById(R.id.childTabLayout);

        // The index in this list is the page position, so the web fragment must be added first.
        List<Fragment> fragments=new ArrayList<>();

        if (getArguments() != null) {
            
            if (getArguments().getString("city")!= null) {
                city = getArguments().getString("city");
            }
            
            if (getArguments().getString("latlng")!= null) {
                latLng = getArguments().getString("latlng");
            }
            
        }

        // Instance de AlertWebFragment
        var webFragment = AlertWebFragment.newInstance(city, latLng);

        fragments.add(webFragment);
        fragments.add(new CityAlertsFragment());

        // The child fragment manager is used because the pages live inside this fragment.
        var adapter = new TabPagerAdapter(getChildFragmentManager(), getLifecycle(),fragments);
        viewPager.setAdapter(adapter);

        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.weather_notification_alertmap_tab)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.weather_notification_cities_tab)));

        // Attach only after the adapter is set: the mediator reads the page count from it and
        // throws when the ViewPager2 has no adapter.
        new TabLayoutMediator(tabLayout, viewPager, this::configureTab).attach();

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Swipes move only the pager, so the tab indicator is scrolled here to follow it.
                tabLayout.setScrollPosition(position, 0, true);
            }
        });

        // Synchroniser les onglets avec les pages
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab taps move the pager with smooth scrolling; reselecting or leaving a tab
                // needs no action.
                viewPager.setCurrentItem(tab.getPosition(), true);
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}
        });

        
        return root;
    }

}
