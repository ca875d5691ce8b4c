package app.weather;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.ads.AdRequest;
import com.google.gson.JsonArray;

import com.seltevex.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Single access point for settings, location, widget and ad state used by the weather code.
 * Getters and setters are declared apart, so check both ends when changing one.
 */
public interface WeatherController {

    void addCallback(final Callback callback);

    void attachActivity(final MainActivity mainActivity);

    int getUpdateCount();

    int getRefreshInterval();

    String getCityName();

    String getAppVersion();

    String getPackageName();

    String getApiUrl();

    String getUserAgent();

    String getLocale();

    int getVersionCode();

    boolean isLocationEnabled();

    void setLocationEnabled(boolean enabled);

    void setPlaceCount(int count);

    boolean isRtl();

    /**
     * getLastSync hands back a String while setLastSync takes a long, so a value written is not
     * read back in the same form.
     */
    String getLastSync();

    void setLastSync(long lastSync);

    void setHumidityVisible(boolean visible);

    void setHourlyVisible(boolean visible);

    void setWindVisible(boolean visible);

    void setLastRefresh(long last);

    List<String> getSearchHistory();

    void setSelectedDay(ForecastDay day);

    void setWidgetTitle(final String title);

    /**
     * Coordinates arrive as strings; parsing and range checks are left to the implementation.
     */
    void setLocation(final String latitude, final String longitude);

    void setDisplayMode(final DisplayMode displayMode);

    TemperatureUnit getTemperatureUnit();

    boolean isAdsEnabled();

    boolean isDebug();

    void setDebug(final boolean enabled);

    void setCountryName(final String name);

    String getCountryName();

    boolean isDarkTheme();

    void setDarkTheme(final boolean dark);

    int getFontSize();

    void setFontSize(final int size);

    boolean isFirstRun();

    void setFirstRun(boolean firstRun);

    String getLanguage();

    void setCity(String name);

    boolean isMetric();

    void setNotifications(boolean enabled);

    void setAlertsEnabled(boolean enabled);

    void setAutoRefresh(boolean enabled);

    void setSeason(Season season);

    void setYesterday(final ForecastDay day);

    void setDayPart(final ForecastDay day, final DayPart part);

    boolean hasLocation();

    void setLanguageCode(String languageCode);

    ArrayList<Place> getPlaces();

    void setMetric(final boolean metric);

    void setTextSize(final int size);

    void setColorTheme(final int colorTheme);

    ForecastDay getToday();

    ForecastDay getYesterday();

    void setTimezone(String tz);

    void setApiKey(String key);

    void setRemoteConfig(d2.g_2 config);

    String getDeviceId();

    boolean isTablet();

    void setApiUrl(String url);

    View getForecastView(ForecastDay day);

    DayPart getDayPart(ForecastDay day);

    DisplayMode getDisplayMode();

    int getRefreshCount();

    MainActivity getActivity();

    AdRequest getAdRequest();

    void setLocale(String locale);

    boolean isOnline();

    String getErrorMessage();

    int getDayIndex(ForecastDay currentDay);

    SpeedUnit getSpeedUnit();

    /**
     * Returns an int result for the event; getEventValue reads a value for the same event type
     * without an intent or activity.
     */
    int handleEvent(UiEvent eventType, Intent intent, Activity activity);

    int getEventValue(UiEvent eventType);

    void setAlertListener(AlertListener listener);

    void setUserId(final String userId);

    String getUserId();

    void setAdCount(int adCount);

    int getAdCount();

    d2.g_2 getRemoteConfig();

    int getAdNetworkPriority(AdNetwork network);

    void setTheme(int theme);

    int getColorTheme();

    void setRefreshInterval(int interval);

    void setUpdateCount(int updateCount);

    void setPremium(final boolean premium);

    boolean isPremium();

    Season getCurrentSeason();

    boolean isFirstLaunch();

    /**
     * The saved, favorites, recent and widgets setters each pair with a getter of the same type
     * below.
     */
    void setSavedPlacesJson(final JsonArray array);

    void setFavoritesJson(final JsonArray array);

    void setRecentJson(final JsonArray array);

    void setWidgetsJson(final JsonArray array);

    void setWidgetWidth(int widgetWidth);

    void setWidgetHeight(int widgetHeight);

    void setWidgetCount(int widgetCount);

    String getPlaceName();

    JsonArray getSavedPlacesJson();

    JsonArray getFavoritesJson();

    JsonArray getRecentJson();

    JsonArray getWidgetsJson();

    int getLaunchCount();

    int getWidgetWidth();

    int getWidgetHeight();

    int getWidgetCount();

    boolean isWidgetAdded();

    int getWidgetId();

    /**
     * Compares a city name with the current name; what counts as a match is decided by the
     * implementation.
     */
    boolean isSameLocation(String cityName, String currentName);

    Map<String, List<String>> getSettingsMap();
}
