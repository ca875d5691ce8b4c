/*
 * Hosts one content frame and swaps weather, map, alert, news, city-search and option pages into
 * it from a navigation drawer, toolbar menu, search intents, launch intents and back presses. Each
 * navigation step replaces the fragment in content_frame and stores a title string in
 * currentTitle. Later checks match that string by substring to decide which toolbar items are
 * visible and how the back key behaves. A controller taken from ServiceLocator in onCreate
 * supplies settings and records navigation events, and this activity registers itself with it as a
 * Callback. The toolbar helpers only act after onCreateOptionsMenu has stored the menu, and most
 * page swaps go through fragmentManager, which onCreate assigns.
 */
package com.seltevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.alerts.AlertTabsFragment;
import app.alerts.AlertWebFragment;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBarDrawerToggle;
import app.city.CityMapFragment;
import app.city.CitySelectFragment;
import app.city.MapCityFragment;

import com.apps.mainpage.MainPageFragment;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.seltevex.weather.italy.R;

import detail.NewsListFragment;
import app.ui.detail.WeatherDetailFragment;
import graphs.GraphsFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mapview.MapViewFragment;
import options.GeneralOptionsFragment;
import styleable.AboutFragment;
import styleable.AppInfoFragment;
import app.styleable.CustomTypefaceSpan;
import styleable.InteractiveMapFragment;
import styleable.TemporaryFragment;
import technical.TechnicalMapFragment;

import uk.co.jasonfry.android.tools.ui.SwipeView;

import app.weather.util.ConditionResolver;
import util.FamilyTypefaceSpan;
import app.weather.util.ServiceLocator;
import app.weather.Callback;
import app.weather.DayPart;
import app.weather.ForecastDay;
import app.weather.MessageType;
import app.weather.Place;
import app.weather.UiEvent;
import app.weather.WeatherController;
import app.weather.WeatherController2;
import app.ads.AdRequest;

/**
 * Takes three listener roles: drawer item clicks arrive in onNavigationItemSelected, swipe page
 * changes arrive in onPageChanged, and controller callbacks arrive in refresh.
 */
public class MainActivity extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener, SwipeView.OnPageChangedListener, Callback {

    private GoogleAnalyticsTracker analyticsTracker;
    /**
     * Shared settings and navigation controller, obtained in onCreate before super.onCreate;
     * nearly every handler reads it, so it must be set before any menu or navigation callback
     * runs.
     */
    private WeatherController appSettings;
    /**
     * Set only when the delayed ad load succeeds and cleared to null when it fails; it stays null
     * for at least the first four seconds after start.
     */
    private InterstitialAd interstitialAd;

    protected ProgressDialog loadingDialog;
    Typeface headerTypeface;
    Typeface regularTypeface;
    Typeface boldTypeface;

    boolean isAdmobAlert = false;
    AsyncTask<Void, Void, Void> backgroundTask;
    /**
     * Menu inflated in onCreateOptionsMenu and null until then, so the visibility helpers check it
     * and do nothing before the toolbar menu exists.
     */
    private Menu optionsMenu;
    private boolean adsShown = false;

    List<Object> pendingItems = new ArrayList<>();
    FragmentManager fragmentManager;
    String subtitle = "";
    private int retryDelay = 1000;
    /**
     * Counts back presses on the main page for the press-twice-to-exit rule; it is reset to zero
     * only when back is pressed on another page.
     */
    private int backPressCount = 0;
    /**
     * Points to the most recently added temporary message fragment, or is null once that message
     * has been removed.
     */
    Fragment currentFragment;
    /**
     * Activity passed to showTextSizeDialog; the seek bar listener reads and writes preferences
     * through it, so it has to outlive that call.
     */
    private Activity dialogActivity;
    /**
     * Title of the page now shown, updated on each fragment swap and compared by substring in the
     * toolbar and back-press logic.
     */
    private String currentTitle = "";

    /**
     * Replaces the item's title with a copy whose whole length carries a span that draws it in the
     * given typeface; items with a null title keep their title unchanged.
     */
    private void applyTypeface(MenuItem item, Typeface typeface) {
        if (item != null & (item.getTitle() != null)) {
            SpannableString mNewTitle = new SpannableString(item.getTitle());
            mNewTitle.setSpan(new FamilyTypefaceSpan("", typeface), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            item.setTitle(mNewTitle);
        }
    }

    /**
     * Shows the add-widget toolbar item only while the main page title is current; the check is a
     * substring match, so any title containing the main title also counts.
     */
    private void updateAddWidgetVisibility() {
        if (currentTitle.contains(getString(R.string.drawer_main_title)))
            setAddWidgetMenuVisible(true);
        else
            setAddWidgetMenuVisible(false);
    }

    /**
     * Shows the text-size toolbar item when the current title contains either the text-forecast
     * title or the alert title, and hides it on every other page.
     */
    private void updateTextSizeMenuState() {
        if (currentTitle.contains(getString(R.string.drawer_weather_forecast_text_title)) ||
                currentTitle.contains(getString(R.string.drawer_alert_title)))
            setTextSizeMenuVisible(true);
        else
            setTextSizeMenuVisible(false);
    }

    /**
     * Makes the interactive-map toolbar item visible when map mode is on and an interactive map
     * path is set; this method never hides the item, so once shown it stays visible until the menu
     * is inflated again.
     */
    private void updateInterMapsMenu() {
        if (appSettings.isMapModeActive() & !"".equals(appSettings.getInteractiveMapPath()))
            if (optionsMenu != null)
                optionsMenu.findItem(R.id.intermapsmenu).setVisible(true);
    }

    /**
     * Restyles an item with a text appearance style. An item with a title gets a span over the
     * whole title. An item without one is handled through its action view, where the two TextViews
     * looked up by id are restyled when present.
     */
    private void applyTextAppearance(MenuItem item, int style) {
        if (item.getTitle() != null) {
            SpannableString mNewTitle = new SpannableString(item.getTitle());
            mNewTitle.setSpan(new TextAppearanceSpan(this, style), 0, mNewTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            item.setTitle(mNewTitle);
        } else {
            TextView tv = item.getActionView().findViewById(R.id.mapTextTitle);
            if (tv != null) {
                SpannableString s = new SpannableString(tv.getText());
                s.setSpan(new TextAppearanceSpan(this, style), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(s);
            }

            tv = item.getActionView().findViewById(R.id.granted_gold_access);
            if (tv != null) {
                SpannableString s = new SpannableString(tv.getText());
                s.setSpan(new TextAppearanceSpan(this, style), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(s);
            }
        }
    }

    /**
     * Converts a zero-based swipe page index to a forecast day: 0 gives DAY_ONE, 2 gives
     * DAY_THREE, 6 gives DAY_SEVEN, and any other value, such as -1 or 7, falls through every case
     * and returns null.
     */
    private ForecastDay getDayEnum(int dayIndex) {
        ForecastDay result = null;
        switch (dayIndex) {
            case 0:
                result = ForecastDay.DAY_ONE;
                break;
            case 1:
                result = ForecastDay.DAY_TWO;
                break;
            case 2:
                result = ForecastDay.DAY_THREE;
                break;
            case 3:
                result = ForecastDay.DAY_FOUR;
                break;
            case 4:
                result = ForecastDay.DAY_FIVE;
                break;
            case 5:
                result = ForecastDay.DAY_SIX;
                break;
            case 6:
                result = ForecastDay.DAY_SEVEN;
        }
        return result;
    }

    /**
     * Does nothing while optionsMenu is null, so a call made before the toolbar menu is inflated
     * is dropped rather than remembered.
     */
    private void setAddWidgetMenuVisible(boolean visible) {
        if (optionsMenu != null)
            optionsMenu.findItem(R.id.addwidgetmenu).setVisible(visible);
    }

    private void setTextSizeMenuVisible(boolean visible) {
        if (optionsMenu != null)
            optionsMenu.findItem(R.id.change_text_size).setVisible(visible);
    }

    /**
     * Opens a dialog with a seek bar that edits the stored article font size. The value is written
     * on every change, not when the dialog closes, so the OK button only dismisses it. With a
     * maximum of 50 and a floor of 10, a value saved after the user moves the bar stays in 10..50;
     * dragging to 6, for example, snaps the bar back to 10 and saves 10.
     */
    public void showTextSizeDialog(Activity activity) {
        dialogActivity = activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogActivity);

        LayoutInflater inflater = (LayoutInflater) dialogActivity.getSystemService(LAYOUT_INFLATER_SERVICE);
        View alertLayout = inflater.inflate(R.layout.textsize_activity_layout, (ViewGroup) dialogActivity.findViewById(R.id.layout_dialog));

        builder.setTitle(dialogActivity.getString(R.string.textsize_seekbar_title));
        builder.setView(alertLayout);

        SeekBar sb = alertLayout.findViewById(R.id.seekBar1);

        // The seek bar still has its default maximum while this progress is set, and the listener
        // is not attached yet, so loading the stored size writes nothing back. The bar shows the
        // stored size in sp, 16 by default.
        sb.setProgress(PreferenceManager.getDefaultSharedPreferences(dialogActivity).getInt("moobilesoftarticlefontsize", 16));
        // Set after the initial progress, so from here on the range is 0..50, and values at or
        // below 10 are lifted by the listener.
        sb.setMax(50);
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // At or below 10 the bar is moved to 10, and the saved value is read back from the
                // bar rather than from progress, so the floor is what reaches the preferences.
                if (progress <= 10)
                    bar.setProgress(10);
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(dialogActivity).edit();
                editor.putInt("moobilesoftarticlefontsize", bar.getProgress());
                // commit writes synchronously, so each new size is stored before the next change
                // arrives.
                editor.commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Shows a short message fragment over the current page. It is added to content_frame rather
     * than replacing the page, so the page underneath keeps its state, and commitAllowingStateLoss
     * lets the transaction run even after the activity's state has been saved.
     */
    public void showTemporaryFragment(String title, String content, MessageType messageType) {
        final FragmentManager fm = getSupportFragmentManager();
        // currentFragment is the handle that removeTemporaryFragment uses; the delayed task below
        // keeps its own handle to the message it was posted for.
        currentFragment = new TemporaryFragment(title, content, messageType);

        fm.beginTransaction().add(com.seltevex.weather.italy.R.id.content_frame, currentFragment, "trytyty").commitAllowingStateLoss();
        final Fragment message = currentFragment;

        // Removes the temporary fragment again after four seconds.
        final Handler handler = new Handler();
        // Each task removes its own message, so a second message shown within the four seconds
        // stays its full four seconds too. The task then clears the field if it still holds that
        // message.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getSupportFragmentManager().beginTransaction().remove(message).commitAllowingStateLoss();
                if (currentFragment == message)
                    currentFragment = null;
            }
        }, 4000L);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Each drawer branch follows one pattern: build the page fragment, replace content_frame
        // with it, record a navigation event with the controller, and set currentTitle so the menu
        // checks after the chain see the new page.
        if (id == com.seltevex.weather.italy.R.id.drawer_weather_forecast_map) {
            MainPageFragment mainPageFragment = new MainPageFragment();
            fragmentManager.beginTransaction().replace(com.seltevex.weather.italy.R.id.content_frame, mainPageFragment).commit();

            appSettings.recordNavigation(UiEvent.MENU_SELECTION);

            currentTitle = getString(com.seltevex.weather.italy.R.string.drawer_weather_forecast_map_title);
        } else if (id == com.seltevex.weather.italy.R.id.drawer_weather_forecast_text) {
            Place place = new Place();
            place.setCode(appSettings.getSelectedCityId());
            place.setName(appSettings.getCityName());
            // The text forecast opens for the city currently stored in the controller, passing its
            // code and name.
            WeatherDetailFragment weatherFrag = WeatherDetailFragment.newInstance(place.getCode(), place.getName());
            appSettings.recordNavigation(UiEvent.MENU_SELECTION);
            fragmentManager.beginTransaction().replace(com.seltevex.weather.italy.R.id.content_frame, weatherFrag).commit();
            currentTitle = getString(R.string.drawer_weather_forecast_text_title);
        } else if (id == com.seltevex.weather.italy.R.id.drawer_weather_interactive_map) {
            // Only this drawer entry also reports a page view to the analytics tracker, under a
            // path built from the localized page title.
            analyticsTracker.trackPageView("/WEATHER_ITALY/" + getString(R.string.drawer_weather_interactive_map_title));
            final InteractiveMapFragment mapFragment = new InteractiveMapFragment();
            appSettings.recordNavigation(UiEvent.MENU_SELECTION);
            fragmentManager.beginTransaction().replace(com.seltevex.weather.italy.R.id.content_frame, mapFragment).commit();
            currentTitle = getString(R.string.drawer_weather_interactive_map_title);
        } else if (id == com.seltevex.weather.italy.R.id.drawer_graphs) {
            GraphsFragment graphsFragment = new GraphsFragment();
            appSettings.recordNavigation(UiEvent.MENU_SELECTION);
            fragmentManager.beginTransaction().replace(com.seltevex.weather.italy.R.id.content_frame, graphsFragment).commit();
            currentTitle = getString(R.string.drawer_graphs_title);
        } else if (id == com.seltevex.weather.italy.R.id.drawer_alert) {
            // The alert entry records ALERT_MENU_SELECTION rather than the MENU_SELECTION used by
            // most other entries.
            if (appSettings.isTransitioning()) {
                AlertWebFragment webAlert = new AlertWebFragment();
                fragmentManager.beginTransaction().replace(R.id.content_frame, webAlert).commit();
            } else {
                AlertWebFragment webframe = new AlertWebFragment();
                fragmentManager.beginTransaction().replace(R.id.content_frame, webframe).commit();
            }
            appSettings.recordNavigation(UiEvent.ALERT_MENU_SELECTION);
            currentTitle = getString(R.string.drawer_alert_title);
        } else if (id == R.id.drawer_technical_map) {
            TechnicalMapFragment technicalMapFragment = new TechnicalMapFragment();
            appSettings.recordNavigation(UiEvent.MENU_SELECTION);
            fragmentManager.beginTransaction().replace(com.seltevex.weather.italy.R.id.content_frame, technicalMapFragment).commit();
            currentTitle = getString(R.string.drawer_technical_map_title);
        } else if (id == R.id.drawer_news_local) {
            // The three news entries use one fragment class and differ only in the category string
            // passed to it: LOCAL, ARABWORLD or WORLD.
            NewsListFragment localNewsFragment = new NewsListFragment("LOCAL");
            appSettings.recordNavigation(UiEvent.MENU_SELECTION);
            fragmentManager.beginTransaction().replace(R.id.content_frame, localNewsFragment).commit();
            currentTitle = getString(R.string.drawer_news_local_title);
        } else if (id == R.id.drawer_news_regional) {
            NewsListFragment arabWorldNewsFragment = new NewsListFragment("ARABWORLD");
            appSettings.recordNavigation(UiEvent.MENU_SELECTION);
            fragmentManager.beginTransaction().replace(R.id.content_frame, arabWorldNewsFragment).commit();
            currentTitle = getString(R.string.drawer_news_regional_title);
        } else if (id == R.id.drawer_news_world) {
            NewsListFragment worldNewsFragment = new NewsListFragment("WORLD");
            appSettings.recordNavigation(UiEvent.MENU_SELECTION);
            fragmentManager.beginTransaction().replace(R.id.content_frame, worldNewsFragment).commit();
            currentTitle = getString(R.string.drawer_news_world_title);
        } else if (id == R.id.drawer_options_city) {
            Fragment selectionFragment;
            // The remote config value "searchfunction" picks the city picker: "google" gives the
            // map-based search with an empty query, "webview" gives the web-view map, and any
            // other value, including an unset one, falls back to the list selector.
            String mode = FirebaseRemoteConfig.getInstance().getString("searchfunction");

            if ("google".equals(mode))
                selectionFragment = MapCityFragment.newInstance("");
            else if ("webview".equals(mode))
                selectionFragment = new CityMapFragment();
            else
                selectionFragment = CitySelectFragment.newInstance("");

            appSettings.recordNavigation(UiEvent.MENU_SELECTION);
            fragmentManager.beginTransaction().replace(com.seltevex.weather.italy.R.id.content_frame, selectionFragment).commit();
            currentTitle = getString(R.string.drawer_options_city_title);
        } else if (id == R.id.drawer_options_general) {
            GeneralOptionsFragment optionsFragment = new GeneralOptionsFragment();
            appSettings.recordNavigation(UiEvent.MENU_SELECTION);
            fragmentManager.beginTransaction().replace(com.seltevex.weather.italy.R.id.content_frame, optionsFragment).commit();
            currentTitle = getString(R.string.drawer_options_general_title);
        } else if (id == R.id.drawer_about) {
            // The about entry records no navigation event with the controller.
            final AboutFragment aboutFragment = new AboutFragment();
            fragmentManager.beginTransaction().replace(com.seltevex.weather.italy.R.id.content_frame, aboutFragment).commit();
            currentTitle = getString(R.string.drawer_about_title);
        }

        // Runs for every item, including ids that match no branch, so the drawer always closes and
        // the two menu checks always run.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        updateTextSizeMenuState();
        updateInterMapsMenu();
        // Returning true marks the tapped item as selected in the drawer.
        return true;
    }

    /**
     * Uses the theme-aware resource lookup on API 21 and later and the older lookup without a
     * theme below that.
     */
    public Drawable getDrawableCompat(int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getResources().getDrawable(resId, getTheme());
        } else {
            return getResources().getDrawable(resId);
        }
    }

    /**
     * Requires currentFragment to be non-null. Calling this after the delayed task of the last
     * message shown has run, or twice in a row, meets a null field.
     */
    public void removeTemporaryFragment() {
        getSupportFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
        currentFragment.onDestroy();
        currentFragment = null;
    }

    /**
     * Makes the same remote-config choice as the city drawer entry but leaves currentTitle
     * unchanged. Does nothing until onCreate has set fragmentManager.
     */
    public void showSearchFragment() {
        if (fragmentManager != null) {
            String mode = FirebaseRemoteConfig.getInstance().getString("searchfunction");
            Fragment fragment;

            if ("google".equals(mode))
                fragment = MapCityFragment.newInstance("");
            else if ("webview".equals(mode))
                fragment = new CityMapFragment();
            else
                fragment = CitySelectFragment.newInstance("");

            fragmentManager.beginTransaction().replace(com.seltevex.weather.italy.R.id.content_frame, fragment).commit();
        }
    }

    /**
     * Returns to the main page and marks it current, then refreshes the action bar and the toolbar
     * items that depend on the title.
     */
    public void showMainPage() {
        MainPageFragment mainPageFragment = new MainPageFragment();
        fragmentManager.beginTransaction().replace(R.id.content_frame, mainPageFragment).commit();
        currentTitle = getString(R.string.drawer_main_title);

        // The day part is resolved from four controller settings and handed to
        // refreshActionBarState.
        refreshActionBarState(ConditionResolver.resolveDayPart(appSettings.getDateFormatMode(),
                appSettings.getMaxForecastItems(),
                appSettings.getTimeoutSeconds(),
                appSettings.getMaxDescriptionLength()));
        updateTextSizeMenuState();
        updateInterMapsMenu();
    }

    /**
     * Rebuilds a page from a stored title and its parameter. The type of params depends on the
     * matched title: a String for the map title, a Place for the text-forecast title, and it is
     * not read for the others. Branches are tried in order with substring matches, so the first
     * title contained in mTitle wins. A title that matches none leaves the page and currentTitle
     * as they are, but the menu items are still refreshed.
     */
    public void restoreFragment(String mTitle, Object params) {
        if (mTitle.contains(getString(R.string.drawer_weather_forecast_map_title))) {
            // Only this branch commits with state loss allowed, so it can run after the activity's
            // state has been saved.
            Fragment mapFragment = MapViewFragment.newInstance((String) params);
            fragmentManager.beginTransaction().replace(R.id.content_frame, mapFragment).commitAllowingStateLoss();
            currentTitle = getString(R.string.drawer_weather_forecast_map_title);
        } else
        if (mTitle.contains(getString(R.string.drawer_weather_forecast_text_title))) {
            Place place = (Place) params;
            WeatherDetailFragment weatherFrag = WeatherDetailFragment.newInstance(place.getCode(), place.getName());
            fragmentManager.beginTransaction().replace(R.id.content_frame, weatherFrag).commit();
            currentTitle = getString(R.string.drawer_weather_forecast_text_title);
        } else if (mTitle.contains(getString(com.seltevex.weather.italy.R.string.drawer_alert_title))) {
            if (appSettings.isTransitioning()) {
                AlertWebFragment webframe = AlertWebFragment.newInstance("", "");
                fragmentManager.beginTransaction().replace(R.id.content_frame, webframe).commit();
                currentTitle = getString(R.string.drawer_alert_title);
            } else {
                AlertWebFragment webframe = AlertWebFragment.newInstance("", "");
                fragmentManager.beginTransaction().replace(R.id.content_frame, webframe).commit();
                currentTitle = getString(R.string.drawer_alert_title);
            }
            currentTitle = getString(R.string.drawer_alert_title);
        } else if (mTitle.contains(getString(R.string.drawer_news_local_title))) {
            NewsListFragment localNewsFragment = new NewsListFragment("LOCAL");
            fragmentManager.beginTransaction().replace(R.id.content_frame, localNewsFragment).commit();
            currentTitle = getString(R.string.drawer_news_local_title);
        } else if (mTitle.contains(getString(R.string.drawer_technical_map_title))) {
            TechnicalMapFragment technicalMapFragment = new TechnicalMapFragment();
            fragmentManager.beginTransaction().replace(R.id.content_frame, technicalMapFragment).commit();
            currentTitle = getString(R.string.drawer_technical_map_title);
        }
        updateAddWidgetVisibility();
        updateTextSizeMenuState();
        updateInterMapsMenu();
    }

    /**
     * Turns title display off and on again so the action bar redraws its title and subtitle; the
     * day part argument is not read.
     */
    public void refreshActionBarState(DayPart currentTOD) {
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // When this check succeeds the press is consumed here and page
        // navigation is skipped, though the menu refresh below still runs.
        if (drawer.isDrawerOpen(Gravity.START))
            drawer.closeDrawer(Gravity.START);
        else {
            // Off the main page, the back press is handed to the controller, which decides the
            // previous page, and the press counter is cleared.
            if (!currentTitle.contains(getString(R.string.drawer_main_title))) {
                backPressCount = 0;
                appSettings.handleNavigation(UiEvent.BACK_PRESSED, null, this);
            } else if (backPressCount == 0) {
                backPressCount++;
                Toast.makeText(this, getResources().getString(R.string.return_string), Toast.LENGTH_LONG).show();
            } else
                super.onBackPressed();
        }

        updateAddWidgetVisibility();
        updateTextSizeMenuState();
        updateInterMapsMenu();

        // Asks the VM for a garbage collection after each back press; the VM is free to ignore the
        // request.
        System.gc();
    }

    /**
     * Sets up the window, controller, tracking, toolbar, drawer and header, then picks the first
     * page from the launch intent's action and schedules an interstitial ad load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        // Applies the fade animations to the activity's opening transition.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
        if (getWindow() != null)
            getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE,
                    android.view.WindowManager.LayoutParams.FLAG_SECURE);

        // The controller is looked up under the WeatherController2 class name but used through the
        // WeatherController type. It is attached before super.onCreate, so it is in place before
        // any fragment that the super call restores.
        appSettings = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());
        appSettings.attachActivity(this);
        super.onCreate(savedInstanceState);

        // Starts the mobile ads SDK; the completion listener is empty, so nothing here waits for
        // initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        analyticsTracker = GoogleAnalyticsTracker.getInstance();
        // Starts the analytics tracker with a dispatch interval of 20, then logs a start event and
        // a root page view.
        analyticsTracker.start("UA-00000000-0", 20, this);
        analyticsTracker.trackEvent("MAinACtivit", "Started", "blbla", 3);
        analyticsTracker.trackPageView("/WEATHER_ITALY");

        // Publishes the tracker in ServiceLocator under a string key, so other code can reach the
        // same instance.
        ServiceLocator.register("GoogleAnalyticsTracker", analyticsTracker);
        setContentView(com.seltevex.weather.italy.R.layout.activity_main);

        // Typefaces are loaded once here from assets. Header and bold come from the same font file
        // but are separate objects, and the getters below return null before this point.
        boldTypeface = Typeface.createFromAsset(getAssets(), "RobotoB.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "RobotoR.ttf");

        headerTypeface = Typeface.createFromAsset(getAssets(), "RobotoB.ttf");

        SpannableString ss = new SpannableString(getString(R.string.app_name));
        CustomTypefaceSpan ts = new CustomTypefaceSpan(this, "RobotoB.ttf");
        ss.setSpan(ts, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The toolbar is made the support action bar first, because the title, subtitle and
        // background calls below all go through getSupportActionBar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(ss);

        // The subtitle is set only when the controller reports a non-empty preset name.
        if (!"".equals(appSettings.getCurrentPreset()))
            getSupportActionBar().setSubtitle(appSettings.getCurrentPreset());

        final NavigationView view = findViewById(R.id.nav_view);
        View header = view.getHeaderView(0);

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar's navigation button; syncState makes the
        // button's icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        view.setNavigationItemSelectedListener(this);

        // The header layout and its status text both open the app info page and close the drawer.
        // They set the about title, so a back press from there goes through the controller.
        if (header != null) {
            final TextView tv = header.findViewById(com.seltevex.weather.italy.R.id.granted_gold_access);
            final LinearLayout topLayout = header.findViewById(R.id.appheadermain);
            SpannableString mNewTitle = new SpannableString(getResources().getString(R.string.app_name));
            mNewTitle.setSpan(new FamilyTypefaceSpan("", headerTypeface), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            TextView imgView = header.findViewById(R.id.imageView);
            imgView.setText(mNewTitle);

            topLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppInfoFragment appInfoFragment = new AppInfoFragment();
                    fragmentManager.beginTransaction().replace(R.id.content_frame, appInfoFragment).commit();
                    currentTitle = getString(R.string.drawer_about_title);
                    drawer.closeDrawer(Gravity.START);
                }
            });

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppInfoFragment appInfoFragment = new AppInfoFragment();
                    fragmentManager.beginTransaction().replace(R.id.content_frame, appInfoFragment).commit();
                    currentTitle = getString(R.string.drawer_about_title);
                    drawer.closeDrawer(Gravity.START);
                }
            });
        }

        if (appSettings.isNotificationsEnabled()) {
            if (header != null) {
                TextView cpyrText = header.findViewById(R.id.copyrightdate);
                if (cpyrText != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
                    String dateString = sdf.format(new Date());
                    cpyrText.setText("\u00a9 " + dateString + " ");
                }

                LinearLayout topLayout = header.findViewById(R.id.appheadermain);
                topLayout.setBackgroundColor(getResources().getColor(com.seltevex.weather.italy.R.color.colorPrimaryGold));

                TextView title = header.findViewById(R.id.granted_gold_access);
                if (title != null)
                    title.setText(getResources().getText(R.string.subscribed_title));
            }

            Drawable background = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ?
                    getResources().getDrawable(com.seltevex.weather.italy.R.color.colorPrimaryGold, getTheme()) :
                    getResources().getDrawable(com.seltevex.weather.italy.R.color.colorPrimaryGold);
            getSupportActionBar().setBackgroundDrawable(background);
        }

        // Each top-level drawer item, and each item of its submenu, gets the header typeface and
        // the style0 appearance; the typeface span goes on first, and the appearance span is added
        // over the resulting title.
        final Menu menu = view.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem mi = menu.getItem(i);

            SubMenu subMenu = mi.getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);
                    applyTypeface(subMenuItem, headerTypeface);
                    applyTextAppearance(subMenuItem, com.seltevex.weather.italy.R.style.style0);
                }
            }

            applyTypeface(mi, headerTypeface);
            applyTextAppearance(mi, com.seltevex.weather.italy.R.style.style0);
        }

        // Registers this activity as a controller listener. fragmentManager is set right after,
        // and most page-swapping handlers depend on it.
        appSettings.addListener(this);
        fragmentManager = getSupportFragmentManager();

        // The launch intent's action picks the first page: the alert tabs, the text forecast for
        // the selected city, or local news. Any other action, including a normal launch, opens the
        // main page.
        if ("OPEN_ALERT_FRAGMENT_ACTION".equals(this.getIntent().getAction())) {
            AlertTabsFragment fragment = new AlertTabsFragment();
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
            currentTitle = getString(R.string.drawer_alert_title);
        }
        else
        if ("OPEN_DETAILED_FORECAST_FRAGMENT_ACTION".equals(this.getIntent().getAction())) {
            Place place = new Place();
            place.setCode(appSettings.getSelectedCityId());
            place.setName(appSettings.getCityName());
            WeatherDetailFragment weatherFrag = WeatherDetailFragment.newInstance(place.getCode(), place.getName());
            fragmentManager.beginTransaction().replace(com.seltevex.weather.italy.R.id.content_frame, weatherFrag).commit();
            currentTitle = getString(R.string.drawer_weather_forecast_text_title);
        } else if ("OPEN_LOCAL_NEWS_FRAGMENT_ACTION".equals(this.getIntent().getAction())) {
            NewsListFragment localNewsFragment = new NewsListFragment("LOCAL");
            fragmentManager.beginTransaction().replace(R.id.content_frame, localNewsFragment).commit();
            currentTitle = getString(R.string.drawer_news_local_title);
        } else {
            MainPageFragment mainPageFragment = new MainPageFragment();
            fragmentManager.beginTransaction().replace(R.id.content_frame, mainPageFragment).commit();
            currentTitle = getString(R.string.drawer_main_title);
        }

        // Loads the interstitial ad four seconds after start.
        final Handler mHandler = new Handler();
        // Runs on the main thread. On success the ad is kept in interstitialAd for later display;
        // on failure that field is cleared.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AdRequest adRequest = new AdRequest.AdRequestBuilder().build();
                        InterstitialAd.load(MainActivity.this, "ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd) {
                                MainActivity.this.interstitialAd = interstitialAd;
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                interstitialAd = null;
                            }
                        });
                    }
                });
            }
        }, 4000);
    }

    /**
     * Stores the menu for the visibility helpers and wires the search view to the activity's
     * searchable configuration.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.seltevex.weather.italy.R.menu.main, menu);
        optionsMenu = menu;

        MenuItem menuItem = menu.findItem(com.seltevex.weather.italy.R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                // Returning true consumes each text change, so typing alone triggers nothing.
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                // A submitted query opens the map-based search when the controller reports a
                // connection, and the list selector otherwise, both seeded with the query. The
                // field is then cleared and unfocused so it is empty for the next search.
                Fragment fragment = appSettings.isConnectionAvailable() ?
                        MapCityFragment.newInstance(s) :
                        CitySelectFragment.newInstance(s);
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
                currentTitle = getString(R.string.drawer_options_city_title);
                searchView.setQuery("", false);
                searchView.setPressed(false);
                searchView.clearFocus();
                return true;
            }
        });

        searchView.invalidate();

        // Visibility is applied here because earlier helper calls found optionsMenu null and did
        // nothing.
        updateTextSizeMenuState();
        updateInterMapsMenu();
        return true;
    }

    /**
     * Stops the tracker and cancels any background task, interrupting it. It then ends the whole
     * process after the activity is destroyed, so nothing else from the app keeps running in that
     * process.
     */
    @Override
    protected void onDestroy() {
        analyticsTracker.stop();
        if (backgroundTask != null)
            backgroundTask.cancel(true);

        super.onDestroy();
        System.exit(0);
    }

    /**
     * Handles a search intent delivered to the running activity. The query goes through the same
     * remote-config choice as the city entry, except that the web-view picker does not take the
     * query. Other actions are ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if ("android.intent.action.SEARCH".equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            if (fragmentManager != null) {
                String mode = FirebaseRemoteConfig.getInstance().getString("searchfunction");
                Fragment fragment;

                if ("google".equals(mode))
                    fragment = MapCityFragment.newInstance(query);
                else if ("webview".equals(mode))
                    fragment = new CityMapFragment();
                else
                    fragment = CitySelectFragment.newInstance(query);

                fragmentManager.beginTransaction().replace(com.seltevex.weather.italy.R.id.content_frame, fragment).commit();
                currentTitle = getString(R.string.drawer_options_city_title);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each handled item returns true; any other item falls through to the default handling.
        if (id == R.id.addwidgetmenu) {
            // Widget setup runs in its own activity, so the current page stays as it is.
            Intent addWidgetIntent = new Intent(this, AddWidgetActivity.class);
            startActivity(addWidgetIntent);
            return true;
        } else if (id == R.id.change_text_size) {
            showTextSizeDialog(this);
            return true;
        } else if (id == R.id.intermapsmenu) {
            final InteractiveMapFragment mapFragment = new InteractiveMapFragment();
            appSettings.recordNavigation(UiEvent.MENU_SELECTION);
            fragmentManager.beginTransaction().replace(com.seltevex.weather.italy.R.id.content_frame, mapFragment).commit();
            currentTitle = getString(R.string.drawer_weather_interactive_map_title);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the regular typeface loaded in onCreate, or null before that.
     */
    public Typeface getRegularTypeface() {
        return regularTypeface;
    }

    public Typeface getBoldTypeface() {
        return boldTypeface;
    }

    /**
     * SwipeView reports the new page index, which becomes the selected forecast day; an index
     * outside 0..6 sets the day to null.
     */
    @Override
    public void onPageChanged(int oldPage, int dayIndex) {
        appSettings.setSelectedDay(getDayEnum(dayIndex));
    }

    /**
     * Results from started activities are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Handles results posted from background work. Code 0 shows an error toast. Code 1 stores the
     * current time as the last update timestamp and shows the result text. Code 2 replaces the
     * progress dialog's message. Each case casts obj to String and reads loadingDialog, so the
     * dialog must exist before any message is posted; other codes are ignored.
     */
    final Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String errorMsg = (String) msg.obj;
                    Toast.makeText(MainActivity.this, "Error: " + errorMsg, Toast.LENGTH_LONG).show();
                    if (loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    break;
                case 1:
                    String resultMsg = (String) msg.obj;
                    Date date = new Date();
                    appSettings.setLastTimestamp(date.getTime());
                    Toast.makeText(MainActivity.this, resultMsg, Toast.LENGTH_LONG).show();
                    if (loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    break;
                case 2:
                    String message = (String) msg.obj;

                    if (loadingDialog.isShowing()) {
                        loadingDialog.setMessage(message);
                    }
                    break;
            }
        }
    };

    /**
     * Both known codes clear the controller's search-active flag, whatever the outcome; other
     * codes are ignored.
     */
    final Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    appSettings.setSearchActive(false);
                    break;
                case 1:
                    appSettings.setSearchActive(false);
                    break;
            }
        }
    };

    /**
     * Controller callback; this activity takes no action on it.
     */
    @Override
    public void refresh() {
    }
}
