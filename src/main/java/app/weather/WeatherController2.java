package app.weather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.gson.JsonArray;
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
import java.util.Map;
import java.util.Set;

import static app.weather.DayPart.MORNING;
import static app.weather.ForecastDay.*;

public class WeatherController2 implements WeatherController,SharedPreferences.OnSharedPreferenceChangeListener {

    public static String COUNTRY_ALERTS_KEY = "countryalerts";
    public static String COUNTRY_TECHNICAL_MAPS_KEY = "countrytechnicalmaps";
    public static int MAX_ITEMS_SHOWN = 8;
    public static int DECODE_THRESHOLD = 4;

    public static String LOOKUP_NEARBY_URL = "";
    public static String MAPS_URL = "";
    public static String LOCATIONS_URL = "";
    public static String COUNTRY_FORECAST_KEY = "countryforecast";

    public static String COUNTRY_LOCAL_ARTICLES_KEY = "countrylocalarticles";
    public static String COUNTRY_REGION_ARTICLES_KEY = "countryregionarticles";
    public static String COUNTRY_WORLD_ARTICLES_KEY = "countryworldarticles";
    public static String COUNTRY_CITIES_KEY = "countrycities";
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
    private String alertsMapPath= "api/alertsmap.php?tk=YOUR_TOKEN";
    private String interactiveMapPath= "interactivemap.php";
    private boolean mapModeActive = false;
    private HashMap<String, Set<String>> shownAlertsByCity = new HashMap<>();
    String footprintId = "dummyfid";
    int refreshIntervalSeconds = 7;
    private boolean connectionAvailable = false;
    private String mapBounds = "-85;-179;85;180";
    public String indexUrl = "";
    private boolean animationsEnabled=false;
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

    private int backPressCount = 0;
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
    private int adImpressionCount=1;
    private boolean mobileLayout=false;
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

    private int listIndex;
    private boolean reminderEnabled = false;
    private String windSummary = "NONE";
    private String dateString = "";
    private String headerText = "";
    private String precipitationSummary = "";
    private String uvSummary = "";
    private ForecastDay selectedDay = NONE;
    private int maxForecastItems=10;
    private int timeoutSeconds=15;
    private int maxDescriptionLength=20;
    private int cacheSize=0;
    private Season season=Season.WINTER;
    private boolean backHandlingEnabled = false;
    private int dateFormatMode;
    private boolean debugMode=false;
    private int pollCount = 0;
    private boolean alertsChecked = false;
    private boolean notificationsMuted=true;
    private boolean autoRefresh=true;
    private boolean geoAllowed=true;
    private int refreshAttempts=20;
    private String primaryHost="primary.example";
    private String fallbackHost="primary.example";
    private RemoteConfig settings;
    private Collection<Callback> listeners;

    JsonArray primaryStore;
    JsonArray secondaryStore;
    JsonArray tertiaryStore;
    JsonArray alternateStore;
    List<String> hostList;
    String authToken;
    private HashMap<ForecastDay, DayPart> dayPeriods;

    private String dateOverride;
    private InterstitialAd interstitialAd;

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
        dayPeriods.put(DAY_ONE, ConditionResolver.create(getDateFormatMode(),getMaxForecastItems(),getTimeoutSeconds(),getMaxDescriptionLength()));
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

    private void notifyListeners() {
        for (Callback callback:listeners){
            callback.p();
        }
    }

    public void setTemperatureUnit(TemperatureUnit temperatureUnit) {
        if (this.temperatureUnit!= temperatureUnit){
            this.temperatureUnit = temperatureUnit;
        }
        notifyListeners();
    }

    @Override
    public int getAdType(AdNetwork adNetwork) {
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
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefs.registerOnSharedPreferenceChangeListener(this);
        String usrId = prefs.getString("italyusrid","italyusrid");
        return usrId;
    }

    @Override
    public View getDayLayout(ForecastDay day) {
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
        boolean shouldAnimateTransition = !uie.equals(UiEvent.MAP_MODE_SELECTION) &&  !uie.equals(UiEvent.PERIOD_SELECTION);
        boolean isModeSelection = uie.equals(UiEvent.MAP_MODE_SELECTION);
        boolean isPeriodSelection = uie.equals(UiEvent.PERIOD_SELECTION);
        navigationIntent = navIntent;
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
        if (backHandlingEnabled) {
            if (UiEvent.BACK_PRESSED.equals(uie)) {
                int expectedCount = pcount;
                if (adShown) {
                    expectedCount = getDisplayDays();
                }
                if (backPressCount >= expectedCount && adImpressionCount<getMaxAdsPerSession()) {
                    if (getInterstitialAd() != null){
                        getInterstitialAd().setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                if (WeatherController2.this.activity != null){
                                    WeatherController2.this.activity.h0();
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

                        if (shouldAnimateTransition && getInterstitialAd()!=null) {
                            getInterstitialAd().show(this.activity);
                            if (!adShown) {
                                adShown = true;
                            }
                            backPressCount = 0;
                            adImpressionCount++;
                            loadInterstitialAd();
                        }
                       return 1;
                    }

                    if (UiEvent.BACK_PRESSED.equals(uie)) {
                        if (this.activity != null) {
                            this.activity.h0();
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
                    if (UiEvent.BACK_PRESSED.equals(uie)) {
                        if (this.activity != null) {
                            this.activity.h0();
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
        if (UiEvent.BACK_PRESSED.equals(uie)) {
            if (this.activity != null) {
                this.activity.h0();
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
        if (dataType.equals(DisplayMode.TIDE) || dataType.equals(DisplayMode.EPHEMERIS)){
            this.dayPeriods.put(ForecastDay.DAY_ONE,MORNING);
            this.dayPeriods.put(ForecastDay.DAY_TWO,MORNING);
            this.dayPeriods.put(ForecastDay.DAY_THREE,MORNING);
            this.dayPeriods.put(DAY_FOUR,MORNING);
        }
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
        listeners.add(callback);
        callback.p();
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
        if (dateOverride != null && !"".equals(dateOverride)) {
            if (dateFormatMode < DECODE_THRESHOLD) {
                return ForecastUtils.previousDate(dateOverride);
            }
            return dateOverride;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(Calendar.getInstance().getTime());
    }

    @Override
    public void attachActivity(MainActivity activity) {
        setDayPeriod(DAY_ONE,ConditionResolver.create(getDateFormatMode(),getMaxForecastItems(),getTimeoutSeconds(),getMaxDescriptionLength()));

        this.activity = activity;
        loadInterstitialAd();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefs.registerOnSharedPreferenceChangeListener(this);
        setSelectedCityId(prefs.getString("italycityidString","410"));
        setCityName(prefs.getString("italydisplayedfavoriscity","Roma"));
        boolean anicon = prefs.getBoolean("animatedicons",true);
        if (anicon != isAnimatedIcons()){
            setAnimatedIcons(anicon);
        }
        String temp = prefs.getString("temperature","c");
        TemperatureUnit temperatureUnit = TemperatureUnit.C;
        if (temp.equals("f")){
            temperatureUnit = TemperatureUnit.F;
        }
        if (!this.temperatureUnit.equals(temperatureUnit)){
            setTemperatureUnit(temperatureUnit);
        }

        String wind = prefs.getString("wind","kmph");
        SpeedUnit speedUnit = SpeedUnit.KMPH;
        if (wind.equals("mph")){
            speedUnit = SpeedUnit.MPH;
        }

        if (!this.windUnit.equals(temperatureUnit)){
            setWindUnit(speedUnit);
        }
    }
    public void saveServerPrefs(Context context, String mainServer, String fallbackServer){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("fallbackserver",fallbackServer);
        editor.putString("mainserver",mainServer);
        editor.commit();
    }
    @Override
    public void setDisplayOptions(DisplayOptions displayOptions) {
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
        if (!this.currentDay.equals(day)){
            this.currentDay = day;
            notifyListeners();
        }
    }

    @Override
    public int recordNavigation(UiEvent uie) {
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
        boolean show =!CITY_FORECAST_KEY.equals(event) &&
                (shownAlertsByCity.get(uiComponentId) == null || (shownAlertsByCity.get(uiComponentId) != null && !shownAlertsByCity.get(uiComponentId).contains(event)));
        if (CITY_FORECAST_KEY.equals(event)) {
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
            if (alertsDisplay!=isMenuVisible()){
                setMenuVisible(alertsDisplay);
            }
        }
       else if (s.equals("temperature")){
            String temp = sharedPreferences.getString("temperature","c");
            TemperatureUnit tempUnit = TemperatureUnit.C;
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
        Map<String,List<String>> params = new HashMap<>();
        PackageInfo pInfo= null;
        try {
            pInfo = MeteoMaroc.c().getPackageManager().getPackageInfo(MeteoMaroc.c().getPackageName(), 0);
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MeteoMaroc.c());
            String application_token = pref.getString("prctoken", "none");
            params.put("prctoken",Arrays.asList(application_token));
            params.put("appversion",Arrays.asList(   URLEncoder.encode(String.valueOf(pInfo.versionCode), "UTF-8")));
            params.put("applanguage",Arrays.asList(   URLEncoder.encode("EN", "UTF-8")));
            params.put("appname",Arrays.asList( URLEncoder.encode("WEATHER_ITALY", "UTF-8")));
            params.put("lang",Arrays.asList(  URLEncoder.encode("EN", "UTF-8")));
            params.put("country",Arrays.asList(   URLEncoder.encode("Italy", "UTF-8")));
            params.put("countryid",Arrays.asList(   "17"));
            params.put("token",Arrays.asList(authToken));
            params.put("fid",Arrays.asList(  getFootprintId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    public void notifyAllListeners() {
        for(Callback listener:listeners){
            listener.p();
            System.err.println(" SYSTEM listener notified "+listener);
        }
    }
    public void loadInterstitialAd(){
        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        WeatherController controller = (WeatherController)ServiceLocator.getService(WeatherController2.class.getName());
        String adUnitId="YOUR_AD_UNIT_ID";
        RemoteConfig adsConfig = controller.getSettings();
        if (adsConfig!=null){
            if (adsConfig.getInterstitialAdId() != null && !"".equals(adsConfig.getInterstitialAdId() )){
                adUnitId = adsConfig.getInterstitialAdId();
            }
        }

        AdRequest adRequest = new AdRequest.AdRequestBuilder().build();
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

    public void setAnimationsEnabled(boolean animationsEnabled) {
        this.animationsEnabled = animationsEnabled;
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
        List<String> result = hostList;
        if (result == null){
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
        return adsEnabled;
    }

    @Override
    public int getListIndex() {
        return listIndex;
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
    public String getUvSummary() {
        return uvSummary;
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
}
