/*
 * Shows a weather map for one forecast day and one country, both read from the fragment arguments
 * "position" and "country", with four labels for the parts of the day. onCreateView inflates the
 * layout and sets up the calendar view. onViewCreated then wires the labels, builds map points
 * from the country's map data or from the cities marked for the map, starts the Glide image load
 * and hands the points to the map frame. A label tap passes its part of the day to the controller.
 * refresh(), the Callback method this fragment is registered for, highlights the controller's
 * current part and applies it to the map frame. The image matrix is copied into the frame through
 * posted runnables, so the copy happens after queued view work.
 */
package app.weather.mapview;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Iterator;

import app.weather.ForecastDay;
import app.weather.PlaceForecast;
import app.weather.DayPart;
import app.weather.WeatherController;
import app.weather.WeatherController2;
import app.weather.Callback;
import app.weather.util.ConditionResolver;
import app.weather.util.ForecastUtils;
import app.weather.util.ServiceLocator;

import com.apps.mainpage.fragments.MapFrame;
import com.apps.managers.Forecast;
import com.apps.managers.MapData;
import com.apps.views.CalendarDayView;
import com.seltevex.MainActivity;
import com.seltevex.weather.italy.R;

import com.bumptech.glide.Glide;

import app.weather.map.MapData2;
import app.weather.map.MapPoint;

import app.weather.CityStore;

/**
 * Registered as a Callback listener by newInstance and removed in onDestroy. It is also the map
 * frame's click listener, but onClick does nothing.
 */
public class WeatherMapFragment extends Fragment implements View.OnClickListener,Callback{

    private Bitmap bitmap;
    private ImageView imageView;
    private Handler handler;
    private MapFrame mapFrame;
    private TextView morningView, noonView, eveningView, nightView;
    private View rootView;
    private CalendarDayView internalcalendarView;
    /**
     * Created in onViewCreated. showDay posts it on handler with a 100 ms delay.
     */
    private Runnable refreshRunnable;



	/**
	 * Puts the country and position into the arguments that every other method reads. It then
	 * registers the new fragment as a listener on the controller, which the service locator finds
	 * under the WeatherController2 class name. The registration lasts until onDestroy, even across
	 * view re-creation.
	 */
	public static WeatherMapFragment newInstance(int position, String country) {
        Bundle args = new Bundle();
        args.putString("country", country);
        args.putInt("position", position);
        WeatherMapFragment fragment = new WeatherMapFragment();
        fragment.setArguments(args);

		ServiceLocator locator = ServiceLocator.INSTANCE;
		WeatherController controller = (WeatherController)locator.getService(WeatherController2.class.getName());
		controller.addListener(fragment);

        return fragment;
    }


    /**
     * Hands the image view's current image matrix to the map frame and then asks the frame to lay
     * out again with it.
     */
    class MapMatrixUpdater
        implements Runnable {
        @Override
        public void run() {
            mapFrame.setMapMatrix(imageView.getImageMatrix());
            requestMapLayout();
        }



    }

    /**
     * The delayed form of the matrix sync. Running it only calls refreshMapMatrix, which posts a
     * MapMatrixUpdater to the image view.
     */
    class RefreshRunnable
        implements Runnable {

        @Override
        public void run() {
            refreshMapMatrix();
        }
    }


    // On the first day, periods that have already passed are unavailable; on the last day, night is unavailable.
    private boolean isPeriodUnavailable(DayPart period) {
        // The fragment's day comes from the "position" argument through ConditionResolver, so
        // every call uses the same day for this fragment.
        ForecastDay day = ConditionResolver.getForecastDay(getArguments().getInt("position"));
        Boolean isFirstDay = day.equals(ForecastDay.DAY_ONE);
        Boolean isLastDay = day.equals(ForecastDay.DAY_SEVEN);

		ServiceLocator locator = ServiceLocator.INSTANCE;
		WeatherController controller = (WeatherController)locator.getService(WeatherController2.class.getName());
		locator = ServiceLocator.INSTANCE;
        CityStore cityStore = (CityStore)locator.getService(CityStore.class.getName());
        MapData mapData = cityStore.getMapData().get(getArguments().get("country"));
        // The controller's value is only a fallback hour. When the country has map data, the hour
        // from that data replaces it.
        int hour = controller.getDateFormatMode();
        if (mapData != null) {
            hour = mapData.getHour();
        }

        // Only the first-day checks depend on this resolved part. For example, on the first day
        // with NOON resolved, morning is unavailable while noon and evening stay available. With
        // NIGHT resolved, morning, noon and evening are all unavailable. Night depends only on
        // whether the day is the last one.
        DayPart widgetState = ConditionResolver.resolveDayPart(hour, controller.getMaxForecastItems(), controller.getTimeoutSeconds(), controller.getMaxDescriptionLength());
        switch (period) {
        case MORNING:
		if(isFirstDay == true && widgetState != DayPart.MORNING)
			return true;
            return false;
        case NOON:
            if (isFirstDay == true && widgetState != DayPart.MORNING && widgetState != DayPart.NOON) {
                return true;
            }
            return false;
        case EVENING:
            if (isFirstDay == true && widgetState == DayPart.NIGHT) {
                return true;
            }
            return false;
        case NIGHT:
            if (isLastDay != true) {
                return false;
            }
            return true;
        default:
            return false;
        }
    }

    /**
     * Records the choice locally and stores it in the controller for this fragment's day. The map
     * frame is not touched here; refresh() is where updateMapPeriod runs.
     */
    private void selectPeriod(DayPart period) {
        ForecastDay day = ConditionResolver.getForecastDay(getArguments().getInt("position"));

        selectedPeriod = period;
		ServiceLocator locator = ServiceLocator.INSTANCE;
		WeatherController controller = (WeatherController)locator.getService(WeatherController2.class.getName());
        controller.setDayPeriod(day, period);

    }

    /**
     * Pushes selectedPeriod to the map frame. It is called from showDay and refresh, so it needs
     * mapFrame to exist.
     */
    private void updateMapPeriod() {
        DayPart period = selectedPeriod;

        if (period != DayPart.EVENING) {
            DayPart night = DayPart.NIGHT;
        }
        mapFrame.applyPeriod(period, true);

    }

    /**
     * Starts as MORNING until onViewCreated copies the controller's stored period for this day.
     */
    private DayPart selectedPeriod = DayPart.MORNING;

    /**
     * Glide loads the country's resource URL into the image view asynchronously. When the country
     * has no map data, nothing is loaded.
     */
    private void loadMapImage() {
        bitmap = null;
		ServiceLocator locator = ServiceLocator.INSTANCE;
        CityStore cityStore = (CityStore)locator.getService(CityStore.class.getName());
        MapData mapData = cityStore.getMapData().get(getArguments().get("country"));
        if (mapData != null) {
            Glide.with(getContext()).load(mapData.getResourceurl()).into(imageView);
        }
    }

    /**
     * The null check covers calls that come before onViewCreated has looked up the map frame.
     */
    private void requestMapLayout() {
        ViewGroup frame = mapFrame;

        if (mapFrame != null) {
            frame.requestLayout();
        }

    }

    /**
     * Posting to the image view rather than running now lets the matrix be read after work already
     * queued on that view.
     */
    private void refreshMapMatrix() {
        ImageView image = imageView;

        if (imageView != null) {
            image.post(new MapMatrixUpdater());
        }

    }

    /**
     * Nothing happens if getActivity() or pointData is null.
     */
    private void applyMapData(MapData2 pointData) {
        if (getActivity() != null) {
            if (pointData != null) {
                // The points are set first, so showDay and the matrix refresh work on the new
                // data.
                mapFrame.setMapData(pointData);
                showDay(0);
                refreshMapMatrix();
            }
        }
    }

    /**
     * The position parameter is not read. The day comes from the fragment arguments.
     */
    private void showDay(int position) {
	
        ForecastDay day = ConditionResolver.getForecastDay(getArguments().getInt("position"));
        mapFrame.setCurrentDay(day);
        updateMapPeriod();
        // Removing before posting keeps at most one delayed refresh pending when showDay runs
        // several times. The direct call below syncs right away, and the delayed one syncs again
        // 100 ms later.
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 100);
        refreshMapMatrix();

    }





    @Override
    public void onPause() {
        super.onPause();
		// Clears every child view of the map frame when the fragment pauses.
		mapFrame.removeAllViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rootView = view;

        // A no-argument Handler binds to the looper of the thread running onViewCreated.
        handler = new Handler();
        refreshRunnable = new RefreshRunnable();
        imageView = (ImageView) rootView.findViewById(R.id.mapViewHolder);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // With MATRIX scale type the image is drawn through the view's own matrix, the one
        // MapMatrixUpdater copies.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setAdjustViewBounds(true);

        morningView = (TextView) rootView.findViewById(R.id.mainmap_morning);

        // The disabled colour is decided once, when the view is created. Clicks check availability
        // again each time.
        if (isPeriodUnavailable(DayPart.MORNING)) {
            // The grey text is only a visual cue. Each click listener still calls
            // isPeriodUnavailable before selecting.
            morningView.setTextColor(getResources().getColor(R.color.secondary_text_disabled_material_light));
        }

        morningView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clicked) {
				DayPart period = DayPart.MORNING;
				if(isPeriodUnavailable(period)!= true)
					selectPeriod (period);
			}

        });

        noonView = (TextView) rootView.findViewById(R.id.mainmap_day);

        if (isPeriodUnavailable(DayPart.NOON)) {
            noonView.setTextColor(getResources().getColor(R.color.secondary_text_disabled_material_light));
	      }

        noonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clicked) {
				DayPart period = DayPart.NOON;
				if(isPeriodUnavailable(period)!= true)
					selectPeriod (period);


			}
        });

        eveningView = (TextView) rootView.findViewById(R.id.mainmap_evening);

        if (isPeriodUnavailable(DayPart.EVENING)) {
            eveningView.setTextColor(getResources().getColor(R.color.secondary_text_disabled_material_light));
        }

        eveningView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clicked) {
				DayPart period = DayPart.EVENING;
				if(isPeriodUnavailable(period)!= true)
					selectPeriod (period);
				
			}
        });

        nightView = (TextView) rootView.findViewById(R.id.mainmap_night);

        if (isPeriodUnavailable(DayPart.NIGHT)) {
            nightView.setTextColor(getResources().getColor(R.color.secondary_text_disabled_material_light));
        }

        nightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clicked) {
				DayPart period = DayPart.NIGHT;
				if(isPeriodUnavailable(period)!= true)
					selectPeriod (period);
				
			}
        });


		mapFrame = (MapFrame) rootView.findViewById(R.id.mapLayout);
		mapFrame.setInsets (false, 50, 50, 0, 0);
		// Taps on the frame itself go to onClick, which ignores them.
		mapFrame.setOnClickListener(this);

        ForecastDay day = ConditionResolver.getForecastDay(getArguments().getInt("position"));
        mapFrame.setCurrentDay(ConditionResolver.getForecastDay(getArguments().getInt("position")));


        ServiceLocator locator = ServiceLocator.INSTANCE;
        WeatherController controller = (WeatherController)locator.getService(WeatherController2.class.getName());

        // Writes the controller's stored period for this day back to the controller.
        controller.setDayPeriod(day, controller.getDayPeriod(day));
        // Mirrors the controller's period locally, so the later updateMapPeriod call shows the
        // same part of the day.
        selectedPeriod = controller.getDayPeriod(day);

		MapData2 pointData = new MapData2();
        locator = ServiceLocator.INSTANCE;
        CityStore cityStore = (CityStore)locator.getService(CityStore.class.getName());
        MapData mapData = cityStore.getMapData().get(getArguments().get("country"));

        // Without map data for the country, each city whose isOnMap is true becomes a point with
        // its stored map coordinates.
        if (mapData == null) {
            Iterator<PlaceForecast> cityIterator = cityStore.getCities().iterator();

            while(cityIterator.hasNext() == true)
			{
				PlaceForecast city = cityIterator.next();
				if(city.isOnMap() == true)
				{
					MapPoint point = new MapPoint();
					point = new MapPoint();
					point.setName (city.getName());
					point.setId (city.getId());
					point.setX (city.getMapX());
					point.setY (city.getMapY());
					pointData.getPoints().add(point);
				}
			}
        } else {
            // With map data, each forecast in it becomes a point. X and Y are strings here, so
            // Float.parseFloat throws NumberFormatException on non-numeric text and
            // NullPointerException on null.
            Iterator<Forecast> forecastIterator = mapData.getForecasts().iterator();
            while(forecastIterator.hasNext() == true)
			{
				Forecast forecast = forecastIterator.next();
					MapPoint point = new MapPoint();
					point = new MapPoint();
					point.setName (forecast.getName());
					point.setId (forecast.getCityid());
					point.setX (Float.parseFloat(forecast.getX()));
					point.setY (Float.parseFloat(forecast.getY()));
					pointData.getPoints().add(point);
			}
        }

        // Glide finishes after this method returns, so the matrix copied right away may come
        // before the image is shown. The 100 ms delayed refresh from showDay reads the matrix
        // again.
        loadMapImage();
        applyMapData(pointData);

    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);	

    }


    @Override
    public void onResume() {
        super.onResume();

    }
	

    private LinearLayout periodLayout;

	/**
	 * Reads the controller's period for this fragment's day. Nothing happens if that period is
	 * null, or if the views from onCreateView and onViewCreated are not all present yet.
	 */
	@Override
	public void refresh()
	{
        ServiceLocator locator = ServiceLocator.INSTANCE;
        WeatherController controller = (WeatherController)locator.getService(WeatherController2.class.getName());

        MainActivity activity = controller.getActivity();
		DayPart period = controller.getDayPeriod(ConditionResolver.getForecastDay(getArguments().getInt("position")));
		if(period != null)
		{
			if(morningView != null && noonView != null && eveningView != null && nightView != null && periodLayout != null)
			{
				// One drawable is fetched per call and given only to the selected label. The other
				// three labels have their backgrounds cleared.
				Drawable highlight = activity.getDrawableCompat(R.drawable.colored_rectangle_orange_stroke);
				switch(period)
				{
					case MORNING:
					{
						morningView.setBackgroundDrawable(highlight);
						noonView.setBackgroundDrawable(null);
						eveningView.setBackgroundDrawable(null);
						nightView.setBackgroundDrawable(null);
						// The layout background is built from a color resource through the
						// activity's getDrawableCompat, with one color for each part of the day.
						periodLayout.setBackgroundDrawable(activity.getDrawableCompat(R.color.period_morning));
					}
					break;
					case NOON:
					{
						morningView.setBackgroundDrawable(null);
						noonView.setBackgroundDrawable(highlight);
						eveningView.setBackgroundDrawable(null);
						nightView.setBackgroundDrawable(null);
						periodLayout.setBackgroundDrawable(activity.getDrawableCompat(R.color.period_afternoon));
					}
					break;
					case EVENING:
					{
						morningView.setBackgroundDrawable(null);
						noonView.setBackgroundDrawable(null);
						eveningView.setBackgroundDrawable(highlight);
						nightView.setBackgroundDrawable(null);
						periodLayout.setBackgroundDrawable(activity.getDrawableCompat(R.color.period_evening));
							
					}
					break;
					case NIGHT:
					{
						morningView.setBackgroundDrawable(null);
						noonView.setBackgroundDrawable(null);
						eveningView.setBackgroundDrawable(null);
						nightView.setBackgroundDrawable(highlight);
						periodLayout.setBackgroundDrawable(activity.getDrawableCompat(R.color.period_night));
					}
					break;
				}
				// The map follows the controller period that was just highlighted.
				selectedPeriod = period;
				updateMapPeriod();
			}
		}
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }


    @Override
    public void onDestroy() {
        // handler is null when no view was ever created. removeCallbacksAndMessages(null) drops
        // the pending RefreshRunnable, but not the MapMatrixUpdater posts already queued on the
        // image view.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // newInstance registered the fragment with the controller; it is let go here.
        ((WeatherController) ServiceLocator.getService(WeatherController2.class.getName())).removeListener(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This local shadows the rootView field. The field is only set later in onViewCreated.
        View rootView = inflater.inflate(R.layout.fragment_map_item, container, false);	

        // refresh() uses periodLayout, so highlighting can only work once this lookup has run.
        periodLayout = (LinearLayout) rootView.findViewById(R.id.fragment_map_pager_item);

        internalcalendarView = (CalendarDayView) rootView.findViewById(R.id.calendarview);


		ServiceLocator locator = ServiceLocator.INSTANCE;
        CityStore cityStore = (CityStore)locator.getService(CityStore.class.getName());
        MapData mapData = cityStore.getMapData().get(getArguments().get("country"));

        // The calendar is set up only if the layout contains it. Its date and hour come from the
        // country's map data when present.
        if (internalcalendarView != null) {
            internalcalendarView.setInWidget(false);
            internalcalendarView.setDay(ConditionResolver.getForecastDay(getArguments().getInt("position")));

            if (mapData != null) {
                // When the map data's hour is below DAY_START_HOUR, the calendar shows the
                // previous date together with that hour.
                if (mapData.getHour() < WeatherController2.DAY_START_HOUR) {
                    internalcalendarView.update(ForecastUtils.previousDate(mapData.getDate()), mapData.getHour());
                } else {
                    internalcalendarView.update(mapData.getDate(), mapData.getHour());
                }
            }
            // Layout params are set only when getContext() and the map data are both present.
            if (getContext() != null) {
                if (mapData != null) {
                    internalcalendarView.setLayoutParams(ForecastUtils.createLayoutParams(mapData.getMaporientation(), getContext().getResources()));
                }
            }
        }

        return rootView;
    }

    /**
     * Needed for View.OnClickListener. The map frame is the only view that uses this listener, and
     * its taps are ignored.
     */
    @Override
    public void onClick(View v) {
        //do nothing.
    }
}
