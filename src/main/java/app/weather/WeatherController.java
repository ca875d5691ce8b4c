/*
 * Contract for the app-wide weather state and settings that screens read and change. It covers
 * units, theme, fonts, location, the selected day and period, widget sizes, and saved places held
 * as Gson JsonArrays. It also covers ad and remote configuration and country alert texts. Change
 * notification runs through Callback objects added with addListener and removed with
 * removeListener. The controller also returns the attached MainActivity and builds AdRequest
 * objects for ad loading.
 */
package app.weather;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.ads.AdRequest;
import app.weather.widget.DisplayMode;
import com.google.gson.JsonArray;

import com.seltevex.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface WeatherController {

    /**
     * Pair each call with removeListener; a callback that is never removed stays registered.
     */
    void addListener(final Callback callback);

    void removeListener(final Callback callback);

    /**
     * Counterpart of getActivity; both work with MainActivity rather than a general Activity.
     */
    void attachActivity(final MainActivity mainActivity);

    int getUpdateCount();

    /**
     * Read here and written through setRefreshInterval; in the same way, setUpdateCount is the
     * counterpart of getUpdateCount.
     */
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
     * The two sides use different types: setLastSync takes a long, and getLastSync returns a
     * String.
     */
    String getLastSync();

    void setLastSync(long lastSync);

    void setHumidityVisible(boolean visible);

    void setHourlyVisible(boolean visible);

    void setWindVisible(boolean visible);

    void setLastRefresh(long last);

    List<String> getSearchHistory();

    /**
     * The selected day is written here and read through getSelectedDay. The current day, today and
     * yesterday each have their own accessors.
     */
    void setSelectedDay(ForecastDay day);

    void setWidgetTitle(final String title);

    /**
     * Takes latitude and longitude as strings, whereas PlaceForecast stores them as doubles.
     */
    void setLocation(final String latitude, final String longitude);

    void setDataType(final DisplayMode displayMode);

    TemperatureUnit getTemperatureUnit();

    boolean isAdsEnabled();

    boolean isDebug();

    void setDebug(final boolean enabled);

    void setCountryName(final String name);

    String getCountryName();

    boolean isDarkTheme();

    void setDarkTheme(final boolean dark);

    /**
     * Font size and text size are separate values, set through setFontSize and setTextSize.
     */
    int getFontSize();

    void setFontSize(final int size);

    boolean isFirstRun();

    void setFirstRun(boolean firstRun);

    String getLanguage();

    void setCityName(String name);

    boolean isMetric();

    void setNotificationsEnabled(boolean enabled);

    void setAlertsEnabled(boolean enabled);

    void setAutoRefresh(boolean enabled);

    void setSeason(Season season);

    void setYesterday(final ForecastDay day);

    /**
     * Stores a DayPart for each ForecastDay, read back through getDayPeriod. DayPart also has DAY
     * and HOUR, which DailyForecast does not store.
     */
    void setDayPeriod(final ForecastDay day, final DayPart part);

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

    void setRemoteConfig(RemoteConfig config);

    String getFootprintId();

    boolean isTabletLayout();

    void setApiUrl(String url);

    View getDayLayout(ForecastDay day);

    DayPart getDayPeriod(ForecastDay day);

    DisplayMode getDataType();

    int getRefreshCount();

    MainActivity getActivity();

    /**
     * Returns an app.ads AdRequest; its adRequest params are what LoadAdTask passes to the ad
     * view.
     */
    AdRequest buildAdRequest();

    void setLocale(String locale);

    boolean isConnectionAvailable();

    String getErrorMessage();

    int getDayIndex(ForecastDay currentDay);

    SpeedUnit getWindUnit();

    /**
     * Returns an int result for the event; recordNavigation reads a value for the same event type
     * without an intent or activity.
     */
    int handleNavigation(UiEvent eventType, Intent intent, Activity activity);

    int recordNavigation(UiEvent eventType);

    void setAlertListener(AlertListener listener);

    void setUserId(final String userId);

    String getUserId();

    void setAdCount(int adCount);

    int getAdCount();

    RemoteConfig getRemoteConfig();

    int getAdType(AdNetwork network);

    void setTheme(int theme);

    int getColorTheme();

    void setRefreshInterval(int interval);

    void setUpdateCount(int updateCount);

    void setPremium(final boolean premium);

    boolean isPremium();

    Season getSeason();

    boolean isFirstLaunch();

    /**
     * Each of the four JSON setters takes a Gson JsonArray and has a matching getter below, so
     * these lists are handled as raw JSON arrays rather than as typed objects.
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

    boolean isSameLocation(String cityName, String currentName);

    /**
     * Maps each parameter name to a list of values, so one name can carry several values.
     */
    Map<String, List<String>> buildRequestParams();

    /**
     * addShownAlert and shouldShowAlert take the same alert key and city id pair.
     */
    void addShownAlert(String key, String cityId);

    boolean shouldShowAlert(String key, String cityId);

    /**
     * The alternate and primary stores are separate JsonArrays, each with its own getter and
     * setter.
     */
    JsonArray getAlternateStore();

    void setAlternateStore(JsonArray store);

    JsonArray getPrimaryStore();

    void setPrimaryStore(JsonArray store);

    /**
     * The hour of the current data and the hours at which noon, evening and night start.
     */
    int getDateFormatMode();

    void setDateFormatMode(int hour);

    int getMaxForecastItems();

    int getTimeoutSeconds();

    void setTimeoutSeconds(int seconds);

    int getMaxDescriptionLength();

    void setMaxDescriptionLength(int length);

    int getDayState(ForecastDay day);

    ForecastDay getCurrentDay();

    void setCurrentDay(ForecastDay day);

    ForecastDay getSelectedDay();

    String getFormattedDate();

    void setDateOverride(String dateOverride);

    void setLastTimestamp(long lastTimestamp);

    String getSelectedCityId();

    void setSelectedCityId(String cityId);

    int getSelectedItemIndex();

    void setSelectedItemIndex(int index);

    int getHeaderColor();

    int getHeaderTextColor();

    List<String> getHostList();

    String getMapBounds();

    void setMapBounds(String mapBounds);

    boolean isAnimatedIcons();

    boolean isAutoRefresh();

    boolean isFavoritesVisible();

    boolean isWeatherAlertsShown();

    boolean isMapModeActive();

    boolean isMapModeActiveFlag();

    boolean isTransitioning();

    boolean isNotificationsEnabled();

    void setNotificationsMuted(boolean muted);

    void setReminderEnabled(boolean enabled);

    boolean isFirestoreEnabled();

    void setAlertsChecked(boolean checked);

    void setAlertsMapPath(String path);

    String getInteractiveMapPath();

    void setInteractiveMapPath(String path);

    String getCurrentPreset();

    void setCurrentPreset(String preset);

    void setSearchActive(boolean active);

    void setGeoAllowed(boolean allowed);

    void setOverlayVisible(boolean visible);

    void setCacheSize(int size);

    void setCacheDuration(int duration);

    void setDisplayDays(int days);

    int getForecastDays();

    void setRefreshTime(long refreshTime);

    void setDisplayOptions(DisplayOptions displayOptions);

    boolean isWidgetTitleVisible();

    boolean isForecastDisabled();

    boolean isPeriodViewDisabled();

    /**
     * The country alert shown on the maps: level, category, title, text, validity and level text.
     */
    int getAlertLevel();

    String getAlertCategory();

    String getAlertTitle();

    String getAlertText();

    String getAlertValidity();

    String getAlertLevelText();

    void trackScreenView();

    boolean isPersonalizedAds();

    /**
     * Ad setup is made up of initAds and the per-format enable flags, unit ids and intervals that
     * follow, for banner, native, rewarded, app open and splash ads.
     */
    void initAds();

    void setShowAdsBanner(boolean show);

    void setBackHandlingEnabled(boolean enabled);

    void setMaxAdsPerSession(int max);

    void setAdUnitId(String adUnitId);

    void setBannerUnitId(String unitId);

    void setNativeEnabled(boolean enabled);

    void setNativeUnitId(String unitId);

    void setRewardedEnabled(boolean enabled);

    void setRewardedUnitId(String unitId);

    void setAppOpenEnabled(boolean enabled);

    void setAppOpenUnitId(String unitId);

    /**
     * Splash is the only ad format here with getters for its enabled flag, unit id and timeout.
     */
    void setSplashEnabled(boolean enabled);

    boolean isSplashAdEnabled();

    void setSplashUnitId(String unitId);

    String getSplashAdUnitId();

    int getSplashAdTimeout();

    /**
     * The intervals are plain ints; the interface does not fix their unit.
     */
    void setBannerInterval(int interval);

    void setInterstitialInterval(int interval);

    void setNativeInterval(int interval);

    void setRewardedInterval(int interval);

    void setAppOpenInterval(int interval);

    void setPremiumEnabled(boolean enabled);

    void setRadarEnabled(boolean enabled);

    void setUpdateMessage(String message);

    void setShareText(String text);

    String getShareText();

    /**
     * The share text, contact email, privacy URL and terms URL each come as a string setter and
     * getter pair.
     */
    void setContactEmail(String email);

    String getContactEmail();

    void setPrivacyUrl(String url);

    String getPrivacyUrl();

    void setTermsUrl(String url);

    String getTermsUrl();

    /**
     * Returns an AppTheme, which is separate from the int values used by getColorTheme and
     * setTheme.
     */
    AppTheme getAppTheme();
}
