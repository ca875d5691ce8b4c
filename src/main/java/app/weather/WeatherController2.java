/*
 * Holds the weather screen's shared state and tells registered callbacks when observable parts of
 * it change. That state covers the selected city, the units, the part of day shown for each
 * forecast day, the display toggles, the current country alert, the ad settings and the server
 * URLs. Preference changes reach the state through `onSharedPreferenceChanged`, and the setters it
 * calls end in `notifyListeners`. `attachActivity` must run before anything that uses the
 * activity: preference reads, day layouts and interstitial loading. Navigation events add weight
 * to a counter, and `handleNavigation` compares that counter with a threshold to decide whether a
 * loaded interstitial is shown on back press.
 */
package app.weather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import app.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.italy.R;

import app.styleable.StyleMode;
import app.weather.util.ConditionResolver;
import app.weather.util.ForecastUtils;
import app.weather.util.ServiceLocator;
import app.weather.widget.DisplayMode;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static app.weather.DayPart.MORNING;
import static app.weather.ForecastDay.*;

/**
 * Registers itself as the default preferences' change listener in `getUserId` and
 * `attachActivity`, so edits made anywhere in the app flow back into these fields. It owns the
 * `listeners` collection and every refresh it triggers.
 */
public class WeatherController2 implements WeatherController,SharedPreferences.OnSharedPreferenceChangeListener {

    public static String COUNTRY_ALERTS_KEY = "countryalerts";
    public static String COUNTRY_TECHNICAL_MAPS_KEY = "countrytechnicalmaps";
    /**
     * Fallback wait in seconds that `getSplashAdTimeout` returns when no remote config, or no
     * remote timeout, is set.
     */
    public static int SPLASH_DELAY_SECONDS = 8;
    /**
     * `getFormattedDate` compares `dateFormatMode` against this threshold. Values below it make
     * the override date step back one day.
     */
    public static int DAY_START_HOUR = 4;

    /**
     * These static URLs are reassigned by the constructor and by `setServerHosts`. Because they
     * are static, the most recent instance or host change decides the value every reader sees.
     */
    public static String LOOKUP_NEARBY_URL = "";
    public static String MAPS_URL = "";
    public static String LOCATIONS_URL = "";
    public static String COUNTRY_FORECAST_KEY = "countryforecast";

    public static String COUNTRY_LOCAL_ARTICLES_KEY = "countrylocalarticles";
    public static String COUNTRY_REGION_ARTICLES_KEY = "countryregionarticles";
    public static String COUNTRY_WORLD_ARTICLES_KEY = "countryworldarticles";
    public static String COUNTRY_CITIES_KEY = "countrycities";
    /**
     * `shouldShowAlert` treats this event key specially: it also checks the city store before
     * allowing the alert.
     */
    public static String CITY_FORECAST_KEY = "cityforecast";
    public static String CITY_HOURLY_FORECAST_KEY = "cityhourlyforecast";
    public static String APP_CONFIGURATION_KEY = "appconfiguration";
    private MainActivity activity;
    private int primaryColor = Color.CYAN;
    private int secondaryColor = Color.CYAN;
    private boolean transitionPending = false;
    private boolean networkBusy = false;
    private boolean notificationsEnabled = false;
    private FlagHolder requestQueue = new FlagHolder();
    /**
     * Returned only through `setAlertsMapPath`'s counterpart state; the default holds a literal
     * token placeholder until a path is set.
     */
    private String alertsMapPath= "api/alertsmap.php?tk=YOUR_TOKEN";
    private String interactiveMapPath= "interactivemap.php";
    private boolean mapModeActive = false;
    /**
     * Maps a city or component id to the alert keys already shown for it. `addShownAlert` fills it
     * and `shouldShowAlert` reads it, so each key is shown at most once per id for the life of
     * this object.
     */
    private HashMap<String, Set<String>> shownAlertsByCity = new HashMap<>();
    String footprintId = "dummyfid";
    int refreshIntervalSeconds = 7;
    private boolean connectionAvailable = false;
    private String mapBounds = "-85;-179;85;180";
    public String indexUrl = "";
    private boolean firestoreEnabled=false;
    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;
    private boolean personalizedAds = false;

    public String mapDataUrl ="";
    public String countryFlagsUrl="";
    public String articlesListUrl="";
    public String commentsListUrl="";
    public String articleDetailsUrl="";
    public String weatherDetailUrl ="";
    public String cityWeatherUrl="";
    public String cityHourlyUrl="";
    public String configurationUrl="";
    public String alertDetailUrl="";
    public String addCommentUrl="";
    public String addLikeUrl="";

    /**
     * Navigation weight rather than a plain count. `handleNavigation` and `recordNavigation` add
     * to it, while `initAds` and a shown interstitial reset it to 0.
     */
    private int backPressCount = 0;
    /**
     * Once an interstitial has been shown, the back-press threshold switches from `periodDays` to
     * `displayDays`.
     */
    private boolean adShown=false;
    private int facebookAdType=1;
    private int admobAdType=0;
    private int defaultAdType= 2;
    private int adTypeNone = 0;
    private int adTypeBanner=1;
    private int adTypeNative=2;
    private String regionCode="AAFA";
    private boolean adsEnabled=false;
    private String adUnitId="YOUR_AD_UNIT_ID";

    private DisplayOptions displayOptions = new DisplayOptions();
    /**
     * Starts at 1, and an ad is allowed only while it is below `maxAdsPerSession`. With a limit of
     * 3 the counter goes 1→2→3, so at most two interstitials show. With the default limit of 0,
     * none show until the limit is raised above 1.
     */
    private int adImpressionCount=1;
    private boolean mobileLayout=false;
    /**
     * Weight needed before the first interstitial (3). After one has shown, `displayDays` (6) is
     * required instead.
     */
    private int periodDays=3;
    private int displayDays=6;
    private int maxAdsPerSession=0;

    public String technicalMapsUrl="";

    public  String ifrBaseUrl = "https://images.example/";
    private DisplayMode dataType = DisplayMode.WEATHER_CONDITION;
    private ForecastDay currentDay = DAY_ONE;
    private StyleMode currentUnit = StyleMode.NONE;
    private boolean hasData = true;
    private String lastUpdateKey = "";
    private int selectedItemIndex = -1;
    private boolean menuVisible = true ;
    private long lastTimestamp=0;
    private String selectedCityId="-1";
    private boolean favoritesVisible = true;
    private Intent navigationIntent;
    private PlaceForecast adRequest = null;
    private boolean zoomEnabled= false;
    private String pendingSearch="";
    private String lastQuery="";
    private boolean usingDefaultCity=false;
    private String countryCallingCode="92";
    private ArrayList<Place> items;

    private Map<String,Place> cityCache=new HashMap<>();
    private String cityName="Riyad";
    private boolean autoLocation = true;
    private boolean tabletLayout = false;
    private boolean weatherAlertsShown = false;
    private boolean animatedIcons = false;
    private TemperatureUnit temperatureUnit=TemperatureUnit.C;
    private SpeedUnit windUnit = SpeedUnit.KMPH;
    private boolean showAdsBanner = true;
    private long refreshIntervalMillis = 30000;
    private boolean dataLoaded = false;
    private int retryCount = 0;
    private String currentPreset = "";
    CityStore dataStore;
    private boolean overlayVisible = false;

    private int alertLevel;
    private boolean reminderEnabled = false;
    private String alertLevelText = "NONE";
    private String alertText = "";
    private String alertCategory = "";
    private String alertTitle = "";
    private String alertValidity = "";
    private ForecastDay selectedDay = NONE;
    private int maxForecastItems=10;
    private int timeoutSeconds=15;
    private int maxDescriptionLength=20;
    private int cacheSize=0;
    private Season season=Season.WINTER;
    private boolean backHandlingEnabled = false;
    /**
     * Defaults to 0, which is below `DAY_START_HOUR`. Unless it is set, a date override is
     * therefore returned as the previous day.
     */
    private int dateFormatMode;
    private boolean debugMode=false;
    private int pollCount = 0;
    private boolean alertsChecked = false;
    private boolean notificationsMuted=true;
    private boolean autoRefresh=true;
    private boolean geoAllowed=true;
    private int refreshAttempts=20;
    private String primaryHost="primary.example";
    /**
     * Starts equal to the primary host. Only the article list, article details and alert detail
     * URLs are built on this host.
     */
    private String fallbackHost="primary.example";
    /**
     * Null until `setRemoteConfig` runs. `loadInterstitialAd` and `getSplashAdTimeout` both check
     * for null before reading it.
     */
    private RemoteConfig settings;
    /**
     * An `ArrayList`, so one callback added twice is stored and refreshed twice. Removing it once
     * leaves the other copy in place.
     */
    private Collection<Callback> listeners;

    JsonArray primaryStore;
    JsonArray secondaryStore;
    JsonArray tertiaryStore;
    JsonArray alternateStore;
    List<String> hostList;
    String authToken;
    /**
     * Part of day per forecast day, seeded for `DAY_ONE` through `DAY_FIFTEEN` in the constructor.
     * Any other day, such as `NONE`, has no entry, and `getDayPeriod` returns null for it.
     */
    private HashMap<ForecastDay, DayPart> dayPeriods;

    private String dateOverride;
    /**
     * Set asynchronously by the load callback, cleared when loading fails, and cleared as soon as
     * the ad is shown, so one loaded ad is shown at most once.
     */
    private InterstitialAd interstitialAd;
    private int updateCount = 0;
    /**
     * Captured once from the default locale at construction; later locale changes reach this field
     * only through `setLocale`.
     */
    private String locale = Locale.getDefault().toString();
    private String languageCode = "EN";
    private String countryName = "Italy";
    private int placeCount = 0;
    private boolean humidityVisible = true;
    private boolean hourlyVisible = true;
    private boolean windVisible = true;
    private List<String> searchHistory = new ArrayList<>();
    private String widgetTitle = "";
    private String latitude;
    private String longitude;
    private boolean darkTheme = false;
    private int colorTheme = 0;
    private int fontSize = 16;
    private boolean firstRun = true;
    private int launchCount = 0;
    private ForecastDay yesterday = NONE;
    private String timezone = "";
    private String apiKey = "";
    private String errorMessage = "";
    private AlertListener alertListener;
    private boolean premium = false;
    private JsonArray savedPlacesJson;
    private JsonArray favoritesJson;
    private JsonArray recentJson;
    private JsonArray widgetsJson;
    private int widgetWidth = 0;
    private int widgetHeight = 0;
    private int widgetCount = 0;
    private int widgetId = 0;
    private boolean alertsEnabled = false;
    /**
     * Ordinals start at 0, so ordinal + 1 is the number of enum constants up to and including
     * `DAY_FIFTEEN`.
     */
    private int forecastDays = DAY_FIFTEEN.ordinal() + 1;
    private boolean widgetTitleVisible = true;
    private boolean forecastDisabled = false;
    private boolean periodViewDisabled = false;
    private boolean splashEnabled = false;
    private String splashUnitId = "";
    private String bannerUnitId = "";
    private boolean nativeEnabled = false;
    private String nativeUnitId = "";
    private boolean rewardedEnabled = false;
    private String rewardedUnitId = "";
    private boolean appOpenEnabled = false;
    private String appOpenUnitId = "";
    private int bannerInterval = 0;
    private int interstitialInterval = 0;
    private int nativeInterval = 0;
    private int rewardedInterval = 0;
    private int appOpenInterval = 0;
    private boolean premiumEnabled = false;
    private boolean radarEnabled = false;
    private String updateMessage = "";
    private String shareText = "";
    private String contactEmail = "";
    private String privacyUrl = "";
    private String termsUrl = "";
    private int cacheDuration = 0;
    private boolean weatherReport = false;
    private boolean weatherNotification = false;
    private boolean consentDisabled = false;

    /**
     * Builds every endpoint from `primaryHost`, or from `fallbackHost` for the article and alert
     * detail URLs, and seeds one part of day per forecast day. The city store is taken from the
     * `ServiceLocator` once, here, so it must be registered before this constructor runs.
     * `shouldShowAlert` later dereferences it for city-forecast events.
     */
    public WeatherController2() {
        primaryHost = "primary.example";
        indexUrl = "http://"+primaryHost+"/api/indexstore.php";
        mapDataUrl= "http://"+primaryHost+"/api/mapdata.php";
        countryFlagsUrl="http://"+primaryHost+"/api/icons/countryflags/";
        MAPS_URL = "http://"+primaryHost+"/api/maps.php";
        articlesListUrl  = "http://"+fallbackHost+"/api/infos/articleslist.php?p=articles214list";
        commentsListUrl  = "http://"+primaryHost+"/api/comments/commentslist.php?p=comments214list";
        articleDetailsUrl = "http://"+fallbackHost+"/api/infos/articledetails.php?p=articles58descpt";
        weatherDetailUrl  = "http://"+primaryHost+"/api/information/weatherdetail.php?p=articles58descpt";
        cityWeatherUrl = "http://"+primaryHost+"/api/weatherdata.php?cityid=";
        cityHourlyUrl = "http://"+primaryHost+"/api/weatherhourlydata.php?cityid=";
        addCommentUrl = "http://"+primaryHost+"/api/comments/addcom.php";
        addLikeUrl = "http://"+primaryHost+"/api/likes/add_like.php";


        configurationUrl="http://"+primaryHost+"/api/configurationdata.php?country=";

        alertDetailUrl = "http://"+fallbackHost+"/api/infos/alertdetail.php?p=articles58descpt";
        technicalMapsUrl  = "http://"+primaryHost+"/api/infos/technicalmaps.php?p=articles58descpt";

        LOOKUP_NEARBY_URL="http://"+primaryHost+"/api/lookupfornearbycity.php?format=json&city=";
        MAPS_URL="http://"+primaryHost+"/api/maps.php";;
        LOCATIONS_URL="http://"+primaryHost+"/api/locations.php?city=";
        listeners = new ArrayList<Callback>();
        dayPeriods = new HashMap<>();
        // `DAY_ONE` gets a part of day computed from the current settings; during construction
        // these are the defaults 0, 10, 15 and 20. Every later day starts as `MORNING`.
        dayPeriods.put(DAY_ONE, ConditionResolver.resolveDayPart(getDateFormatMode(),getMaxForecastItems(),getTimeoutSeconds(),getMaxDescriptionLength()));
        dayPeriods.put(DAY_TWO, MORNING);
        dayPeriods.put(DAY_THREE, MORNING);
        dayPeriods.put(DAY_FOUR, MORNING);
        dayPeriods.put(DAY_FIVE, MORNING);
        dayPeriods.put(DAY_SIX, MORNING);
        dayPeriods.put(DAY_SEVEN, MORNING);
        dayPeriods.put(DAY_EIGHT, MORNING);
        dayPeriods.put(DAY_NINE, MORNING);
        dayPeriods.put(DAY_TEN, MORNING);
        dayPeriods.put(DAY_ELEVEN, MORNING);
        dayPeriods.put(DAY_TWELVE, MORNING);
        dayPeriods.put(DAY_THIRTEEN, MORNING);
        dayPeriods.put(DAY_FOURTEEN, MORNING);
        dayPeriods.put(DAY_FIFTEEN, MORNING);
        ServiceLocator locator = ServiceLocator.INSTANCE;
        dataStore = (CityStore)ServiceLocator.getService(CityStore.class.getName());
    }

    /**
     * Calls `refresh` on each callback in insertion order. A callback that adds or removes
     * listeners from inside `refresh` changes the `ArrayList` during iteration, and the iterator
     * then throws `ConcurrentModificationException`.
     */
    private void notifyListeners() {
        for (Callback callback:listeners){
            callback.refresh();
        }
    }

    /**
     * Notifies listeners even when the unit is unchanged. `attachActivity` and the preference
     * handler compare first so they do not trigger redundant refreshes.
     */
    public void setTemperatureUnit(TemperatureUnit temperatureUnit) {
        if (this.temperatureUnit!= temperatureUnit){
            this.temperatureUnit = temperatureUnit;
        }
        notifyListeners();
    }

    @Override
    public int getAdType(AdNetwork adNetwork) {
        // `ADMOB` maps to 0, `FACEBOOK` to 1, and any other network to 2, matching the none,
        // banner and native type values declared in the fields.
        switch (adNetwork){
            case ADMOB:
                return admobAdType;
            case FACEBOOK:
                return facebookAdType;
            default: return defaultAdType;
        }
    }

    public void setWindUnit(SpeedUnit windUnit) {
        this.windUnit = windUnit;
        notifyListeners();
    }

    @Override
    public void addShownAlert(String key,String cityId) {

        // Creates the set on the first alert for an id. Adding the same key again has no effect
        // because the set drops duplicates.
        Set<String> currentAlerts = shownAlertsByCity.get(cityId);
        if (currentAlerts == null) {
            currentAlerts = new HashSet<>();
            currentAlerts.add(key);
            shownAlertsByCity.put(cityId, currentAlerts);
        } else {
            currentAlerts.add(key);
        }
    }

    @Override
    public String getUserId() {
        // Uses the attached activity as the context, so `attachActivity` must have run first. Each
        // call also registers this object as a preference listener.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefs.registerOnSharedPreferenceChangeListener(this);
        // The key name doubles as the default, so before `setUserId` stores a value this returns
        // the key string itself.
        String usrId = prefs.getString("italyusrid","italyusrid");
        return usrId;
    }

    @Override
    public View getDayLayout(ForecastDay day) {
        // Only `DAY_ONE` through `DAY_SEVEN` have layouts. Every other day gets null, and any call
        // before an activity is attached fails on the null activity.
        if (day == ForecastDay.DAY_ONE) {
            return activity.findViewById(R.id.day1Layout);
        }
        if (day == ForecastDay.DAY_TWO) {
            return activity.findViewById(R.id.day2Layout);
        }
        if (day == ForecastDay.DAY_THREE) {
            return activity.findViewById(R.id.day3Layout);
        }
        if (day == ForecastDay.DAY_FOUR) {
            return activity.findViewById(R.id.day4Layout);
        }
        if (day == ForecastDay.DAY_FIVE) {
            return activity.findViewById(R.id.day5Layout);
        }
        if (day == ForecastDay.DAY_SIX) {
            return activity.findViewById(R.id.day6Layout);
        }
        if (day == DAY_SEVEN) {
            return activity.findViewById(R.id.day7Layout);
        } else {
            return null;
        }
    }

    @Override
    public void setAlertsChecked(boolean alertsChecked) {
        this.alertsChecked = alertsChecked;
        notifyListeners();
    }

    /**
     * Adds weight for the navigation event and, on back press once enough weight has been
     * collected, shows the loaded interstitial before leaving; otherwise navigates directly.
     */
    @Override
    public int handleNavigation(UiEvent uie, Intent navIntent, Activity activity) {
        // False for map-mode and period selections. It gates the actual `show` call in the ad path
        // below.
        boolean shouldAnimateTransition = !uie.equals(UiEvent.MAP_MODE_SELECTION) &&  !uie.equals(UiEvent.PERIOD_SELECTION);
        boolean isModeSelection = uie.equals(UiEvent.MAP_MODE_SELECTION);
        boolean isPeriodSelection = uie.equals(UiEvent.PERIOD_SELECTION);
        navigationIntent = navIntent;
        // Weights per event: alert menu adds 3, article adds 2, and map mode, map sliding, menu
        // and period selection add 1 each. `BACK_PRESSED` and any other event add nothing. For
        // example, one menu selection and one article give a weight of 3.
        switch (uie){
            case ALERT_MENU_SELECTION:
                backPressCount = backPressCount + 3;
                break;
            case ARTCILE_SELECTION:
                backPressCount = backPressCount + 2;
                break;
            case MAP_MODE_SELECTION:
                backPressCount = backPressCount + 1;
                break;
            case MAP_SLIDING:
                backPressCount++;
                break;
            case MENU_SELECTION:
                backPressCount = backPressCount + 1;
                break;
            case PERIOD_SELECTION:
                backPressCount = backPressCount + 1;
                break;
            default: break;
        }
        int pcount = getPeriodDays();
        // The ad path is considered only when back handling is enabled and the event is a back
        // press. Everything else drops to the plain navigation at the end of the method.
        if (backHandlingEnabled) {
            if (UiEvent.BACK_PRESSED.equals(uie)) {
                int expectedCount = pcount;
                if (adShown) {
                    expectedCount = getDisplayDays();
                }
                // Example with the defaults: before any ad, the weight needed is `periodDays` = 3.
                // After a menu selection (1) and an article (2) the weight is 3, so a back press
                // qualifies, provided `adImpressionCount` is still below `maxAdsPerSession`. After
                // the first ad, 6 is required.
                if (backPressCount >= expectedCount && adImpressionCount<getMaxAdsPerSession()) {
                    if (getInterstitialAd() != null){
                        // The callback is installed before `show` so that dismissing the ad
                        // returns the user to the main page instead of leaving the screen blank.
                        getInterstitialAd().setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                if (WeatherController2.this.activity != null){
                                    WeatherController2.this.activity.showMainPage();
                                }
                                Log.d("TAG", "The ad was dismissed.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {

                                // Called when fullscreen content is shown.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                interstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                            }
                        });

                        // After showing, the weight goes back to 0 and the impression count rises.
                        // A new load starts at once so an ad can be ready for the next qualifying
                        // back press. The load replaces `interstitialAd` only when it completes.
                        if (shouldAnimateTransition && getInterstitialAd()!=null) {
                            getInterstitialAd().show(this.activity);
                            if (!adShown) {
                                adShown = true;
                            }
                            backPressCount = 0;
                            adImpressionCount++;
                            loadInterstitialAd();
                        }
                       // Returns here whether or not `show` ran. When an ad is loaded but
                       // `shouldAnimateTransition` is false, no navigation happens on this call.
                       return 1;
                    }

                    // Reached when the weight qualified but no ad is loaded, so the back press
                    // goes straight to the main page.
                    if (UiEvent.BACK_PRESSED.equals(uie)) {
                        if (this.activity != null) {
                            this.activity.showMainPage();
                        }
                        return 1;
                    } else {
                        if (this.activity != null && navigationIntent != null) {
                            this.activity.startActivity(navigationIntent);
                            return 1;
                        }
                        return 1;
                    }
                } else {
                    // The weight is below the threshold, or the session's ad limit is used up, so
                    // the user navigates without an ad.
                    if (UiEvent.BACK_PRESSED.equals(uie)) {
                        if (this.activity != null) {
                            this.activity.showMainPage();
                        }
                        return 1;
                    } else {
                        if (this.activity != null && navigationIntent != null) {
                            this.activity.startActivity(navigationIntent);
                            return 1;
                        }
                        return 1;
                    }
                }
            }
        }
        // Plain navigation: a back press shows the main page, and any other event starts the
        // intent given in this call, if both it and an activity exist.
        if (UiEvent.BACK_PRESSED.equals(uie)) {
            if (this.activity != null) {
                this.activity.showMainPage();
            }
        } else {
            if (this.activity != null && navigationIntent != null) {
                this.activity.startActivity(navigationIntent);
            }
        }
        return 1;
    }

    @Override
    public void setDataType(DisplayMode dataType) {
        this.dataType = dataType;
        // Tide and ephemeris views force the first four days to `MORNING` before the seven visible
        // days are re-evaluated and listeners are told.
        if (dataType.equals(DisplayMode.TIDE) || dataType.equals(DisplayMode.EPHEMERIS)){
            this.dayPeriods.put(ForecastDay.DAY_ONE,MORNING);
            this.dayPeriods.put(ForecastDay.DAY_TWO,MORNING);
            this.dayPeriods.put(ForecastDay.DAY_THREE,MORNING);
            this.dayPeriods.put(DAY_FOUR,MORNING);
        }
        // Each visible day is passed its stored part of day and the date `ForecastUtils` derives
        // for it from this controller's state.
        updateDayForecast(DAY_ONE, getDayPeriod(DAY_ONE), ForecastUtils.getDayDate(DAY_ONE,this));
        updateDayForecast(DAY_TWO, getDayPeriod(DAY_TWO), ForecastUtils.getDayDate(DAY_TWO, this));
        updateDayForecast(DAY_THREE, getDayPeriod(DAY_THREE), ForecastUtils.getDayDate(DAY_THREE, this));
        updateDayForecast(DAY_FOUR, getDayPeriod(DAY_FOUR), ForecastUtils.getDayDate(DAY_FOUR, this));
        updateDayForecast(DAY_FIVE, getDayPeriod(DAY_FIVE), ForecastUtils.getDayDate(DAY_FIVE, this));
        updateDayForecast(DAY_SIX, getDayPeriod(DAY_SIX), ForecastUtils.getDayDate(DAY_SIX, this));
        updateDayForecast(DAY_SEVEN, getDayPeriod(DAY_SEVEN), ForecastUtils.getDayDate(DAY_SEVEN, this));
        notifyListeners();
    }

    private void updateDayForecast(ForecastDay forecastDay, DayPart dayPeriod, String dayDate) {
    }

    @Override
    public void addListener(Callback callback) {
        // The new callback is refreshed immediately so it shows the current state without waiting
        // for the next change.
        listeners.add(callback);
        callback.refresh();
    }

    @Override
    public void removeListener(Callback callback) {
        // Removes only the first equal entry, so a callback added twice stays registered once.
        listeners.remove(callback);
    }

    @Override
    public int getDayState(ForecastDay forecastDay) {
        DayPart dayPeriod = getDayPeriod(forecastDay);
        if (dayPeriod.equals(DayPart.EVENING)){
            return 0;
        }
        if (dayPeriod.equals(DayPart.NIGHT)){
            return 0;
        }
        return 0;
    }

    @Override
    public void setSelectedCityId(String selectedCityId) {
        this.selectedCityId = selectedCityId;
        notifyListeners();
    }

    @Override
    public String getFormattedDate() {
        // A null or empty override falls through to today's date.
        if (dateOverride != null && !"".equals(dateOverride)) {
            // For example, with `dateFormatMode` 2 the override date D is returned as the day
            // before D. With 4 or more, D is returned unchanged.
            if (dateFormatMode < DAY_START_HOUR) {
                return ForecastUtils.previousDate(dateOverride);
            }
            return dateOverride;
        }
        // Formats today as year-month-day in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(Calendar.getInstance().getTime());
    }

    @Override
    public void attachActivity(MainActivity activity) {
        // Runs before the activity is stored, so the listeners it notifies still see the previous
        // activity.
        setDayPeriod(DAY_ONE,ConditionResolver.resolveDayPart(getDateFormatMode(),getMaxForecastItems(),getTimeoutSeconds(),getMaxDescriptionLength()));

        this.activity = activity;
        // Needs the activity just assigned, because it is passed as the context for the ad load.
        loadInterstitialAd();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefs.registerOnSharedPreferenceChangeListener(this);
        // Each of these setters notifies listeners unconditionally. On a first launch, the
        // defaults "410" and "Roma" become the selected city.
        setSelectedCityId(prefs.getString("italycityidString","410"));
        setCityName(prefs.getString("italydisplayedfavoriscity","Roma"));
        setFavoritesVisible(prefs.getBoolean("favorisdisplay",true));
        setWeatherAlertsShown(prefs.getBoolean("alertdisplay",true));
        boolean anicon = prefs.getBoolean("animatedicons",true);
        // Compared first so an unchanged preference does not trigger another refresh.
        if (anicon != isAnimatedIcons()){
            setAnimatedIcons(anicon);
        }
        String temp = prefs.getString("temperature","c");
        TemperatureUnit temperatureUnit = TemperatureUnit.C;
        // Here only lower-case "f" selects Fahrenheit, and any other stored value gives Celsius.
        if (temp.equals("f")){
            temperatureUnit = TemperatureUnit.F;
        }
        if (!this.temperatureUnit.equals(temperatureUnit)){
            setTemperatureUnit(temperatureUnit);
        }

        String wind = prefs.getString("wind","kmph");
        SpeedUnit speedUnit = SpeedUnit.KMPH;
        // Only "mph" selects miles per hour; every other value, including a missing one, gives
        // km/h.
        if (wind.equals("mph")){
            speedUnit = SpeedUnit.MPH;
        }

        if (!this.windUnit.equals(speedUnit)){
            setWindUnit(speedUnit);
        }
    }
    /**
     * Persists both hosts synchronously with `commit`. The URLs in use are not changed here;
     * `setServerHosts` rebuilds them.
     */
    public void saveServerPrefs(Context context, String mainServer, String fallbackServer){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("fallbackserver",fallbackServer);
        editor.putString("mainserver",mainServer);
        editor.commit();
    }
    @Override
    public void setDisplayOptions(DisplayOptions displayOptions) {
        // Uses `notifyAllListeners`, which also prints each notified listener to standard error.
        this.displayOptions = displayOptions;
        notifyAllListeners();
    }

    @Override
    public void setLastTimestamp(long lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
        notifyListeners();
    }

    @Override
    public void setCityName(String cityName) {
        this.cityName = cityName;
        notifyListeners();
    }

    @Override
    public void setCurrentDay(ForecastDay day) {
        // Notifies only on an actual change. A null day is stored on the first call, because
        // `equals(null)` is false, and the next call then fails on the null field.
        if (!this.currentDay.equals(day)){
            this.currentDay = day;
            notifyListeners();
        }
    }

    @Override
    public int recordNavigation(UiEvent uie) {
        // Every listed event adds a flat 2, unlike the graded weights in `handleNavigation`, and
        // no ad is ever shown from here. For example, three recorded menu selections reach 6, the
        // default post-ad threshold.
        switch (uie){
            case ALERT_MENU_SELECTION:backPressCount = backPressCount+2; break;
            case ARTCILE_SELECTION:  backPressCount = backPressCount+2; break;
            case MAP_MODE_SELECTION: backPressCount = backPressCount+2; break;
            case MAP_SLIDING: backPressCount = backPressCount+2; break;
            case MENU_SELECTION: backPressCount = backPressCount+2; break;
            case PERIOD_SELECTION: backPressCount = backPressCount+2;break;
        }
        return 1;
    }

    @Override
    public AdRequest buildAdRequest() {
        // When personalized ads are on but consent is anything other than `PERSONALIZED`, the
        // request carries the AdMob extra `npa` set to "1". Otherwise a plain request is built.
        if (isPersonalizedAds()  && !getConsentStatus().equals(ConsentStatus.PERSONALIZED)) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            return new AdRequest.AdRequestBuilder().addNetworkExtras(AdMobAdapter.class, extras).build();
        } else {
            return new AdRequest.AdRequestBuilder().build();
        }
    }

    @Override
    public boolean shouldShowAlert(String event, String uiComponentId) {
        // For any event other than the city forecast key, the alert shows unless that event is
        // already recorded for the id.
        boolean show =!CITY_FORECAST_KEY.equals(event) &&
                (shownAlertsByCity.get(uiComponentId) == null || (shownAlertsByCity.get(uiComponentId) != null && !shownAlertsByCity.get(uiComponentId).contains(event)));
        if (CITY_FORECAST_KEY.equals(event)) {
            // For the city forecast key, the alert additionally requires the city store to have no
            // city for the id. A city already in the store never triggers it.
            show = dataStore.getCity(uiComponentId) == null && (shownAlertsByCity.get(uiComponentId) == null || (shownAlertsByCity.get(uiComponentId) != null && !shownAlertsByCity.get(uiComponentId).contains(event)));
        }
        return show;

    }

    @Override
    public void setSelectedDay(ForecastDay selectedDay) {
        this.selectedDay = selectedDay;
        notifyListeners();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // Each preference key updates only its own field, and only when the stored value differs
        // from the current one, so unrelated keys such as the user id are ignored.
        if (s.equals("italydisplayedfavoriscity")){
            String displayCityName = sharedPreferences.getString("italydisplayedfavoriscity","Roma");
            if (!displayCityName.equals(getCityName())){
                setCityName(displayCityName);
            }
        }else if (s.equals("italycityidString")){
            String selectedCityString = sharedPreferences.getString("italycityidString","410");
            if (selectedCityString!=getSelectedCityId()){
                setSelectedCityId(selectedCityString);
            }
        }else if (s.equals("favorisdisplay")){
            boolean display = sharedPreferences.getBoolean("favorisdisplay",true);
            if (display!=favoritesVisible){
                setFavoritesVisible(display);
            }
        }else if (s.equals("animatedicons")){
            boolean anicons = sharedPreferences.getBoolean("animatedicons",true);
            if (anicons!=isAnimatedIcons()){
                setAnimatedIcons(anicons);
            }
        }
        else if (s.equals("alertdisplay")){
            boolean alertsDisplay = sharedPreferences.getBoolean("alertdisplay",true);
            if (alertsDisplay!=isWeatherAlertsShown()){
                setWeatherAlertsShown(alertsDisplay);
            }
        }
       else if (s.equals("temperature")){
            String temp = sharedPreferences.getString("temperature","c");
            TemperatureUnit tempUnit = TemperatureUnit.C;
            // Unlike `attachActivity`, this comparison ignores case, so both "f" and "F" select
            // Fahrenheit.
            if (temp.equalsIgnoreCase("F")){
                tempUnit = TemperatureUnit.F;
            }
            if (!temperatureUnit.equals(tempUnit)){
                setTemperatureUnit(tempUnit);
            }
        }
        else if(s.equals("wind")){
            String wind = sharedPreferences.getString("wind","kmph");
            SpeedUnit speedUnit = SpeedUnit.KMPH;
            if (wind.equals("mph")){
                speedUnit = SpeedUnit.MPH;
            }
            if (!this.windUnit.equals(speedUnit)){
                setWindUnit(speedUnit);
            }
        }
    }

    @Override
    public Map<String, List<String>> buildRequestParams() {
        // Every parameter maps to a one-element list. All values except the token, the country id
        // and the footprint id are URL-encoded as UTF-8.
        Map<String,List<String>> params = new HashMap<>();
        PackageInfo pInfo= null;
        try {
            pInfo = MeteoMaroc.getAppContext().getPackageManager().getPackageInfo(MeteoMaroc.getAppContext().getPackageName(), 0);
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MeteoMaroc.getAppContext());
            String application_token = pref.getString("prctoken", "none");
            params.put("prctoken",Arrays.asList(application_token));
            params.put("appversion",Arrays.asList(   URLEncoder.encode(String.valueOf(pInfo.versionCode), "UTF-8")));
            params.put("applanguage",Arrays.asList(   URLEncoder.encode("EN", "UTF-8")));
            params.put("appname",Arrays.asList( URLEncoder.encode("WEATHER_ITALY", "UTF-8")));
            params.put("lang",Arrays.asList(  URLEncoder.encode("EN", "UTF-8")));
            params.put("country",Arrays.asList(   URLEncoder.encode("Italy", "UTF-8")));
            params.put("countryid",Arrays.asList(   "17"));
            // Holds a single null element until `setAuthToken` has run.
            params.put("token",Arrays.asList(authToken));
            params.put("fid",Arrays.asList(  getFootprintId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    public void notifyAllListeners() {
        for(Callback listener:listeners){
            listener.refresh();
            System.err.println(" SYSTEM listener notified "+listener);
        }
    }
    public void loadInterstitialAd(){
        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        // The remote config is read from the instance the locator holds under this class's name,
        // which need not be this object.
        WeatherController controller = (WeatherController)ServiceLocator.getService(WeatherController2.class.getName());
        String adUnitId=this.adUnitId;
        RemoteConfig adsConfig = controller.getRemoteConfig();
        if (adsConfig!=null){
            // A non-empty interstitial id from the remote config overrides `adUnitId`. A null or
            // empty id keeps the configured value.
            if (adsConfig.getInterstitialAdId() != null && !"".equals(adsConfig.getInterstitialAdId() )){
                adUnitId = adsConfig.getInterstitialAdId();
            }
        }

        // A plain request without network extras, unlike `buildAdRequest`.
        AdRequest adRequest = new AdRequest.AdRequestBuilder().build();
        // Loading is asynchronous. Until a callback fires, `interstitialAd` keeps whatever it held
        // before, including null.
        InterstitialAd.load(activity, adUnitId,
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                    }
                });
    }
     public void setMenuVisible(boolean menuVisible) {
        this.menuVisible = menuVisible ;
        notifyListeners();
     }

    @Override
    public void setCurrentPreset(String preset) {
        this.currentPreset = preset;
        notifyListeners();
    }

    @Override
    public void setSearchActive(boolean active) {
         zoomEnabled = active;
         // Turning search off also clears the pending search text, so reopening search starts
         // empty.
         if (!active){
             pendingSearch="";
         }
        notifyListeners();
    }

    public void setFavoritesVisible(boolean favoritesVisible) {
        this.favoritesVisible = favoritesVisible;
        notifyListeners();
    }

    public void setAnimatedIcons(boolean animatedIcons) {
        this.animatedIcons = animatedIcons;
        notifyListeners();
    }

    @Override
    public void setDayPeriod(ForecastDay day,DayPart dayPeriod) {
        // Replaces the stored part of day and always notifies, even when the value is the same.
        this.dayPeriods.put(day,dayPeriod);
        notifyListeners();
    }

    @Override
    public void setSelectedItemIndex(int selectedItemIndex) {
        this.selectedItemIndex = selectedItemIndex;
        notifyListeners();
    }

    @Override
    public JsonArray getPrimaryStore() {
        return primaryStore;
    }

    @Override
    public boolean isWeatherAlertsShown() {
        return weatherAlertsShown;
    }

    @Override
    public void setMapBounds(String mapBounds) {
        this.mapBounds = mapBounds;
    }

    @Override
    public int getMaxDescriptionLength() {
        return maxDescriptionLength;
    }

    public void setFirestoreEnabled(boolean firestoreEnabled) {
        this.firestoreEnabled = firestoreEnabled;
    }

    @Override
    public String getMapBounds() {
        return mapBounds ;
    }

    public void setHostList(List<String> hostList) {
        this.hostList = hostList;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    @Override
    public ForecastDay getSelectedDay() {
        return selectedDay;
    }

    @Override
    public void setPrimaryStore(JsonArray primaryStore) {
        this.primaryStore = primaryStore;
    }

    @Override
    public boolean isTransitioning() {
        return this.transitionPending;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.transitionPending = debugEnabled;
    }

    /**
     * Rebuilds every URL, including the static ones, from the two new hosts. Nothing is persisted
     * here; `saveServerPrefs` does that separately.
     */
    public void setServerHosts(String mainServer, String fallbackServer){
        this.primaryHost = mainServer;
        this.fallbackHost = fallbackServer;
        indexUrl = "http://"+primaryHost+"/api/indexstore.php";
        mapDataUrl= "http://"+primaryHost+"/api/mapdata.php";
        countryFlagsUrl="http://"+primaryHost+"/api/icons/countryflags/";
        MAPS_URL = "http://"+primaryHost+"/api/";
        articlesListUrl  = "http://"+fallbackHost+"/api/infos/articleslist.php?p=articles214list";
        commentsListUrl  = "http://"+primaryHost+"/api/comments/commentslist.php?p=comments214list";
        articleDetailsUrl = "http://"+fallbackHost+"/api/infos/articledetails.php?p=articles58descpt";
        addCommentUrl = "http://"+primaryHost+"/api/comments/addcom.php";
        addLikeUrl = "http://"+primaryHost+"/api/likes/add_like.php";
        weatherDetailUrl  = "http://"+primaryHost+"/api/information/weatherdetail.php?p=articles58descpt";
        cityWeatherUrl = "http://"+primaryHost+"/api/weatherdata.php?cityid=";
        cityHourlyUrl = "http://"+primaryHost+"/api/weatherhourlydata.php?cityid=";
        alertDetailUrl = "http://"+fallbackHost+"/api/infos/alertdetail.php?p=articles58descpt";
        technicalMapsUrl  = "http://"+primaryHost+"/api/infos/technicalmaps.php?p=articles58descpt";
        LOOKUP_NEARBY_URL="http://"+primaryHost+"/api/lookupfornearbycity.php?format=json&city=";
        MAPS_URL="http://"+primaryHost+"/api/maps.php";;
        LOCATIONS_URL="http://"+primaryHost+"/api/locations.php?city=";
        configurationUrl="http://"+primaryHost+"/api/configurationdata.php?country=";
    }

    @Override
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public String getSelectedCityId() {
        return selectedCityId;
    }

    public void setNetworkBusy(boolean bc) {
        this.networkBusy = bc;
    }

    @Override
    public void setAlertsMapPath(String alertsMapPath) {
        this.alertsMapPath = alertsMapPath;
    }

    @Override
    public boolean isPersonalizedAds() {
        return personalizedAds;
    }

    @Override
    public List<String> getHostList() {
        // A list passed to `setHostList` is returned as the same shared object. The default is
        // rebuilt on every call, so changes to it are not kept.
        List<String> result = hostList;
        if (result == null){
            // Splitting the literal on hyphens gives three entries: "primary.example",
            // "secondary.example" and "fst".
            result = new ArrayList<>(Arrays.asList("primary.example-secondary.example-fst".split("-")));
        }
        return result;
    }

    @Override
    public void setShowAdsBanner(boolean showAdsBanner) {
        this.showAdsBanner = showAdsBanner;
    }

    @Override
    public boolean isAdsEnabled() {
        return showAdsBanner;
    }

    @Override
    public int getAlertLevel() {
        return alertLevel;
    }

    @Override
    public void setDateOverride(String dateOverride) {
        this.dateOverride = dateOverride;
    }

    @Override
    public boolean isMapModeActive() {
        return mapModeActive;
    }

    @Override
    public boolean isFavoritesVisible() {
        return this.favoritesVisible;
    }

    @Override
    public String getAlertValidity() {
        return alertValidity;
    }

    @Override
    public void setMaxAdsPerSession(int maxAdsPerSession) {
        this.maxAdsPerSession = maxAdsPerSession;
    }

    @Override
    public void setOverlayVisible(boolean overlayVisible) {
        this.overlayVisible= overlayVisible;
    }

    @Override
    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    @Override
    public DisplayMode getDataType() {
        return dataType;
    }

    @Override
    public void setSeason(Season season) {
        this.season= season;
    }

    @Override
    public void setDisplayDays(int index) {
        this.displayDays = index;
    }

    @Override
    public int getHeaderColor() {
        // Parsed on every call from an eight-digit hex literal in alpha, red, green, blue order.
        return Color.parseColor("#cc9c162d");
    }

    @Override
    public SpeedUnit getWindUnit(){
        return windUnit;
    }
    @Override
    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    @Override
    public void setBackHandlingEnabled(boolean backHandlingEnabled) {
        this.backHandlingEnabled = backHandlingEnabled;
    }

    @Override
    public void setReminderEnabled(boolean reminderEnabled) {
        this.reminderEnabled = reminderEnabled;
    }

    @Override
    public void setMaxDescriptionLength(int maxDescriptionLength) {
        this.maxDescriptionLength = maxDescriptionLength;
    }

    @Override
    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    @Override
    public int getSelectedItemIndex() {
        return selectedItemIndex;
    }

    @Override
    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    @Override
    public int getHeaderTextColor() {
        return Color.parseColor("#CC06294A");
    }

    @Override
    public boolean isAnimatedIcons() {
        return animatedIcons;
    }

    @Override
    public void setGeoAllowed(boolean geoallowed) {
        this.geoAllowed = geoallowed;
    }

    @Override
    public int getMaxForecastItems() {
        return maxForecastItems;
    }

    @Override
    public Season getSeason() {
        return season;
    }

    @Override
    public int getDateFormatMode() {
        return dateFormatMode;
    }

    @Override
    public void setDateFormatMode(int dateFormatMode) {
        this.dateFormatMode = dateFormatMode;
    }

    @Override
    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    @Override
    public JsonArray getAlternateStore() {
        return alternateStore;
    }

    @Override
    public void setNotificationsMuted(boolean muted) {
        this.notificationsMuted = muted;
    }

    @Override
    public void setInteractiveMapPath(String interactiveMapPath) {
        this.interactiveMapPath = interactiveMapPath;
    }

    @Override
    public boolean isMapModeActiveFlag() {
        return mapModeActive;
    }

    /**
     * `apply` writes asynchronously and returns at once. Registered preference listeners still
     * hear about the key.
     */
    private void savePreference(String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MeteoMaroc.getAppContext());
        prefs.edit().putString(key, value).apply();
    }

    /**
     * Returns null instead of throwing when the package is not found. `getAppVersion` then gives
     * "" and `getVersionCode` gives 0.
     */
    private PackageInfo getPackageInfo() {
        try {
            return MeteoMaroc.getAppContext().getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public MainActivity getActivity() {
        return activity;
    }

    @Override
    public String getCityName() {
        return cityName;
    }

    @Override
    public String getPlaceName() {
        return cityName;
    }

    @Override
    public boolean isSameLocation(String cityName, String currentName) {
        // Ignores case. It is false when either name is null, because `equalsIgnoreCase(null)`
        // returns false.
        return cityName != null && cityName.equalsIgnoreCase(currentName);
    }

    @Override
    public void setUserId(String userId) {
        savePreference("italyusrid", userId);
    }

    @Override
    public String getAppVersion() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    @Override
    public int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    @Override
    public String getPackageName() {
        return MeteoMaroc.getAppContext().getPackageName();
    }

    @Override
    public String getUserAgent() {
        // Reads the JVM's HTTP agent property, which can be null when the property is not set.
        return System.getProperty("http.agent");
    }

    @Override
    public String getApiUrl() {
        return indexUrl;
    }

    @Override
    public void setApiUrl(String url) {
        this.indexUrl = url;
    }

    @Override
    public String getLocale() {
        return locale;
    }

    @Override
    public void setLocale(String locale) {
        this.locale = locale;
    }

    @Override
    public String getLanguage() {
        return languageCode;
    }

    @Override
    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    @Override
    public String getCountryName() {
        return countryName;
    }

    @Override
    public void setCountryName(String name) {
        this.countryName = name;
    }

    @Override
    public boolean isRtl() {
        // Uses the default locale at call time, not the `locale` field.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    @Override
    public boolean isLocationEnabled() {
        return autoLocation;
    }

    @Override
    public void setLocationEnabled(boolean enabled) {
        this.autoLocation = enabled;
    }

    @Override
    public void setLocation(String latitude, String longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean hasLocation() {
        // True only once both coordinates have been set.
        return latitude != null && longitude != null;
    }

    @Override
    public void setPlaceCount(int count) {
        this.placeCount = count;
    }

    @Override
    public ArrayList<Place> getPlaces() {
        return items;
    }

    @Override
    public String getLastSync() {
        // The stored millisecond value as decimal text. It is "0" until a sync or refresh time is
        // recorded.
        return String.valueOf(lastTimestamp);
    }

    @Override
    public void setLastSync(long lastSync) {
        // Both this and `setLastRefresh` go through `setLastTimestamp`, so listeners are notified.
        setLastTimestamp(lastSync);
    }

    @Override
    public void setLastRefresh(long last) {
        setLastTimestamp(last);
    }

    @Override
    public int getUpdateCount() {
        return updateCount;
    }

    @Override
    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }

    @Override
    public int getRefreshInterval() {
        return refreshIntervalSeconds;
    }

    @Override
    public void setRefreshInterval(int interval) {
        this.refreshIntervalSeconds = interval;
    }

    @Override
    public void setRefreshTime(long refreshTime) {
        this.refreshIntervalMillis = refreshTime;
    }

    @Override
    public int getRefreshCount() {
        return pollCount;
    }

    @Override
    public void setHumidityVisible(boolean visible) {
        this.humidityVisible = visible;
    }

    @Override
    public void setHourlyVisible(boolean visible) {
        this.hourlyVisible = visible;
    }

    @Override
    public void setWindVisible(boolean visible) {
        this.windVisible = visible;
    }

    @Override
    public List<String> getSearchHistory() {
        return searchHistory;
    }

    @Override
    public void setWidgetTitle(String title) {
        this.widgetTitle = title;
    }

    @Override
    public TemperatureUnit getTemperatureUnit() {
        return temperatureUnit;
    }

    @Override
    public boolean isMetric() {
        return temperatureUnit == TemperatureUnit.C;
    }

    @Override
    public void setMetric(boolean metric) {
        // Triggers two notifications, one per unit. For example, `setMetric(false)` refreshes
        // listeners first with Fahrenheit and km/h, then again with miles per hour.
        setTemperatureUnit(metric ? TemperatureUnit.C : TemperatureUnit.F);
        setWindUnit(metric ? SpeedUnit.KMPH : SpeedUnit.MPH);
    }

    @Override
    public boolean isDebug() {
        return debugMode;
    }

    @Override
    public void setDebug(boolean enabled) {
        this.debugMode = enabled;
    }

    @Override
    public boolean isDarkTheme() {
        return darkTheme;
    }

    @Override
    public void setDarkTheme(boolean dark) {
        this.darkTheme = dark;
    }

    /**
     * `setTheme` and `setColorTheme` write the same field, so the last call wins.
     */
    @Override
    public void setTheme(int theme) {
        this.colorTheme = theme;
    }

    @Override
    public void setColorTheme(int colorTheme) {
        this.colorTheme = colorTheme;
    }

    @Override
    public int getColorTheme() {
        return colorTheme;
    }

    @Override
    public int getFontSize() {
        return fontSize;
    }

    /**
     * `setFontSize` and `setTextSize` share `fontSize`.
     */
    @Override
    public void setFontSize(int size) {
        this.fontSize = size;
    }

    @Override
    public void setTextSize(int size) {
        this.fontSize = size;
    }

    @Override
    public boolean isFirstRun() {
        return firstRun;
    }

    @Override
    public void setFirstRun(boolean firstRun) {
        this.firstRun = firstRun;
    }

    /**
     * Reads the same flag as `isFirstRun`.
     */
    @Override
    public boolean isFirstLaunch() {
        return firstRun;
    }

    @Override
    public int getLaunchCount() {
        return launchCount;
    }

    @Override
    public void setAlertsEnabled(boolean enabled) {
        this.alertsEnabled = enabled;
    }

    @Override
    public void setYesterday(ForecastDay day) {
        this.yesterday = day;
    }

    @Override
    public ForecastDay getYesterday() {
        return yesterday;
    }

    @Override
    public ForecastDay getToday() {
        // Always `DAY_ONE`, whatever day is selected.
        return DAY_ONE;
    }

    @Override
    public ForecastDay getCurrentDay() {
        return currentDay;
    }

    @Override
    public DayPart getDayPeriod(ForecastDay day) {
        return dayPeriods.get(day);
    }

    @Override
    public int getDayIndex(ForecastDay currentDay) {
        // The enum position, so it depends on the order of `ForecastDay`'s constants.
        return currentDay.ordinal();
    }

    @Override
    public void setTimezone(String tz) {
        this.timezone = tz;
    }

    @Override
    public void setApiKey(String key) {
        this.apiKey = key;
    }

    @Override
    public void setRemoteConfig(RemoteConfig config) {
        this.settings = config;
    }

    @Override
    public RemoteConfig getRemoteConfig() {
        return settings;
    }

    /**
     * Sent as the "fid" request parameter. It is replaced only through `setFid`.
     */
    @Override
    public String getFootprintId() {
        return footprintId;
    }

    public void setFid(String fid) {
        this.footprintId = fid;
    }

    @Override
    public boolean isTabletLayout() {
        return tabletLayout;
    }

    @Override
    public boolean isConnectionAvailable() {
        return connectionAvailable;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void setAlertListener(AlertListener listener) {
        this.alertListener = listener;
    }

    @Override
    public void setAdCount(int adCount) {
        // Overwrites the impression counter that `handleNavigation` compares against
        // `maxAdsPerSession`. Setting it to 0 allows one more ad than the default start of 1.
        this.adImpressionCount = adCount;
    }

    @Override
    public int getAdCount() {
        return adImpressionCount;
    }

    @Override
    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    @Override
    public boolean isPremium() {
        return premium;
    }

    @Override
    public void setSavedPlacesJson(JsonArray array) {
        this.savedPlacesJson = array;
    }

    @Override
    public JsonArray getSavedPlacesJson() {
        return savedPlacesJson;
    }

    @Override
    public void setFavoritesJson(JsonArray array) {
        this.favoritesJson = array;
    }

    @Override
    public JsonArray getFavoritesJson() {
        return favoritesJson;
    }

    @Override
    public void setRecentJson(JsonArray array) {
        this.recentJson = array;
    }

    @Override
    public JsonArray getRecentJson() {
        return recentJson;
    }

    @Override
    public void setWidgetsJson(JsonArray array) {
        this.widgetsJson = array;
    }

    @Override
    public JsonArray getWidgetsJson() {
        return widgetsJson;
    }

    @Override
    public void setWidgetWidth(int widgetWidth) {
        this.widgetWidth = widgetWidth;
    }

    @Override
    public int getWidgetWidth() {
        return widgetWidth;
    }

    @Override
    public void setWidgetHeight(int widgetHeight) {
        this.widgetHeight = widgetHeight;
    }

    @Override
    public int getWidgetHeight() {
        return widgetHeight;
    }

    @Override
    public void setWidgetCount(int widgetCount) {
        this.widgetCount = widgetCount;
    }

    @Override
    public int getWidgetCount() {
        return widgetCount;
    }

    @Override
    public boolean isWidgetAdded() {
        // True for any positive count; zero or negative counts mean no widget.
        return widgetCount > 0;
    }

    @Override
    public int getWidgetId() {
        return widgetId;
    }

    /**
     * Stores the country alerts and takes the alert fields from the last entry, the one the alert
     * views show.
     */
    @Override
    public void setAlternateStore(JsonArray alternateStore) {
        this.alternateStore = alternateStore;
        // A null or empty array leaves the previous alert fields unchanged, and the title and text
        // are never touched here.
        if (alternateStore != null && alternateStore.size() > 0) {
            JsonObject alert = alternateStore.get(alternateStore.size() - 1).getAsJsonObject();
            // Each entry must be a JSON object carrying all four fields. A missing field makes
            // `get` return null and the chained call fails, and a non-object entry fails in
            // `getAsJsonObject`.
            alertLevel = alert.get("level").getAsInt();
            alertCategory = alert.get("categorytext").getAsString();
            alertValidity = alert.get("validity").getAsString();
            alertLevelText = alert.get("leveltext").getAsString();
        }
    }

    @Override
    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    @Override
    public String getCurrentPreset() {
        return currentPreset;
    }

    @Override
    public String getInteractiveMapPath() {
        return interactiveMapPath;
    }

    @Override
    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    @Override
    public boolean isFirestoreEnabled() {
        return firestoreEnabled;
    }

    @Override
    public void setCacheDuration(int duration) {
        this.cacheDuration = duration;
    }

    @Override
    public int getForecastDays() {
        return forecastDays;
    }

    @Override
    public boolean isWidgetTitleVisible() {
        return widgetTitleVisible;
    }

    @Override
    public boolean isForecastDisabled() {
        return forecastDisabled;
    }

    @Override
    public boolean isPeriodViewDisabled() {
        return periodViewDisabled;
    }

    @Override
    public String getAlertCategory() {
        return alertCategory;
    }

    @Override
    public String getAlertTitle() {
        return alertTitle;
    }

    @Override
    public String getAlertText() {
        return alertText;
    }

    @Override
    public String getAlertLevelText() {
        return alertLevelText;
    }

    @Override
    public void trackScreenView() {
        // Does nothing when no tracker is registered under that name.
        GoogleAnalyticsTracker tracker = (GoogleAnalyticsTracker) ServiceLocator.getService("GoogleAnalyticsTracker");
        if (tracker != null) {
            tracker.trackPageView("/WEATHER_ITALY");
        }
    }

    /**
     * Starts a new ad session: the navigation weight and the shown-ad state start over.
     */
    @Override
    public void initAds() {
        backPressCount = 0;
        adShown = false;
    }

    @Override
    public void setBannerUnitId(String unitId) {
        this.bannerUnitId = unitId;
    }

    @Override
    public void setNativeEnabled(boolean enabled) {
        this.nativeEnabled = enabled;
    }

    @Override
    public void setNativeUnitId(String unitId) {
        this.nativeUnitId = unitId;
    }

    @Override
    public void setRewardedEnabled(boolean enabled) {
        this.rewardedEnabled = enabled;
    }

    @Override
    public void setRewardedUnitId(String unitId) {
        this.rewardedUnitId = unitId;
    }

    @Override
    public void setAppOpenEnabled(boolean enabled) {
        this.appOpenEnabled = enabled;
    }

    @Override
    public void setAppOpenUnitId(String unitId) {
        this.appOpenUnitId = unitId;
    }

    @Override
    public void setSplashEnabled(boolean enabled) {
        this.splashEnabled = enabled;
    }

    @Override
    public boolean isSplashAdEnabled() {
        return splashEnabled;
    }

    @Override
    public void setSplashUnitId(String unitId) {
        this.splashUnitId = unitId;
    }

    @Override
    public String getSplashAdUnitId() {
        return splashUnitId;
    }

    /**
     * Seconds the splash waits for its ad: the remote "adlaunchtimeout" once the config is set,
     * else the splash delay.
     */
    @Override
    public int getSplashAdTimeout() {
        // An explicit remote timeout, even 0, wins over the default.
        if (settings != null && settings.getAdLaunchTimeout() != null) {
            return settings.getAdLaunchTimeout();
        }
        return SPLASH_DELAY_SECONDS;
    }

    @Override
    public void setBannerInterval(int interval) {
        this.bannerInterval = interval;
    }

    @Override
    public void setInterstitialInterval(int interval) {
        this.interstitialInterval = interval;
    }

    @Override
    public void setNativeInterval(int interval) {
        this.nativeInterval = interval;
    }

    @Override
    public void setRewardedInterval(int interval) {
        this.rewardedInterval = interval;
    }

    @Override
    public void setAppOpenInterval(int interval) {
        this.appOpenInterval = interval;
    }

    @Override
    public void setPremiumEnabled(boolean enabled) {
        this.premiumEnabled = enabled;
    }

    @Override
    public void setRadarEnabled(boolean enabled) {
        this.radarEnabled = enabled;
    }

    @Override
    public void setUpdateMessage(String message) {
        this.updateMessage = message;
    }

    @Override
    public void setShareText(String text) {
        this.shareText = text;
    }

    @Override
    public void setContactEmail(String email) {
        this.contactEmail = email;
    }

    @Override
    public void setPrivacyUrl(String url) {
        this.privacyUrl = url;
    }

    @Override
    public void setTermsUrl(String url) {
        this.termsUrl = url;
    }

    @Override
    public String getShareText() {
        return shareText;
    }

    @Override
    public String getContactEmail() {
        return contactEmail;
    }

    @Override
    public String getPrivacyUrl() {
        return privacyUrl;
    }

    @Override
    public String getTermsUrl() {
        return termsUrl;
    }

    public void setWeatherAlertsShown(boolean shown) {
        // Notifies listeners, so alert views react to the preference at once.
        this.weatherAlertsShown = shown;
        notifyListeners();
    }

    public void setWeatherReport(boolean weatherReport) {
        this.weatherReport = weatherReport;
    }

    public void setWeatherNotification(boolean weatherNotification) {
        this.weatherNotification = weatherNotification;
    }

    public FlagHolder getRequestQueue() {
        return requestQueue;
    }

    public ConsentStatus getConsentStatus() {
        return consentStatus;
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        this.consentStatus = consentStatus;
    }

    public void setPersonalizedAds(boolean personalizedAds) {
        this.personalizedAds = personalizedAds;
    }

    public boolean isConsentDisabled() {
        return consentDisabled;
    }

    public int getPeriodDays() {
        return periodDays;
    }

    public int getDisplayDays() {
        return displayDays;
    }

    public int getMaxAdsPerSession() {
        return maxAdsPerSession;
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    /**
     * Created once with this controller and never replaced, so every caller shares the same theme
     * object.
     */
    private final AppTheme appTheme = new AppTheme();

    @Override
    public AppTheme getAppTheme() {
        return appTheme;
    }
}
