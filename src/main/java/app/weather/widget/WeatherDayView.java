/*
 * Draws one day's forecast box and keeps it in step with the shared weather controller and a place
 * forecast. setDay picks the day and its lookup key, setModel attaches the place, and
 * onModelChanged copies that day's noon and morning values into fields that draw reads. draw
 * chooses what to paint from the controller's display mode: the weekday label always, then
 * temperatures with a layered weather icon, a wind arrow, a humidity pot or a rain-chance
 * umbrella. Animated icons advance through advanceAnimation, which takes one step per 100 ms at
 * most and schedules the next redraw. A click selects the day once its animation ends.
 */
package app.weather.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.seltevex.weather.italy.R;

import app.weather.Callback;
import app.weather.DayPart;
import app.weather.ForecastDay;
import app.weather.ForecastListener;
import app.weather.ForecastPeriod;
import app.weather.PlaceForecast;
import app.weather.TemperatureUnit;
import app.weather.UiEvent;
import app.weather.WeatherCondition;
import app.weather.WeatherController;
import app.weather.WeatherController2;
import app.weather.util.ForecastUtils;
import app.weather.util.ServiceLocator;

/**
 * Forecast box for a single day, showing the weekday, the weather icon and temperatures,
 * or wind, humidity or chance of rain depending on the display mode.
 */
public class WeatherDayView extends LinearLayout implements ForecastListener, Callback, View.OnClickListener, Animation.AnimationListener {

	/**
	 * Reloaded on each weather-condition draw; only its width is read, to place the lightning
	 * bolt.
	 */
	Bitmap bulletBitmap;
	/**
	 * Draws the arrow in wind mode; it receives the same day and model as this box and is
	 * unregistered from the controller when this box is detached.
	 */
	private WindArrowView windView;
	/**
	 * Once driftY reaches this value, the second cloud layer fades out instead of in.
	 */
	private static final float DRIFT_CEILING = 9f;
	/**
	 * Minimum milliseconds between animation steps, and also the delay before the next redraw is
	 * requested.
	 */
	private static final int FRAME_INTERVAL = 100;
	/**
	 * Redraw delay in wind mode, used only while icons are animated.
	 */
	private static final int WIND_FRAME_INTERVAL = 400;
	private static final float CLOUD_DRIFT_AMOUNT = 0.9f;
	private static final float DRIFT_INCREMENT = 1f;
	/**
	 * Start value for driftY after a reset; driftX also restarts here when it passes
	 * DRIFT_LIMIT_X.
	 */
	private static final float DRIFT_RESET_TOP = -1.5f;
	private static final float DRIFT_LIMIT_X = 8f;
	/**
	 * driftY beyond this value restarts the second cloud's cycle, transparent and fading in again.
	 */
	private static final float DRIFT_FULL_SPAN = 15f;
	private static final int TRANSPARENT = 0;
	private static final int OPAQUE = 255;
	/**
	 * Alpha change per animation step; about ten steps take a layer from 255 down to transparent.
	 */
	private static final int FADE_STEP = 25;
	private PlaceForecast model;
	private ForecastDay day;
	private String region = "national";

	/**
	 * Key such as "day1" that parseDay turns back into a ForecastDay for the forecast lookup;
	 * setDay keeps it in step with day.
	 */
	private String dayKey = "";

	private String cityName = "";
	/**
	 * Alpha of falling drops and snow; fog and mist use 255 minus this value, so they fade in
	 * while the drops fade out.
	 */
	private int cloudAlpha = 255;
	/**
	 * Alpha of the drifting cloud layer, raised or lowered by FADE_STEP on each step and kept
	 * within 0 to 255.
	 */
	private int secondCloudAlpha = 0;
	private int popPercent = 0;

	private String label = "";
	/**
	 * This and the values below are what draw shows until onModelChanged finds a noon forecast for
	 * this day.
	 */
	private WeatherCondition condition = WeatherCondition.CHANCE_OF_RAIN;

	private int humidityPercent = 50;
	private boolean highlighted = false;
	private boolean windy = false;
	private int maxTemp = 25;
	private int minTemp = 18;

	/**
	 * Offset used both to move drops down and clouds sideways, advanced by one unit on each
	 * animation step.
	 */
	private float driftX = -0.0f;
	/**
	 * Only paces the second cloud's fade; draw never shifts anything by it.
	 */
	private float driftY = DRIFT_RESET_TOP;
	/**
	 * Time of the last animation step, used to limit steps to one per FRAME_INTERVAL.
	 */
	private long lastFrameTime = 0;
	/**
	 * True while the second cloud fades out, from driftY reaching DRIFT_CEILING until its cycle
	 * restarts.
	 */
	private boolean descending = false;
	
	private int baseAlpha = 100;
	private int halfAlpha = 50;
	private int offset = 0;
	private int frameCount = 3;
	private int stepSize = 100 / 7;
	private int accentColor = Color.BLUE;
	private float precipitationAmount = 0.0f;
	/**
	 * Milliseconds since startMillis, which times the thunderstorm flash; draw clears both after a
	 * flash or after two seconds.
	 */
	private long elapsedMillis = 0;
	/**
	 * Zero means the flash timer is stopped; the next animation step starts it.
	 */
	private long startMillis = 0;

	/**
	 * Screen density factor that scales every text size drawn here.
	 */
	private float density = 0.0f;
	private String dayLabel = "";
	Typeface typeface;
	private WeatherController controller;

	public WeatherDayView(Context context) {
		super(context);

		controller = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());
		this.typeface = controller.getActivity().getRegularTypeface();
		day = ForecastDay.NONE;
		dayKey = "day1";
		this.setBackgroundResource(R.drawable.blue951);
		windView = new WindArrowView(context, parseDay(dayKey));

		density = getResources().getDisplayMetrics().density;

		if (region == null) {
			region = "national";
		}

		// model is always null at this point, so a new box stays hidden until setModel shows it.
		if (model == null) {
			setVisibility(GONE);
		}
		controller.addListener(this);

		this.setOnClickListener(this);
		super.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

	}

	/**
	 * Maps "current" and "day1" to "day7" to their ForecastDay; any other key, including one in
	 * different case, gives NONE.
	 */
	private ForecastDay parseDay(String dayStr) {
		if (dayStr.equals("current")) {
			return ForecastDay.CURRENT;
		}
		if (dayStr.equals("day1")) {
			return ForecastDay.DAY_ONE;
		}
		if (dayStr.equals("day2")) {
			return ForecastDay.DAY_TWO;
		}
		if (dayStr.equals("day3")) {
			return ForecastDay.DAY_THREE;
		}
		if (dayStr.equals("day4")) {
			return ForecastDay.DAY_FOUR;
		}
		if (dayStr.equals("day5")) {
			return ForecastDay.DAY_FIVE;
		}
		if (dayStr.equals("day6")) {
			return ForecastDay.DAY_SIX;
		}
		if (dayStr.equals("day7")) {
			return ForecastDay.DAY_SEVEN;
		}
		return ForecastDay.NONE;
	}

	/**
	 * Called on every draw while animation is off, so turning animation on starts every layer from
	 * its first position, with both alphas at 255.
	 */
	private void resetDriftState() {
		driftY = DRIFT_RESET_TOP;
		driftX = -0.0f;
		cloudAlpha = 255;
		secondCloudAlpha = 255;
	}

	// Steps the icon animation at most once per frame interval and schedules the next frame.
	private void advanceAnimation() {
		// A call within 100 ms of the last step only reschedules the redraw, so extra
		// invalidations do not speed up the animation.
		if (System.currentTimeMillis() - lastFrameTime > FRAME_INTERVAL) {
			lastFrameTime = System.currentTimeMillis();
			long now = System.currentTimeMillis();
			// Starts the flash timer on the first step after draw cleared it.
			if (startMillis == 0)
				startMillis = now;
			elapsedMillis = now - startMillis;

			// driftX climbs by 1 per step; on the step after it passes 8 it restarts at -1.5 and
			// becomes -0.5, so it cycles from -0.5 to 8.5 in ten steps while cloudAlpha runs 230,
			// 205 and so on down to 5.
			if (driftX > DRIFT_LIMIT_X) {
				driftX = DRIFT_RESET_TOP;
				cloudAlpha = OPAQUE;
			}
			// driftY grows by 0.9 per step from -1.5: it reaches 9 after about twelve steps and
			// turns the second cloud toward fading out, and passing 15 about seven steps later
			// restarts it transparent.
			if (driftY > DRIFT_FULL_SPAN) {
				driftY = DRIFT_RESET_TOP;
				secondCloudAlpha = TRANSPARENT;
				descending = false;
			}
			if (driftY >= DRIFT_CEILING) {
				descending = true;
			}
			driftX += DRIFT_INCREMENT;
			driftY += CLOUD_DRIFT_AMOUNT;

			if (descending) {
				secondCloudAlpha -= FADE_STEP;
			} else {
				secondCloudAlpha += FADE_STEP;
			}
			// Keeps the alpha a valid paint value, so further steps leave it at 0 or 255 rather
			// than going past them.
			secondCloudAlpha = Math.max(TRANSPARENT, Math.min(OPAQUE, secondCloudAlpha));

			cloudAlpha -= FADE_STEP;
			if (cloudAlpha < 0) {
				cloudAlpha = TRANSPARENT;
			}

		}

		// Scheduled even when no step was taken, which keeps the redraw loop running while draw
		// keeps calling this method.
		postInvalidateDelayed(FRAME_INTERVAL);
	}

	/**
	 * Ignores a null place, so a refresh before setModel changes nothing. When this day's noon
	 * forecast exists its values are copied, and the low comes from the morning forecast's high;
	 * without a noon forecast the previous or default values stay.
	 */
	@Override
	public void onModelChanged(PlaceForecast place) {
		if (place != null) {
			ForecastPeriod forecast = place.getForecast(
					ForecastUtils.getDayDate(parseDay(dayKey), controller), DayPart.NOON);
			if (forecast != null) {
				condition = forecast.getCondition();
				maxTemp = forecast.getTempHigh();
				popPercent = forecast.getPrecipitation();
				precipitationAmount = forecast.getPrecipitationAmount();
				humidityPercent = forecast.getHumidity();
				ForecastPeriod forecastMorning = place.getForecast(
						ForecastUtils.getDayDate(parseDay(dayKey), controller), DayPart.MORNING);
				// A day without a morning forecast shows its noon temperature on both sides.
				minTemp = forecastMorning == null ? maxTemp : forecastMorning.getTempHigh();
				windy = forecast.isSnowing();
				highlighted = forecast.isSevere();
			}

			// Uses the overridden isShown, so the box is hidden whenever weather alerts or the
			// tablet layout are active.
			if (this.isShown()) {
				this.setVisibility(VISIBLE);
			} else
				this.setVisibility(View.GONE);

			this.drawableStateChanged();

		}

	}

	/**
	 * Runs on every redraw. The weekday label is drawn in every mode, and EPHEMERIS, TIDE and CITY
	 * add nothing else. One Paint is shared by all steps, so a text size, stroke or alpha set for
	 * one layer carries into the next unless changed.
	 */
	@Override
	public void draw(Canvas canvas) {

		super.draw(canvas);
		Paint paint = new Paint();
		DisplayMode dataType = controller.getDataType();
		paint.setTextSize(density * 20);
		paint.setColor(Color.WHITE);
		
		paint.setAntiAlias(true);
		paint.setTypeface(typeface);
		// Day label sits at 20% of the width and height, in white at 20 density-independent
		// pixels.
		canvas.drawText(dayLabel, getWidth() * 0.2f, getHeight() * 0.2f, paint);

		paint.setColor(Color.WHITE);
		paint.setTextSize(density * 20);
		paint.setStrokeWidth(0.8f);
		if (dataType.equals(DisplayMode.WEATHER_CONDITION) || dataType.equals(DisplayMode.WEATHER_CONDITION)) {
			// Temperatures are kept in Celsius and converted only for display; in Fahrenheit the
			// high starts at 60% of the width instead of 50%. The appended character is the degree
			// sign.
			if (controller.getTemperatureUnit().equals(TemperatureUnit.F)) {
				paint.setTextSize(density * 16);
				canvas.drawText(String.valueOf(ForecastUtils.celsiusToFahrenheit(minTemp)) + (char) 0x00B0,
						getWidth() * 0.2f, getHeight() * 0.8f, paint);
				paint.setTextSize(density * 18);
				paint.setStrokeWidth(1.3f);
				canvas.drawText(String.valueOf(ForecastUtils.celsiusToFahrenheit(maxTemp)) + (char) 0x00B0,
						getWidth() * 0.6f, getHeight() * 0.8f, paint);

			} else {
				paint.setTextSize(density * 16);

				canvas.drawText(String.valueOf(minTemp) + (char) 0x00B0, getWidth() * 0.2f, getHeight() * 0.8f, paint);
				paint.setTextSize(density * 18);
				paint.setStrokeWidth(1.3f);
				canvas.drawText(String.valueOf(maxTemp) + (char) 0x00B0, getWidth() * 0.5f, getHeight() * 0.8f, paint);

			}

			// Icon layers are drawn in a frame shifted a quarter of the box right and down; the
			// restore below removes it together with any animation shifts. Layers paint in code
			// order, so later ones cover earlier ones.
			canvas.save();
			canvas.translate(getWidth() / 4, getHeight() / 4);

			// The sun is the default picture, and conditions mixing sun with clouds or rain switch
			// to the smaller sun. Its scaled height also positions the small clouds drawn later,
			// so a different sun bitmap moves them.
			Bitmap drawingBitmap = BitmapLoader.load(R.drawable.clearsun);

			this.bulletBitmap = BitmapLoader.load(R.drawable.bulletblue);
			if (!condition.equals(WeatherCondition.PARTLY_CLOUDY) && !condition.equals(WeatherCondition.CLEAR)) {
				drawingBitmap = BitmapLoader.load(R.drawable.clearsun);

			}

			if (condition.equals(WeatherCondition.CHANCE_OF_RAIN) || condition.equals(WeatherCondition.CHANCE_OF_RAIN_QUESTION)
					|| condition.equals(WeatherCondition.MOSTLY_CLOUDY) || condition.equals(WeatherCondition.QUITE_CLOUDY)
					|| condition.equals(WeatherCondition.chancetstorms) || condition.equals(WeatherCondition.chancetstorms_question) || condition.equals(WeatherCondition.THUNDERSTORM)) {

				drawingBitmap = BitmapLoader.load(R.drawable.clearsunsmall);

			}

			if (condition.equals(WeatherCondition.FEW_SHOWERS) || condition.equals(WeatherCondition.CLEAR) || condition.equals(WeatherCondition.MIST)
					|| condition.equals(WeatherCondition.PARTLY_CLOUDY) || condition.equals(WeatherCondition.QUITE_CLOUDY) || condition.equals(WeatherCondition.MOSTLY_CLOUDY)
					|| condition.equals(WeatherCondition.CHANCE_OF_RAIN) || condition.equals(WeatherCondition.CHANCE_OF_RAIN_QUESTION)
					|| condition.equals(WeatherCondition.chancetstorms) || condition.equals(WeatherCondition.chancetstorms_question) || condition.equals(WeatherCondition.SNOW_SHOWERS_QUESTION) || condition.equals(WeatherCondition.MOSTLY_SUNNY)) {
				// Only the listed conditions paint the sun; others such as CLOUDY still use its
				// height for cloud placement.
				canvas.drawBitmap(drawingBitmap, 2, 1, null);
			}
			
			// Dust conditions paint their own picture in place of the sun; none of them reach the
			// later branches that read its height.
			if(condition.equals(WeatherCondition.DUST_LOW_QUESTION)){
				drawingBitmap = BitmapLoader.load(R.drawable.dust_low_question);
				canvas.drawBitmap(drawingBitmap, 2,1, null);
			}else if(condition.equals(WeatherCondition.DUST_LOW)){
				drawingBitmap = BitmapLoader.load(R.drawable.dust_low);
				canvas.drawBitmap(drawingBitmap, 2,1, null);
			}else if(condition.equals(WeatherCondition.DUST_HIGH_QUESTION)){
				drawingBitmap = BitmapLoader.load(R.drawable.dust_high_question);
				canvas.drawBitmap(drawingBitmap, 2,1, null);
			}else if(condition.equals(WeatherCondition.DUST_HIGH)){
				drawingBitmap = BitmapLoader.load(R.drawable.dust_high);
				canvas.drawBitmap(drawingBitmap, 2,1, null);
			}

			if (condition.equals(WeatherCondition.PARTLY_CLOUDY) || condition.equals(WeatherCondition.MOSTLY_SUNNY)) {
				Bitmap cloudIcon = BitmapLoader.load(R.drawable.smallcloudnew);
				canvas.drawBitmap(cloudIcon, 2, drawingBitmap.getScaledHeight(canvas) / 4 - 3, null);
			}

			if (condition.equals(WeatherCondition.FEW_SHOWERS) || condition.equals(WeatherCondition.SNOW_SHOWERS_QUESTION) || condition.equals(WeatherCondition.CHANCE_OF_RAIN)
					|| condition.equals(WeatherCondition.CHANCE_OF_RAIN_QUESTION) || condition.equals(WeatherCondition.SNOW) || condition.equals(WeatherCondition.SNOW_SHOWERS)
					|| condition.equals(WeatherCondition.CHANCE_OF_SNOW) || condition.equals(WeatherCondition.RAIN) || condition.equals(WeatherCondition.SNOW_MIXED)
					|| condition.equals(WeatherCondition.SOME_RAIN) || condition.equals(WeatherCondition.HEAVY_RAIN) || condition.equals(WeatherCondition.HEAVY_RAIN_STORM)) {

				// The dark cloud needs a rain-type condition and a precipitation amount of at
				// least 5.0: RAIN with 6.2 gets it, while RAIN with 3.0 or SNOW with 6.2 gets the
				// light cloud.
				if ((condition.equals(WeatherCondition.SOME_RAIN) || condition.equals(WeatherCondition.HEAVY_RAIN) || condition.equals(WeatherCondition.FEW_SHOWERS)
						|| condition.equals(WeatherCondition.CHANCE_OF_RAIN) || condition.equals(WeatherCondition.RAIN))
						& precipitationAmount >= 5.0) {

					canvas.drawBitmap(BitmapLoader.load(R.drawable.nuagesombre5250), 2, 1, null);
				} else {
					canvas.drawBitmap(BitmapLoader.load(R.drawable.cloudynewpng), 2, 1, null);
				}

			}
			if (condition.equals(WeatherCondition.CLOUDY) || condition.equals(WeatherCondition.MOSTLY_CLOUDY) || condition.equals(WeatherCondition.QUITE_CLOUDY)) {
				Bitmap cloudIcon = BitmapLoader.load(R.drawable.cloudgrey);
				canvas.drawBitmap(cloudIcon, 2, 1, null);
			}

			if (condition.equals(WeatherCondition.chancetstorms) || condition.equals(WeatherCondition.chancetstorms_question) || condition.equals(WeatherCondition.THUNDERSTORM)
					|| condition.equals(WeatherCondition.HEAVY_RAIN_STORM) || condition.equals(WeatherCondition.chancetstormswithout)) {
				// Flash timed by elapsedMillis from advanceAnimation: for the first second the
				// dark cloud shows. A step landing between one and two seconds, say at 1100 ms,
				// shows the white cloud and bolt for that frame and clears the timer, so the next
				// step restarts the dark second; past two seconds the timer simply restarts.
				if (elapsedMillis < 1000 || elapsedMillis > 2000) {
					Bitmap imagefond = BitmapLoader.load(R.drawable.nuagesombre5250);

					canvas.drawBitmap(imagefond, 2, 1, null);
				}
				if (elapsedMillis > 2000) {
					elapsedMillis = 0;
					startMillis = 0;

				}
				if (elapsedMillis > 1000 && elapsedMillis <= 2000) {
					Bitmap imagefond = BitmapLoader.load(R.drawable.nuagesombre5250white);

					canvas.drawBitmap(imagefond, 2, 1, null);

					Bitmap thunderIcon = BitmapLoader.load(R.drawable.smallthunder);
					// Bolt x is about a quarter of the bullet width, by integer math: a width of
					// 20 gives 20 - 15 = 5.
					canvas.drawBitmap(thunderIcon, (bulletBitmap.getWidth() - bulletBitmap.getWidth() * 3 / 4), getHeight() / 4, null);
					elapsedMillis = 0;
					startMillis = 0;
				}
				// Without animation the bolt is drawn on every frame.
				if (!controller.isAnimatedIcons()) {
					Bitmap thunderIcon = BitmapLoader.load(R.drawable.smallthunder);
					canvas.drawBitmap(thunderIcon, (bulletBitmap.getWidth() - bulletBitmap.getWidth() * 3 / 4), getHeight() / 4, null);

				}
			}

			// Question-mark conditions add the marker over their rain, storm or snow picture.
			if (condition.equals(WeatherCondition.chancetstorms_question) || condition.equals(WeatherCondition.CHANCE_OF_RAIN_QUESTION)
					|| condition.equals(WeatherCondition.SNOW_SHOWERS_QUESTION) || condition.equals(WeatherCondition.SNOW_QUESTION) || condition.equals(WeatherCondition.SOME_RAIN_QUESTION)) {

				canvas.drawBitmap(BitmapLoader.load(R.drawable.question), 0, 2, paint);
			}
			if (condition.equals(WeatherCondition.FOG)) {

				// Fog alpha is 255 minus cloudAlpha: with cloudAlpha at 205 it is 50, so fog grows
				// while each drop cycle fades; without animation it is fully opaque.
				paint.setAlpha(OPAQUE - cloudAlpha);
				if (!controller.isAnimatedIcons())
					paint.setAlpha(OPAQUE);
				Bitmap thunderIcon = BitmapLoader.load(R.drawable.fogsmall);
				canvas.drawBitmap(thunderIcon, 2, 1, paint);
			}
			if (condition.equals(WeatherCondition.MIST)) {

				paint.setAlpha(OPAQUE - cloudAlpha);

				if (!controller.isAnimatedIcons())
					paint.setAlpha(OPAQUE);
				Bitmap thunderIcon = BitmapLoader.load(R.drawable.fogsmall);
				// Mist uses the fog bitmap shifted 10 left and 10 down, over the sun drawn
				// earlier.
				canvas.drawBitmap(thunderIcon, -10, 10, paint);
			}
			if (condition.equals(WeatherCondition.SOME_RAIN) || condition.equals(WeatherCondition.HEAVY_RAIN_STORM) || condition.equals(WeatherCondition.HEAVY_RAIN)
					|| condition.equals(WeatherCondition.FEW_SHOWERS) || condition.equals(WeatherCondition.RAIN) || condition.equals(WeatherCondition.CHANCE_OF_RAIN)
					|| condition.equals(WeatherCondition.CHANCE_OF_RAIN_QUESTION) || condition.equals(WeatherCondition.chancetstorms) || condition.equals(WeatherCondition.chancetstorms_question) || condition.equals(WeatherCondition.THUNDERSTORM) || condition.equals(WeatherCondition.SNOW_MIXED)) {
				// Drops fall by driftX; the shift is undone right after drawing so the layers that
				// follow are not moved.
				if (controller.isAnimatedIcons()) {
					canvas.translate(0, driftX);
				}

				paint.setAlpha(cloudAlpha);
				// Same 5.0 threshold as the dark rain cloud picks heavy drops.
				if (precipitationAmount >= 5.0) {

					canvas.drawBitmap(BitmapLoader.load(R.drawable.goutefortepluie4829), 2, getHeight() / 5, paint);
				} else {

					canvas.drawBitmap(BitmapLoader.load(R.drawable.goutepluie), 2, getHeight() / 5, paint);
				}
				if (controller.isAnimatedIcons())
					canvas.translate(0, -driftX);

			}

			// Snow falls by the same drift and fades with the same alpha as rain, and its shift is
			// undone afterwards.
			if (condition.equals(WeatherCondition.SNOW) || condition.equals(WeatherCondition.SNOW) || condition.equals(WeatherCondition.CHANCE_OF_SNOW) || condition.equals(WeatherCondition.SNOW_SHOWERS) || condition.equals(WeatherCondition.SNOW_MIXED)) {
				if (controller.isAnimatedIcons())
					canvas.translate(0, driftX);
				paint.setAlpha(cloudAlpha);
				canvas.drawBitmap(BitmapLoader.load(R.drawable.smallsnow), 2, getHeight() / 5, paint);
				if (controller.isAnimatedIcons())
					canvas.translate(0, -driftX);
			}

			// The three drifting-cloud branches below cover separate sets of conditions, so at
			// most one shift right by driftX applies, and canvas.restore removes it.
			if (condition.equals(WeatherCondition.PARTLY_CLOUDY)) {
				if (controller.isAnimatedIcons()) {
					canvas.translate(driftX, 0);
					paint.setAlpha(secondCloudAlpha);
					canvas.drawBitmap(BitmapLoader.load(R.drawable.smallcloudnew), 3, drawingBitmap.getScaledHeight(canvas) / 4, null);
				}
			}

			if (condition.equals(WeatherCondition.HEAVY_RAIN) || condition.equals(WeatherCondition.HEAVY_RAIN_STORM) || condition.equals(WeatherCondition.FEW_SHOWERS) || condition.equals(WeatherCondition.SOME_RAIN) || condition.equals(WeatherCondition.CHANCE_OF_RAIN) || condition.equals(WeatherCondition.RAIN)) {
				if (controller.isAnimatedIcons()) {

					canvas.translate(driftX, 0);
					paint.setAlpha(secondCloudAlpha);
					canvas.drawBitmap(BitmapLoader.load(R.drawable.cloudynewsmall), 2, drawingBitmap.getScaledHeight(canvas) / 4 - 3, paint);
				}
			}
			if (condition.equals(WeatherCondition.CLOUDY) || condition.equals(WeatherCondition.QUITE_CLOUDY) || condition.equals(WeatherCondition.MOSTLY_CLOUDY)) {
				if (controller.isAnimatedIcons()) {

					canvas.translate(driftX, 0);
					paint.setAlpha(secondCloudAlpha);
					canvas.drawBitmap(BitmapLoader.load(R.drawable.cloudgreysmall), 2, drawingBitmap.getScaledHeight(canvas) / 4 - 3, paint);
				}
			}

			canvas.restore();
			// With animation off, drift is reset and a new draw is requested on every frame;
			// otherwise advanceAnimation steps and schedules the next frame.
			if (controller.isAnimatedIcons() == false) {
				resetDriftState();
				postInvalidate();
			} else
				advanceAnimation();

		} else if (dataType.equals(DisplayMode.WIND)) {
			// The wind arrow sits at a third of the width and half the height.
			canvas.translate(getWidth() / 3, getHeight() / 2);
			windView.draw(canvas);
			if (controller.isAnimatedIcons())
				postInvalidateDelayed(WIND_FRAME_INTERVAL);
		} else if (dataType.equals(DisplayMode.HUMIDITY)) {
			canvas.translate(getWidth() / 6, getHeight() / 5);

			// Pot by humidity: 50 to 80 gives pot50, so 65 shows it; 25 to 49 gives pot25, 0 to 24
			// gives pot10, and above 80 or below 0 keeps pot100.
			Bitmap mugfull = BitmapLoader.load(R.drawable.pot100);

			if (humidityPercent <= 80 && humidityPercent >= 50) {
				mugfull = BitmapLoader.load(R.drawable.pot50);
			} else if (humidityPercent < 50 && humidityPercent >= 25) {
				mugfull = BitmapLoader.load(R.drawable.pot25);
			} else if (humidityPercent < 25 && humidityPercent >= 0) {
				mugfull = BitmapLoader.load(R.drawable.pot10);
			}
			canvas.drawBitmap(mugfull, 0, 0, paint);

			// The number is drawn as black strokes over the pot, at the 20-unit text size still
			// set on the paint.
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);

			paint.setStrokeWidth(0.8f);
			canvas.drawText(String.valueOf(humidityPercent), getWidth() * 0.22f, getHeight() * 0.65f, paint);

		} else if(dataType.equals(DisplayMode.POP)) {
			canvas.translate(getWidth() / 5, getHeight() / 4);

			// Umbrella by chance of rain: 80 or more, or a negative value, keeps the full one; 51
			// to 79, 25 to 50, 1 to 24 and exactly 0 each pick another, so 50 gives umberlla5032.
			Bitmap umbrella = BitmapLoader.load(R.drawable.umberllafull32);

			if (popPercent < 80 && popPercent > 50) {
				umbrella = BitmapLoader.load(R.drawable.umberlla2out332);
			} else if (popPercent <= 50 && popPercent >= 25) {
				umbrella = BitmapLoader.load(R.drawable.umberlla5032);
			} else if (popPercent < 25 && popPercent > 0) {
				umbrella = BitmapLoader.load(R.drawable.umberlla1out32);
			} else if (popPercent == 0) {
				umbrella = BitmapLoader.load(R.drawable.umberllaempty32);
			}

			canvas.drawBitmap(umbrella, 0, 0, paint);
			
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(0.8f);
			paint.setTextSize(density *10);
			canvas.drawText(String.valueOf(popPercent), getWidth() * 0.1f, getHeight() * 0.45f, paint);

		}
	}

	/**
	 * Decided by controller state alone: alerts or the tablet layout mean not shown, whatever the
	 * view's real visibility or attachment.
	 */
	@Override
	public boolean isShown() {
		if (controller.isWeatherAlertsShown()) {
			return false;
		}
		if (controller.isTabletLayout()) {
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		controller.recordNavigation(UiEvent.MAP_MODE_SELECTION);
		Animation myAnimation = AnimationUtils.loadAnimation(controller.getActivity(), R.anim.image_click);
		myAnimation.setAnimationListener(this);
		view.startAnimation(myAnimation);

	}

	/**
	 * Reloads values from the attached model, uses the dark background when this box's day is the
	 * controller's selected day, and requests a redraw.
	 */
	@Override
	public void refresh() {
		onModelChanged(model);
		if (controller.getSelectedDay().equals(day)) {
			this.setBackgroundResource(R.drawable.blue951_dark);
		} else {
			this.setBackgroundResource(R.drawable.blue951);
		}

		this.postInvalidate();
	}

	/**
	 * The label is the first three letters of the day label built from the controller's formatted
	 * date, upper-cased and translated; a label shorter than three characters throws. CURRENT
	 * shares the "day1" key with DAY_ONE, and NONE keeps the previous key.
	 */
	public void setDay(ForecastDay day) {
		this.day = day;
		String dateLabel = ForecastUtils.getDayLabel(day, controller.getFormattedDate());
		dateLabel = dateLabel.substring(0, 3).toUpperCase();
		
		dayLabel = ForecastUtils.translateWeekday(dateLabel, getResources());
		
		switch (day) {
		case CURRENT:
			dayKey = "day1";
			break;
		case DAY_ONE:
			dayKey = "day1";
			break;
		case DAY_TWO:
			dayKey = "day2";
			break;
		case DAY_THREE:
			dayKey = "day3";

			break;
		case DAY_FOUR:
			dayKey = "day4";

			break;
		case DAY_FIVE:
			dayKey = "day5";

			break;
		case DAY_SIX:
			dayKey = "day6";

			break;
		case DAY_SEVEN:
			dayKey = "day7";

			break;
		default:
			break;
		}
		windView.setDay(day);
	}

	/**
	 * model must not be null; this box is added as its listener and shown at once, before any
	 * forecast values are copied.
	 */
	public void setModel(PlaceForecast model) {
		this.model = model;
		windView.setModel(model);
		model.addListener(this);
		this.setVisibility(VISIBLE);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The controller outlives the box, so it stops calling the box and its wind arrow here.
		controller.removeListener(windView);
		controller.removeListener(this);
	}

	public String getCityName() {
		return cityName;
	}

	/**
	 * Null until setModel is called.
	 */
	public PlaceForecast getModel() {
		return model;
	}

	/**
	 * Only the end of the click animation is acted on.
	 */
	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Selection waits for the animation to finish; refresh then compares this day with the
		// selected one to pick the dark background.
		controller.setSelectedDay(day);

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

}
