/*
 * Lays out seven WeatherDayView items, one per forecast day, in a row inside a horizontal scroll
 * inside a vertical scroll. In ephemeris mode it also paints sunrise, sunset, moon illumination
 * and daylight length straight onto the canvas. It listens to the controller through refresh, to
 * the tracked place forecast through onModelChanged, and to the city store through onPlaceAdded,
 * which covers the case where the selected city's forecast is not loaded yet. refresh decides
 * which forecast object is tracked and sets visibility and background from the display mode.
 */
package com.apps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.weather.util.ForecastUtils;
import app.weather.util.ServiceLocator;

import com.seltevex.weather.italy.R;

import app.weather.widget.CellSize;
import app.weather.widget.DisplayMode;
import app.weather.widget.WeatherCellLayout;
import app.weather.widget.WeatherDayView;

import java.util.ArrayList;

import app.weather.CityStore;
import app.weather.Callback;
import app.weather.ForecastDay;
import app.weather.ForecastListener;
import app.weather.PlaceForecast;
import app.weather.PlaceListener;
import app.weather.PlaceValues;
import app.weather.WeatherController;
import app.weather.WeatherController2;

public class FavorisLayout extends LinearLayout implements Callback,
		ForecastListener, PlaceListener {

	private float density = 1.0f;
	private LinearLayout dayRow;
	private WeatherController settings;
	private TextView titleText;
	private ArrayList<LinearLayout> rows;
	private ArrayList<WeatherDayView> dayViews;
	private PlaceForecast weatherData;
	private CityStore dataRepository;
	private ScrollView scrollView;
	private HorizontalScrollView horizontalScroll;
	private PlaceValues moonIllumination;
	/**
	 * True from construction because the constructor registers the view; cleared on detach so that
	 * attach registers again only once.
	 */
	private boolean listening = true;

	public FavorisLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		dataRepository = ((CityStore) ServiceLocator.getService(CityStore.class.getName()));
		settings = ((WeatherController) ServiceLocator.getService(WeatherController2.class.getName()));
		moonIllumination = ((PlaceValues) ServiceLocator.getService(PlaceValues.class.getName()));

		this.dayViews = new ArrayList<WeatherDayView>();
		this.scrollView = new ScrollView(context, attrs);
		this.horizontalScroll = new HorizontalScrollView(context, attrs);

		this.density = this.getResources().getDisplayMetrics().density;

		dayRow = new LinearLayout(context, attrs);
		dayRow.setOrientation(LinearLayout.HORIZONTAL);
		rows = new ArrayList<LinearLayout>();

		titleText = new TextView(context, attrs);
		// This initial title is replaced by the controller's city name whenever onModelChanged
		// receives a model; tapping the title opens the search fragment.
		titleText.setText("الرياض");
		titleText.setTextColor(0xffffffff);
		titleText.setGravity(Gravity.CENTER);
		titleText.setTextSize(12.0f);
		titleText.setPadding(1, 1, 1, 1);
		titleText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				settings.getActivity().showSearchFragment();
			}
		});
		titleText.setTypeface(settings.getActivity().getBoldTypeface());
		setPadding(4, 1, 2, 0);
		LayoutParams pa = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 1.0f);
		// One WeatherDayView is created per pass and added to dayRow, so dayViews holds exactly
		// seven entries in day order.
		for (int i = 0; i < 7; i++) {
			LinearLayout l = new LinearLayout(context, attrs);
			l.setLayoutParams(pa);
			rows.add(l);
			WeatherCellLayout cell = new WeatherCellLayout(context, attrs,
					CellSize.LARGE);
			WeatherDayView dayView = new WeatherDayView(context);
			dayViews.add(dayView);

			cell.setPadding(6, 0, 0, 6);
			dayRow.addView(dayView);

		}

		// Index i is bound to day i+1; this relies on the loop above creating exactly seven views.
		dayViews.get(0).setDay(ForecastDay.DAY_ONE);
		dayViews.get(1).setDay(ForecastDay.DAY_TWO);
		dayViews.get(2).setDay(ForecastDay.DAY_THREE);
		dayViews.get(3).setDay(ForecastDay.DAY_FOUR);
		dayViews.get(4).setDay(ForecastDay.DAY_FIVE);
		dayViews.get(5).setDay(ForecastDay.DAY_SIX);
		dayViews.get(6).setDay(ForecastDay.DAY_SEVEN);

		dayRow.setGravity(Gravity.CENTER);
		horizontalScroll.addView(dayRow);
		scrollView.addView(horizontalScroll);
		scrollView.setPadding(1, 1, 1, 1);
		addView(scrollView);
		settings.addListener(this);

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The constructor has registered the view; one that comes back after a detach registers again.
		if (!listening) {
			settings.addListener(this);
			listening = true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The controller outlives the screen, so a detached view is neither kept nor called back.
		settings.removeListener(this);
		listening = false;
		super.onDetachedFromWindow();
	}

	/**
	 * A null model is ignored; otherwise the title and all seven day views are given the same
	 * forecast object.
	 */
	@Override
	public void onModelChanged(PlaceForecast weatherData) {
		if (weatherData == null) {
			return;
		}
		titleText.setText(settings.getCityName());

		for (int i = 0; i < dayViews.size(); i++) {
			dayViews.get(i).setModel(weatherData);
		}
	}

	/**
	 * The overlay is drawn after the children, on top of them, and only in EPHEMERIS mode once a
	 * forecast is tracked. Positions are fractions of the view size: on a 600x200 view, sunrise is
	 * drawn at (100, 80) and sunset at (396, 80).
	 */
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Paint paint = new Paint();
		DisplayMode dataType = settings.getDataType();
		// Text sizes are in dp scaled by screen density, so 18.0f at density 2.0 gives 36 px text.
		paint.setTextSize(12.0f * density);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);

		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		if (dataType.equals(DisplayMode.EPHEMERIS) && weatherData != null) {

			paint.setTextSize(18.0f * density);

			String sunrise = weatherData.getSunTimes(settings
					.getCurrentDay()).getSunrise();
			canvas.drawText(sunrise, getWidth() / 6,
					getHeight() * 0.4f, paint);

			String sunset = weatherData.getSunTimes(settings
					.getCurrentDay()).getSunset();
			canvas.drawText(sunset, getWidth() * 0.66f,
					getHeight() * 0.4f, paint);

			paint.setTextSize(11.0f * density);

			canvas.drawText(getResources().getString(R.string.sunrise_string),
					getWidth() / 9, getHeight() / 5, paint);
			canvas.drawText(getResources().getString(R.string.sunset_string),
					getWidth() * 0.7f, getHeight() / 5, paint);

			// display moon illumination

			paint.setTextSize(12.0f * density);
			// The daylight length in minutes is split below by integer division and remainder,
			// which bind before the string concatenation: 425 minutes shows as 7 hours and 5 min.
			int durationMinutes = ForecastUtils.minutesBetween(sunrise, sunset);

			// Illumination is calculated for the controller's current day before it is read for
			// that same day.
			this.moonIllumination.calculate(settings.getCurrentDay());
			canvas.drawText(getResources().getString(
					R.string.illuminated_string)
					+ " % "
					+ this.moonIllumination.getIllumination(settings
							.getCurrentDay()), getWidth() / 3,
					getHeight() * 0.75f, paint);

			canvas.drawText(
					getResources().getString(R.string.day_light_duration_string)
							+ "   "
							+ durationMinutes
							/ 60
							+ getResources().getString(R.string.hour_string)
							+ "   "
							+ durationMinutes
							% 60
							+ " "
							+ getResources().getString(R.string.min_string)
							+ "   ", getWidth() / 5, getHeight() * 0.9f, paint);

		}

	}

	/**
	 * Adopts a new place only while no forecast is tracked and only if its id matches the selected
	 * city; the parameter shadows the field.
	 */
	@Override
	public void onPlaceAdded(PlaceForecast weatherData) {
		if (this.weatherData == null) {
			if (weatherData.getId().equals(settings
					.getSelectedCityId())) {
				this.weatherData = weatherData;

				onModelChanged(weatherData);
			}
		}
	}

	@Override
	public void refresh() {
		String cityTitle = settings.getCityName();
		String id = settings.getSelectedCityId();
		titleText.setTextColor(0xffffffff);
		// An empty city name skips forecast selection, and the visibility check below then hides
		// the whole layout.
		if (!"".equals(cityTitle)) {
			if (weatherData != null) {
				// On a city change, the listener is moved off the old model. If the store has no
				// model for the new id yet, the view waits on the store, which calls onPlaceAdded
				// later.
				if (!this.weatherData.getName().equals(cityTitle)) {
					this.weatherData.removeListener(this);
					this.weatherData = dataRepository.getCity(id);
					if (this.weatherData != null) {
						this.weatherData.addListener(this);
						onModelChanged(this.weatherData);
					} else {
						dataRepository.addListener(this);

					}
				}
			}
			// Covers the first call and the case where the store had no forecast for the new id.
			// If the store still returns null, onModelChanged returns early on null and the view
			// waits on the store's callback.
			if (weatherData == null) {
				this.weatherData = dataRepository.getCity(id);

				if (this.weatherData != null) {

					this.weatherData.addListener(this);
					onModelChanged(this.weatherData);
				} else {

					this
							.onModelChanged(this.weatherData = ((CityStore) ServiceLocator
									.getService(CityStore.class.getName()))
									.getCity(id));
					dataRepository.addListener(this);
				}
			}
		}
		// Shown only when favorites are enabled, a city is named, the layout is not the tablet one
		// and weather alerts are not shown.
		if (settings.isFavoritesVisible() && !"".equals(cityTitle)
				&& !settings.isTabletLayout()
				&& !settings.isWeatherAlertsShown()) {

			setVisibility(View.VISIBLE);

		} else {
			setVisibility(View.GONE);
		}

		// Ephemeris mode swaps in the sun background and hides the day row, leaving room for the
		// drawn overlay; TIDE mode leaves both as they were, and every other mode clears the
		// background and shows the row.
		if (settings.getDataType().equals(DisplayMode.EPHEMERIS)) {
			setBackgroundResource(R.drawable.sunrisesetbackbig);

			dayRow.setVisibility(View.INVISIBLE);
		} else if (!settings.getDataType().equals(DisplayMode.TIDE)) {
			setBackgroundDrawable(null);
			dayRow.setVisibility(View.VISIBLE);

		}
	}

}
