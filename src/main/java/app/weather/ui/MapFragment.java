/*
 * Renders the weather map tile. It turns stored cities flagged for the map into points, draws them
 * over a map bitmap tinted for the current part of the day, and frames the tile with an alert
 * banner when the controller reports an active alert. onCreateView inflates the views and
 * onViewCreated wires them; onResume then rebuilds the points each time and runs showMap,
 * refreshMap and applyPeriodTheme in that order. Redraws go through a Handler: MapRefresher posts
 * MapMatrixUpdater, which copies the image matrix into the MapFrame overlay and hides the loader.
 * Tapping the tile plays a click animation, and when it ends the app moves to the full forecast
 * map.
 */
package app.weather.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apps.mainpage.BaseWidgetFragment;
import com.apps.mainpage.CustomLoader;
import com.apps.mainpage.fragments.MapFrame;
import com.apps.managers.BitmapManager;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.italy.R;

import app.weather.CityStore;
import app.weather.DayPart;
import app.weather.ForecastDay;
import app.weather.PlaceForecast;
import app.weather.UiEvent;
import app.weather.WeatherController;
import app.weather.WeatherController2;
import app.weather.map.MapData2;
import app.weather.map.MapPoint;
import app.weather.util.ConditionResolver;
import app.weather.util.ForecastUtils;
import app.weather.util.ServiceLocator;

public class MapFragment extends BaseWidgetFragment
{

	/**
	 * Gives mapFrame the same transform the ImageView uses to draw the map, then requests a
	 * layout, which also hides the loader.
	 */
	class MapMatrixUpdater implements Runnable
	{
		@Override
		public void run()
		{
			mapFrame.setMapMatrix(mapImage.getImageMatrix());
			requestMapLayout();
		}
	}

	/**
	 * Delayed step posted by refreshMap. It only queues the matrix copy again, so every refresh
	 * ends in MapMatrixUpdater.
	 */
	class MapRefresher implements Runnable
	{
		@Override
		public void run() {
			scheduleMapDraw();
		}
	}
	
	// alert box
	LinearLayout alertPanel;

	private MapFrame mapFrame;

	private View rootView;

	private int retryCount = 0;

	private boolean mapReady = false;

	/**
	 * One shared instance, so removeCallbacks in refreshMap can cancel a pending run before a new
	 * one is posted.
	 */
	private Runnable refreshTask;

	/**
	 * Holds the square crop of the map drawable; onDestroy recycles it.
	 */
	private Bitmap mapBitmap;

	// The used map resource
	private ImageView mapImage;

	private CustomLoader mapLoader;;

	private int alertIndex = -1;
	private int lastIndex = -1;

	/**
	 * Created in onViewCreated, so refreshMap only works once the view exists; onDestroy clears
	 * anything still queued on it.
	 */
	private Handler handler;

	private String selectedCity = null;

	private MapData2 mapData = null;

	private DayPart currentPeriod = DayPart.MORNING;
	private String[] periodLabels = new String[2];

	@Override
	public void onAnimationEnd(Animation animation)
	{
		ServiceLocator locator = ServiceLocator.INSTANCE;
		WeatherController p = (WeatherController)ServiceLocator.getService(WeatherController2.class.getName());
		p.recordNavigation(UiEvent.MAP_MODE_SELECTION);
		MainActivity main = p.getActivity();
		main.restoreFragment(main.getString(R.string.drawer_weather_forecast_map_title), null);
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{

	}

	@Override
	public void onAnimationStart(Animation animation)
	{

	}

	@Override
	public void onClick(View v) {
		Animation imageTopAnim = AnimationUtils.loadAnimation(MeteoMaroc.getAppContext(), R.anim.image_click);
		// Because the fragment listens to the animation, navigation happens in onAnimationEnd,
		// only after the click effect has finished.
		imageTopAnim.setAnimationListener(this);
		v.startAnimation(imageTopAnim);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.widget_fragment_mappager, container, false);
		alertPanel = view.findViewById(R.id.alertpanel);

		rootView = view;
		Resources r = MeteoMaroc.getAppContext().getResources();
		DisplayMetrics metrics = r.getDisplayMetrics();

		ServiceLocator locator = ServiceLocator.INSTANCE;
		WeatherController p = (WeatherController)ServiceLocator.getService(WeatherController2.class.getName());
		// Uses the same alert test as updateAlerts. 60 dp is turned into pixels by screen density,
		// for example 180 px at density 3.0; without an alert the offset is 0.
		if (p.getAlertLevel() > 0 && !"".equals(p.getAlertTitle())) {
			int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60.0F, metrics);
			this.setPosition(px);
		} else {
			this.alertPanel.setVisibility(View.GONE);
			this.setPosition(0);
		}

		mapLoader = (CustomLoader)view.findViewById(R.id.maploader);
		// The loader stays visible until requestMapLayout hides it after the first matrix copy.
		mapLoader.setVisibility(View.VISIBLE);
		updateAlerts();
		return view;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The overlay's child views are dropped on pause; onResume builds fresh point data and
		// sets it again.
		mapFrame.removeAllViews();

	}

    private void updateAlerts()
    {
        ServiceLocator locator = ServiceLocator.INSTANCE;
        WeatherController p = (WeatherController)ServiceLocator.getService(WeatherController2.class.getName());
        // A level of 0 or below, or an empty title, counts as no alert.
        if(p.getAlertLevel() <= 0 || "".equals(p.getAlertTitle()))
        {
            alertPanel.setVisibility(View.GONE);
        }else {
            int alertLevel = p.getAlertLevel();
            int drawableId = ForecastUtils.getLevelDrawable(alertLevel);


            alertPanel.setVisibility(View.VISIBLE);
            alertPanel.setBackgroundResource(drawableId);

            View view = rootView.findViewById(R.id.mapgloballayout);
            view.setBackgroundResource(drawableId);
            // 3 dp is converted by density, for example to 6 px at density 2.0. Padding the root
            // by that amount leaves a band of the level drawable visible around the content.
            int padding_in_dp = 3;  // 3 dps
            int padding_in_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding_in_dp,p.getActivity().getResources().getDisplayMetrics());

            rootView.setPadding(padding_in_px,padding_in_px, padding_in_px, padding_in_px);

            rootView.setBackgroundResource(drawableId);

            TextView tvAlert = rootView.findViewById(R.id.mapalertdescription);
            tvAlert.setText(p.getAlertText());

            TextView tvTitle = rootView.findViewById(R.id.mapalerttitle);
            tvTitle.setText(p.getAlertTitle());




        }
        // The map layout is made visible in both branches.
        rootView.findViewById(R.id.mapgloballayout).setVisibility(View.VISIBLE);


    }

    private void scheduleMapDraw()
    {
        // Does nothing until onViewCreated has found mapImage.
        if (mapImage != null) {
            mapImage.post(new MapMatrixUpdater());
        }
    }

    private void showMap(MapData2 map) {
        // Returns early when the fragment is detached or has no data, so mapFrame keeps whatever
        // data it had before.
        if (getActivity() == null || map == null) {
            return;
        }
        mapFrame.setMapData(map);
        refreshMap(0);
        scheduleMapDraw();
    }

    private void applyPeriodTheme() {
        ServiceLocator locator = ServiceLocator.INSTANCE;
        WeatherController p = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());
        // ConditionResolver derives the day part from four controller settings. The result is
        // stored on the controller for day one before the bitmap is reloaded and the background
        // color is chosen.
        DayPart target = ConditionResolver.resolveDayPart(
                p.getDateFormatMode(),
                p.getMaxForecastItems(),
                p.getTimeoutSeconds(),
                p.getMaxDescriptionLength()
        );
        currentPeriod = target;
        p.setDayPeriod(ForecastDay.DAY_ONE, target);
        loadMapBitmap();
        Drawable backgroundColor = p.getActivity().getDrawableCompat(R.color.period_morning);
        // Any day part not listed below keeps the morning color assigned above.
        switch (currentPeriod) {
            case MORNING:
                backgroundColor = p.getActivity().getDrawableCompat(R.color.period_morning);
                break;
            case NOON:
                backgroundColor = p.getActivity().getDrawableCompat(R.color.period_afternoon);
                break;
            case EVENING:
                backgroundColor = p.getActivity().getDrawableCompat(R.color.period_evening);
                break;
            case NIGHT:
                backgroundColor = p.getActivity().getDrawableCompat(R.color.period_night);
                mapImage.setBackground(backgroundColor);
                break;
        }
        mapFrame.setPeriod(currentPeriod);
        mapImage.setBackgroundDrawable(backgroundColor);
    }

    private void loadMapBitmap() {
        mapBitmap = null;
        // Keeps the top square of the drawable. For example 800×1000 gives diff 200 and an 800×800
        // crop. The out-of-memory retry runs after a gc and asks for height minus diff, which is
        // again 800 rows. If both attempts fail, the uncropped bitmap is shown. The crop needs a
        // drawable at least as tall as it is wide.
        mapBitmap = BitmapManager.getInstance().getBitmap(R.drawable.map, getActivity().getApplicationContext());
        if (mapBitmap != null) {
            int diff = mapBitmap.getHeight() - mapBitmap.getWidth();
            try {
                if (!mapBitmap.isRecycled()) {
                    mapBitmap = Bitmap.createBitmap(mapBitmap, 0, 0, mapBitmap.getWidth(), mapBitmap.getWidth());
                }
            } catch (OutOfMemoryError error) {
                System.gc();
                try {
                    mapBitmap = Bitmap.createBitmap(mapBitmap, 0, 0, mapBitmap.getWidth(), mapBitmap.getHeight() - diff);
                } catch (OutOfMemoryError ignored) {
                }
            }
        }
        mapImage.setImageBitmap(mapBitmap);
    }

    @Override
    public String getSubtitle()
	{
		return "";
	}

	private void refreshMap(int attemptCount)
	{
		mapFrame.setCurrentDay(ForecastDay.DAY_ONE);
		applyPeriodTheme();
		// Removing before posting means calls in quick succession leave only one pending refresh.
		// The immediate scheduleMapDraw copies the matrix now, and the delayed run copies it again
		// 100 ms later.
		handler.removeCallbacks(refreshTask);
		handler.postDelayed(refreshTask, 100);
		scheduleMapDraw();
	}

	private void requestMapLayout()
	{
		// Does nothing until onViewCreated has set mapFrame.
		if (mapFrame != null) {
			mapFrame.requestLayout();
			mapLoader.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();
		MapData2 data = new MapData2();
		ServiceLocator locator = ServiceLocator.INSTANCE;
		// Only cities flagged isOnMap become points, each carrying its stored map x and y as well
		// as its coordinates. The list is rebuilt on every resume, so changes to the stored cities
		// show up when the tile returns.
		for (PlaceForecast place : ((CityStore) ServiceLocator.getService(CityStore.class.getName())).getCities()) {
			if (place.isOnMap()) {
				new MapPoint();
				MapPoint point = new MapPoint();
				point.setName(place.getName());
				point.setId(place.getId());
				point.setLatitude(place.getLatitude());
				point.setLongitude(place.getLongitude());
				point.setX(place.getMapX());
				point.setY(place.getMapY());
				data.getPoints().add(point);
			}
		}
		showMap(data);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		handler = new Handler();
		refreshTask = new MapRefresher();

		mapImage = (ImageView) rootView.findViewById(R.id.mapViewHolder);
		mapImage.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// With MATRIX scaling the map is drawn by its image matrix, which is the matrix
		// MapMatrixUpdater hands to the frame.
		mapImage.setScaleType(ImageView.ScaleType.MATRIX);
		mapImage.setAdjustViewBounds(true);

		mapFrame = (MapFrame) rootView.findViewById(R.id.mapLayout);
		mapFrame.setInsets(true, 50, 50, 0, 0);

		rootView.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		if (handler != null) {
			// Clearing the handler drops a pending MapRefresher, so it cannot run after the
			// fragment is destroyed.
			handler.removeCallbacksAndMessages(null);
		}
		if (mapBitmap != null && !mapBitmap.isRecycled()) {
			// Recycling frees the bitmap's pixel memory. The field is then set to null so no later
			// code uses the recycled bitmap.
			mapBitmap.recycle();
			mapBitmap = null;
			System.gc();
		}
		super.onDestroy();
	}

}
