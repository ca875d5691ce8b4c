/*
 * Shows a country forecast map. onCreateView takes the map data cached in CityStore for the
 * country argument, or requests it by trying up to three hosts in order, where a host named "fst"
 * means a Firestore document read instead of an HTTP POST. Every reply goes through
 * processMapData, which stores the cities in CityStore and then calls onResume; onResume rebuilds
 * the map points and hands them to MapFrame, which is reset to day one and the current day part.
 * onViewCreated must run before onResume, because it creates mapView, mapFrame and the handler.
 */
package app.weather.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apps.mainpage.BaseWidgetFragment;
import com.apps.mainpage.CustomLoader;
import com.apps.mainpage.fragments.MapFrame;
import com.apps.managers.Cd;
import com.apps.managers.Datum;
import com.apps.managers.Forecast;
import com.apps.managers.MapData;
import com.apps.views.CalendarDayView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.italy.R;

import app.styleable.RequestResult;
import app.weather.CityForecast;
import app.weather.CityStore;
import app.weather.DailyForecast;
import app.weather.DayPart;
import app.weather.ForecastDay;
import app.weather.ForecastPeriod;
import app.weather.PlaceForecast;
import app.weather.UiEvent;
import app.weather.WeatherController;
import app.weather.WeatherController2;
import app.weather.util.ConditionResolver;
import app.weather.util.ForecastUtils;
import app.weather.util.ServiceLocator;

import com.bumptech.glide.Glide;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.google.gson.Gson;

import app.weather.map.MapData2;
import app.weather.map.MapPoint;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CountryMapFragment extends BaseWidgetFragment {

    /**
     * Shown only while the map data carries an alert; found in onCreateView.
     */
    LinearLayout alertPanel;
    private MapFrame mapFrame;
    private ImageView mapView;
    private View rootView;
    private boolean loadDone = false;
    private CustomLoader loader;
    /**
     * Created in onViewCreated; onPause clears everything posted to it.
     */
    private Handler handler;
    /**
     * A MapRefreshTask, posted again 100 ms after each reset to day one.
     */
    private Runnable refreshTask;
    private int selectedDay = -1;
    /**
     * Current day part, recomputed by updatePeriodTheme from the map data's hours; DAY when there
     * is no map data.
     */
    private DayPart period = DayPart.MORNING;
    private int lastHour = -1;
    /**
     * The map data shown, either taken from the CityStore cache in onCreateView or set by
     * processMapData; null until one of them supplies it.
     */
    private MapData mapData;
    /**
     * Background image URL of the last accepted map data, preloaded with Glide.
     */
    private String resourceUrl;
    private String lastCountry = null;
    private MapData2 mapDataCache = null;

    /**
     * Reads only the mapData field and is called from onResume, so the panel follows every
     * accepted reply. The alert branch also gives the level's drawable to the root view and its
     * global layout and pads the root by 3 dp; the other branch only hides the panel and leaves
     * that background and padding as they are.
     */
    private void updateAlertPanel() {
        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        WeatherController weatherController = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());

        // A level of 0 or below, or an empty brief title, hides the panel.
        if (mapData != null && mapData.getAlertlevel() > 0
                && !"".equals(mapData.getAlertbrieftitle())) {

            // 1. Convert the dps to pixels, based on density scale
            int mapPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                    MeteoMaroc.getAppContext().getResources().getDisplayMetrics());
            // 60 dp becomes 120 px on a density 2.0 screen (the cast drops any fraction);
            // setPosition receives pixels.
            setPosition(mapPadding);

            int level = mapData.getAlertlevel();

            // One drawable from ForecastUtils, chosen by the level, serves the panel, the global
            // layout and the root view.
            int drawable = ForecastUtils.getLevelDrawable(level);

            alertPanel.setVisibility(View.VISIBLE);

            alertPanel.setBackgroundResource(drawable);

            rootView.findViewById(R.id.mapgloballayout).setBackgroundResource(drawable);

            // 3 dp becomes 6 px at density 2.0, applied on all four sides of the root view.
            int padd = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                    MeteoMaroc.getAppContext().getResources().getDisplayMetrics());

            rootView.setPadding(padd, padd, padd, padd);

            rootView.setBackgroundResource(drawable);

            TextView tv = (TextView) rootView.findViewById(R.id.mapalertdescription);

            tv.setText(mapData.getAlertbriefdescription());

            TextView tvt = (TextView) rootView.findViewById(R.id.mapalerttitle);

            tvt.setText(mapData.getAlertbrieftitle());

        } else {
            alertPanel.setVisibility(View.GONE);
        }

        // Runs in both branches, so the global layout becomes visible on the first resume whether
        // or not there is an alert.
        rootView.findViewById(R.id.mapgloballayout).setVisibility(View.VISIBLE);
    }

    /**
     * Posting to mapView's queue defers the matrix copy to a later turn of the main thread; before
     * onViewCreated has set mapView, nothing is posted.
     */
    private void scheduleMatrixSync() {
        if (mapView != null) {
            mapView.post(new CountryMapFragment.MatrixSyncTask());
        }
    }

    /**
     * Walks the hosts in order, starting each step only from the failure callback of the one
     * before, so at most one request is in flight. A Firestore step reads the WEATHER_ITALY
     * document of the COUNTRY_FORECAST_KEY collection, whose "data" field holds the MapData JSON;
     * an HTTP step posts params to /api/indexstore.php with a 12000 ms timeout. Example: hosts [a,
     * fst, b] with Firestore enabled try a by HTTP, then Firestore, then b, then Firestore again
     * through fetchFirestoreFallback. Every success ends in processMapData.
     */
    private void fetchMapData(Map<String, List<String>> params, final String primaryHost, final String fallbackHost, final String tertiaryHost) {
        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        WeatherController weatherController = (WeatherController) serviceLocator.getService(WeatherController2.class.getName());

        if ("fst".equals(primaryHost) && weatherController.isFirestoreEnabled()) {
            FirebaseFirestore.getInstance()
                    .collection(WeatherController2.COUNTRY_FORECAST_KEY)
                    .document("WEATHER_ITALY")
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(Task<DocumentSnapshot> task) {
                            ServiceLocator serviceLocator2 = ServiceLocator.INSTANCE;
                            WeatherController weatherController2 = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());
                            // Only a failed task moves on to the next host; a successful read of a
                            // missing or empty document ends the chain with no data.
                            boolean hasContent = task.isSuccessful();
                            if (hasContent) {
                                DocumentSnapshot result = task.getResult();
                                MapData data;
                                if (result != null && result.getData() != null) {
                                    // The document holds the MapData as a JSON string under
                                    // "data", which Gson turns back into the same type the HTTP
                                    // hosts return.
                                    String json = (String) result.getData().get("data");
                                    data = new Gson().fromJson(json, MapData.class);
                                    processMapData(data);
                                    Log.d("Firestore", result.getId() + " Firestore=> " + json);
                                }
                            } else {
                                Log.w("", "Error getting documents.", task.getException());
                                // An empty fallback host means the list had only one entry, and
                                // the chain ends here.
                                if (!"".equals(fallbackHost)) {
                                    Ion
                                            .with(MeteoMaroc.getAppContext())
                                            .load("POST", "http://"+fallbackHost+"/api/indexstore.php")
                                            .setTimeout(12000)
                                            .setBodyParameters(params)
                                            .as(new TypeToken<MapData>(){})
                                            .setCallback(new FutureCallback<MapData>() {
                                                @Override
                                                public void onCompleted(Exception error, final MapData result) {
                                                    // Ion reports failure either as an exception or as a
                                                    // null result; both count as no response.
                                                    boolean hasResponse = error == null && result != null;
                                                    if (hasResponse) {
                                                        processMapData(result);
                                                    } else {
                                                        if (!"".equals(tertiaryHost)) {
                                                            Ion
                                                                    .with(MeteoMaroc.getAppContext())
                                                                    .load("POST", "http://"+tertiaryHost+"/api/indexstore.php")
                                                                    .setTimeout(12000)
                                                                    .setBodyParameters(params)
                                                                    .as(new TypeToken<MapData>(){})
                                                                    .setCallback(new FutureCallback<MapData>() {
                                                                        @Override
                                                                        public void onCompleted(Exception subError, final MapData subResult) {
                                                                            boolean subHasResponse = subError == null && subResult != null;
                                                                            if (subHasResponse) {
                                                                                processMapData(subResult);
                                                                            }
                                                                        }
                                                                    });
                                                        }
                                                    }
                                                }
                                            });
                                }
                            }
                        }
                    });
        } else {
            Ion
                    .with(MeteoMaroc.getAppContext())
                    .load("POST", "http://"+primaryHost+"/api/indexstore.php")
                    .setTimeout(12000)
                    .setBodyParameters(params)
                    .as(new TypeToken<MapData>(){})
                    .setCallback(new FutureCallback<MapData>() {
                        @Override
                        public void onCompleted(Exception error, final MapData result) {
                            boolean hasResponse = error == null && result != null;
                            if (hasResponse) {
                                processMapData(result);
                            } else {
                                // Firestore is the second step only when the second host is "fst"
                                // and the controller enables Firestore; in every other case the
                                // second host gets the HTTP POST.
                                boolean firestoreFallbackEnabled = "fst".equals(fallbackHost) && weatherController.isFirestoreEnabled();
                                if (firestoreFallbackEnabled) {
                                    FirebaseFirestore.getInstance()
                                            .collection(WeatherController2.COUNTRY_FORECAST_KEY)
                                            .document("WEATHER_ITALY")
                                            .get()
                                            .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                                @Override
                                                public void onComplete(Task<DocumentSnapshot> task) {
                                                    ServiceLocator serviceLocator13 = ServiceLocator.INSTANCE;

                                                    WeatherController weatherController13 = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());

                                                    boolean hasContent = task.isSuccessful();
                                                    if (hasContent) {
                                                        DocumentSnapshot result = task.getResult();
                                                        boolean hasDocument = result.getData() != null;
                                                        if (hasDocument) {
                                                            String json = (String) result.getData().get("data");
                                                            MapData data = new Gson().fromJson(json, MapData.class);
                                                            processMapData(data);
                                                            Log.d("Firestore", result.getId() + " Firestore=> " + json);
                                                        }
                                                    } else {
                                                        Log.w("", "Error getting documents.", task.getException());
                                                        // When Firestore fails and there is a third host,
                                                        // that host is tried; a failure there turns to
                                                        // fetchFirestoreFallback, which reads the same
                                                        // document once more.
                                                        if (!"".equals(tertiaryHost)) {
                                                            Ion
                                                                    .with(MeteoMaroc.getAppContext())
                                                                    .load("POST", "http://"+tertiaryHost+"/api/indexstore.php")
                                                                    .setTimeout(12000)
                                                                    .setBodyParameters(params)
                                                                    .as(new TypeToken<MapData>(){})
                                                                    .setCallback(new FutureCallback<MapData>() {
                                                                        @Override
                                                                        public void onCompleted(Exception error, final MapData result) {
                                                                            boolean hasResponse = error == null && result != null;
                                                                            if (hasResponse) {
                                                                                processMapData(result);
                                                                            } else {
                                                                                fetchFirestoreFallback();
                                                                            }
                                                                        }
                                                                    });
                                                        }
                                                    }
                                                }
                                            });
                                } else {
                                    Ion
                                            .with(MeteoMaroc.getAppContext())
                                            .load("POST", "http://"+fallbackHost+"/api/indexstore.php")
                                            .setTimeout(12000)
                                            .setBodyParameters(params)
                                            .as(new TypeToken<MapData>(){})
                                            .setCallback(new FutureCallback<MapData>() {
                                                @Override
                                                public void onCompleted(Exception error, final MapData result) {
                                                    boolean hasResponse = error == null && result != null;
                                                    if (hasResponse) {
                                                        processMapData(result);
                                                    } else {
                                                        // Two HTTP hosts have failed; the Firestore document
                                                        // is the last source, read only if Firestore is
                                                        // enabled.
                                                        fetchFirestoreFallback();
                                                    }
                                                }
                                            });
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Puts MapFrame back on day one and reapplies the day-part theme, then syncs the image matrix
     * twice: once on the next turn of mapView's queue and again through refreshTask 100 ms later,
     * so a change to the image after the first copy is still picked up. removeCallbacks first
     * keeps repeated resets from stacking delayed refreshes.
     */
    private void resetToDayOne(int identifier) {
        mapFrame.setCurrentDay(ForecastDay.DAY_ONE);
        updatePeriodTheme();
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 100L);
        scheduleMatrixSync();
    }

    /**
     * Always returns SUCCESS: the request is only started here and its outcome arrives later
     * through processMapData. cityId becomes the mapid parameter.
     */
    private RequestResult requestMapData(final String cityId, final String country) {
        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        WeatherController weatherController = (WeatherController) serviceLocator.getService(WeatherController2.class.getName());
        List<String> hosts = weatherController.getHostList();
        sendMapRequest(cityId, country, hosts);
        return RequestResult.SUCCESS;
    }

    private void sendMapRequest(String mapId, String country, List<String> hosts) {
        MeteoMaroc.getAppContext();
        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        WeatherController weatherController = (WeatherController) serviceLocator.getService(WeatherController2.class.getName());
        // Starts from the controller's common parameters and adds the map-specific ones; put
        // replaces any earlier value under the same key.
        Map<String, List<String>> arrayList = weatherController.buildRequestParams();
        try {
            arrayList.put("id", Arrays.asList("WEATHER_ITALY"));
            arrayList.put("api", Arrays.asList(WeatherController2.COUNTRY_FORECAST_KEY));
            arrayList.put("mapid", Arrays.asList(mapId));
            arrayList.put("country", Arrays.asList(country));
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        // An empty host list sends nothing, and no callback follows. Missing later hosts stay "":
        // with [a, b], the primary is a, the fallback b and the tertiary empty.
        if (hosts.size() >= 1) {
            String primaryHost = (String) hosts.get(0);

            String fallbackHost = "";
            if (hosts.size() >= 2) {
                fallbackHost = (String) hosts.get(1);
            }
            String tertiaryHost = "";
            if (hosts.size() >= 3) {
                tertiaryHost = (String) hosts.get(2);
            }

            fetchMapData(arrayList, primaryHost, fallbackHost, tertiaryHost);
        }
    }
    /**
     * Last step of the host chain: a single read of the WEATHER_ITALY document with no retry; a
     * failure is only logged and the map keeps what it showed.
     */
    private void fetchFirestoreFallback() {
        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        WeatherController weatherController = (WeatherController) serviceLocator.getService(WeatherController2.class.getName());
        boolean firestoreEnabled = weatherController.isFirestoreEnabled();
        if (firestoreEnabled) {
            FirebaseFirestore.getInstance()
                    .collection(WeatherController2.COUNTRY_FORECAST_KEY)
                    .document("WEATHER_ITALY")
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(Task<DocumentSnapshot> task) {
                            ServiceLocator serviceLocator2 = ServiceLocator.INSTANCE;
                            WeatherController weatherController2 = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());
                            boolean hasContent = task.isSuccessful();
                            if (hasContent) {
                                DocumentSnapshot result = task.getResult();
                                if (result.getData() != null) {
                                    String json = (String) result.getData().get("data");
                                    MapData data = new Gson().fromJson(json, MapData.class);
                                    processMapData(data);
                                    Log.d("Firestore", result.getId() + " Firestore=> " + json);
                                }
                            } else {
                                Log.w("", "Error getting documents.", task.getException());
                            }
                        }
                    });
        }
    }

    /**
     * Skipped once the fragment is detached (getActivity is null), so MapFrame is not updated from
     * a callback that arrives after that. Each call replaces MapFrame's data, resets to day one
     * and posts one more matrix sync on top of the one resetToDayOne posts.
     */
    private void applyMapData(MapData2 mapData2) {
        if (getActivity() != null && mapData2 != null) {
            mapFrame.setMapData(mapData2);
            resetToDayOne(0);
            scheduleMatrixSync();
        }
    }

    /**
     * Accepts a reply when no map is held yet or when it is for the same country as the one held;
     * a reply for another country is dropped, but onResume still runs at the end. An accepted
     * reply replaces mapData and turns every forecast into a CityForecast stored in CityStore
     * under its city id, and the MapData itself is cached under its country, so a later
     * onCreateView for that country finds it without a request.
     */
    private void processMapData(MapData data) {
        boolean shouldApply = mapData == null
                || data.getCountry().equals(mapData.getCountry());
        if (shouldApply) {
            mapData = data;
            String resourceUrl = (String) data.getResourceurl();
            this.resourceUrl = resourceUrl;
            // preload fetches the background into Glide's cache ahead of loadBackground.
            Glide.with(MeteoMaroc.getAppContext()).load(resourceUrl).preload();
            ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
            WeatherController weatherController = (WeatherController) serviceLocator.getService(WeatherController2.class.getName());
            ServiceLocator serviceLocator2 = ServiceLocator.INSTANCE;
            CityStore cityStore = (CityStore) ServiceLocator.getService(CityStore.class.getName());
            for (Forecast forecast : mapData.getForecasts()) {
                PlaceForecast city = new CityForecast();
                city.setName(forecast.getName());
                city.setId(forecast.getCityid());
                // x, y, latitude and longitude arrive as strings; a value that is not a number
                // throws NumberFormatException out of this method.
                city.setMapX(Float.parseFloat(forecast.getX()));
                city.setMapY(Float.parseFloat(forecast.getY()));
                city.setLatitude(Double.parseDouble(forecast.getLatitude()));
                city.setLongitude(Double.parseDouble(forecast.getLongitude()));
                city.setGmtOffset(forecast.getGmtlag());
                for (Datum datum : forecast.getData()) {
                    DailyForecast forecast2 = new DailyForecast();
                    forecast2.setSummary(datum.getSunrise());
                    forecast2.setTitle(datum.getSunset());
                    for (Cd cd : datum.getCds()) {
                        ForecastPeriod period = new ForecastPeriod();
                        period.setCondition(ForecastUtils.parseCondition(cd.getCd()));
                        // Each cd is one hour slot of the day; its string fields are parsed as
                        // ints, so "21" gives 21 and an empty string throws.
                        period.setTempHigh(Integer.parseInt(cd.getTp()));
                        period.setDay(datum.getDay());
                        period.setHumidity(Integer.parseInt(cd.getHm()));
                        period.setWindSpeed(Integer.parseInt(cd.getSp()));
                        period.setWindDirection(ForecastUtils.windDirectionFromDegrees(Integer.parseInt(cd.getDir())));
                        period.setPrecipitation(Integer.parseInt(cd.getP()));
                        period.setPrecipitationAmount(Float.parseFloat(cd.getQpf()));
                        // Only the slots "06", "12", "18" and "00" become MORNING, NOON, EVENING
                        // and NIGHT; a slot with any other hour, such as "09", is built and then
                        // left out of the day's forecast.
                        String hour = cd.getHr();
                        boolean isMorning = hour.equalsIgnoreCase("06");
                        if (isMorning) {
                            period.setDayPart(DayPart.MORNING);
                            forecast2.setForecast(DayPart.MORNING, period);
                        } else {
                            boolean isNight = hour.equalsIgnoreCase("00");
                            if (isNight) {
                                period.setDayPart(DayPart.NIGHT);
                                forecast2.setForecast(DayPart.NIGHT, period);
                            } else {
                                boolean isEvening = hour.equalsIgnoreCase("18");
                                if (isEvening) {
                                    period.setDayPart(DayPart.EVENING);
                                    forecast2.setForecast(DayPart.EVENING, period);
                                } else {
                                    boolean isNoon = hour.equalsIgnoreCase("12");
                                    if (isNoon) {
                                        period.setDayPart(DayPart.NOON);
                                        forecast2.setForecast(DayPart.NOON, period);
                                    }
                                }
                            }
                        }
                    }
                    // The day is stored even when none of its slots matched one of the four hours.
                    city.putDailyForecast(datum.getDay(), datum.getDate(), forecast2);
                }
                // Stores the whole MapData under its country; since this runs inside the loop, a
                // map with no forecasts is not cached here.
                cityStore.getMapData().put(mapData.getCountry(), mapData);
                cityStore.putCity(city.getId(), city);
            }
        }
        // Runs for accepted and dropped replies alike, so the screen is rebuilt from mapData after
        // every reply; here onResume is a plain call, not a lifecycle event.
        onResume();
    }

    /**
     * Glide loads the held map data's background into mapView; with no map data, the view keeps
     * its current image.
     */
    private void loadBackground() {
        boolean hasBackground = mapData != null;
        if (hasBackground) {
            String url = (String) mapData.getResourceurl();
            Glide.with(MeteoMaroc.getAppContext()).load(url).into(mapView);
        }
    }

    /**
     * Resolves the day part from the map data's current hour against its morning, noon and evening
     * hours, tells the controller it applies to day one, and colours mapView's background to
     * match. DAY, or any part without a case, keeps the morning colour.
     */
    private void updatePeriodTheme() {
        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        WeatherController weatherController = (WeatherController) serviceLocator.getService(WeatherController2.class.getName());
        boolean hasMapData = mapData != null;
        if (hasMapData) {
            period = ConditionResolver.resolveDayPart(mapData.getHour(), mapData.getMorninghour(), mapData.getNoonhour(), mapData.getEveninghour());
        } else {
            period = DayPart.DAY;
        }
        weatherController.setDayPeriod(ForecastDay.DAY_ONE, period);
        boolean isTwilight = period == DayPart.EVENING || period == DayPart.NIGHT;
        loadBackground();
        Drawable drawable = weatherController.getActivity().getDrawableCompat(R.color.period_morning);
        switch (period) {
            case MORNING:
                drawable = weatherController.getActivity().getDrawableCompat(R.color.period_morning);
                break;
            case NOON:
                drawable = weatherController.getActivity().getDrawableCompat(R.color.period_afternoon);
                break;
            case EVENING:
                drawable = weatherController.getActivity().getDrawableCompat(R.color.period_evening);
                break;
            case NIGHT:
                drawable = weatherController.getActivity().getDrawableCompat(R.color.period_night);
                // Only NIGHT also goes through setBackground; the setBackgroundDrawable call after
                // the switch sets the same drawable again.
                mapView.setBackground(drawable);
                break;
            default:
                break;
        }
        // MapFrame gets the same day part the controller was given.
        mapFrame.setPeriod(period);
        mapView.setBackgroundDrawable(drawable);
    }

    /**
     * Called after each matrix copy: lays MapFrame out again with the new matrix and hides the
     * loader, so the spinner is gone after the first sync.
     */
    private void refreshMapLayout() {
        boolean hasFrame = mapFrame != null;
        if (hasFrame) {
            mapFrame.requestLayout();
            loader.setVisibility(View.GONE);
        }
    }

    /**
     * Records MAP_SLIDING with the controller and hands the main activity the map title together
     * with this fragment's country argument.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        WeatherController weatherController = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());
        weatherController.recordNavigation(UiEvent.MAP_SLIDING);
        MainActivity mainActivity = weatherController.getActivity();
        mainActivity.restoreFragment(mainActivity.getString(R.string.drawer_weather_forecast_map_title), getArguments().getString("country"));
    }

    /**
     * Only finds views and starts loading: cached MapData for the country is used as it is and no
     * request is made. mapView and mapFrame are not set here; onViewCreated sets them, and the
     * first drawing happens in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = layoutInflater.inflate(R.layout.widget_standalone_fragment_mappager, container, false);
        loader = (CustomLoader) fragmentView.findViewById(R.id.maploader);
        DisplayMetrics metrics = MeteoMaroc.getAppContext().getResources().getDisplayMetrics();
        alertPanel = (LinearLayout) fragmentView.findViewById(R.id.alertpanel);
        rootView = fragmentView;
        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        WeatherController weatherController = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());
        // The country argument is both the cache key and the request's country parameter;
        // KEY_CITY_NAME becomes the mapid.
        String country = getArguments().getString("country");
        String mapDataUrl = ((WeatherController2) weatherController).mapDataUrl;
        String mapId = getArguments().getString("KEY_CITY_NAME");

        ServiceLocator serviceLocator2 = ServiceLocator.INSTANCE;
        CityStore cityStore = (CityStore) ServiceLocator.getService(CityStore.class.getName());
        // Present when an earlier processMapData has stored a map for this country in the shared
        // CityStore.
        mapData = (MapData) cityStore.getMapData().get(country);
        if (mapData == null) {
            requestMapData(mapId, country);
        }

        return fragmentView;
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
    public void onDestroyView() {
        super.onDestroyView();
        mapFrame.removeAllViews();
    }

    @Override
    public void onPause() {
        // Drops a pending delayed refreshTask; syncs already posted to mapView are not affected.
        // The null check covers a pause before onViewCreated.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    /**
     * Rebuilds the screen from the mapData field, both on the lifecycle resume and when
     * processMapData calls it after a reply. The calendar shows the data's date, or the day before
     * when the data's hour is earlier than DAY_START_HOUR. With no map data, an empty MapData2
     * still goes to applyMapData, so MapFrame gets no points and the theme falls back to DAY.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateAlertPanel();
        MapData2 mapModel = new MapData2();
        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        CityStore cityStore = (CityStore) ServiceLocator.getService(CityStore.class.getName());
        boolean hasMapData = mapData != null;
        if (hasMapData) {
            CalendarDayView calendarDayView = (CalendarDayView) rootView.findViewById(R.id.calendarView);
            if (mapData.getHour() < WeatherController2.DAY_START_HOUR) {
                calendarDayView.update(ForecastUtils.previousDate(mapData.getDate()), mapData.getHour());
            } else {
                calendarDayView.update(mapData.getDate(), mapData.getHour());
            }
            // The calendar's layout follows the map's orientation value, through ForecastUtils.
            calendarDayView.setLayoutParams(ForecastUtils.createLayoutParams(mapData.getMaporientation(), MeteoMaroc.getAppContext().getResources()));
            for (Forecast forecast : mapData.getForecasts()) {
                MapPoint mapPoint = new MapPoint();
                MapPoint point = new MapPoint();
                point.setName(forecast.getName());
                point.setId(forecast.getCityid());
                // Only name, id and the map fractions are copied; latitude and longitude stay
                // unset on these points.
                point.setX(Float.parseFloat(forecast.getX()));
                point.setY(Float.parseFloat(forecast.getY()));
                mapModel.getPoints().add(point);
            }
        }
        applyMapData(mapModel);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getContext() != null) {
            // Retitles the first item of the inherited popup menu; skipped while the fragment has
            // no context.
            getPopupMenu().getMenu().getItem(0).setTitle(MeteoMaroc.getAppContext().getString(R.string.update_map_string));
        }
        // A Handler built without a Looper binds to the calling thread, here the main thread, so
        // refreshTask runs there.
        handler = new Handler();
        refreshTask = new CountryMapFragment.MapRefreshTask();

        mapView = (ImageView)rootView.findViewById(R.id.mapViewHolder);

        mapView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The MATRIX scale type draws the image through getImageMatrix, the matrix MatrixSyncTask
        // later copies to MapFrame.
        mapView.setScaleType(ImageView.ScaleType.MATRIX);
        mapView.setAdjustViewBounds(true);

        mapFrame =  (MapFrame)rootView.findViewById(R.id.mapLayout);
        mapFrame.setInsets(true, 50, 50, 0, 0);
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    /**
     * Inner class: when it runs, not when it is posted, it reads the enclosing fragment's mapView
     * and mapFrame, and so it uses the views set by the latest onViewCreated.
     */
    class MatrixSyncTask implements Runnable {
        @Override
        public void run() {
            mapFrame.setMapMatrix(mapView.getImageMatrix());
            refreshMapLayout();
        }
    }

    /**
     * Does not sync by itself but posts a MatrixSyncTask, so the delayed copy also waits for
     * mapView's queue.
     */
    class MapRefreshTask implements Runnable {
        @Override
        public void run() {
            scheduleMatrixSync();
        }
    }
}
