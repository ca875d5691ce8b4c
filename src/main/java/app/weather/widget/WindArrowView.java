/*
 * Draws a small wind indicator: the speed as text and an arrow bitmap rotated by the wind
 * direction, which can slide and fade in a loop. onModelChanged pulls speed and direction for the
 * current day and period from the model, and setPeriod and refresh call it too. The view redraws
 * only when either value changes. The controller supplies the speed unit and whether icons
 * animate.
 */
package app.weather.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.view.View;

import com.seltevex.weather.italy.R;

import app.weather.Callback;
import app.weather.DayPart;
import app.weather.ForecastDay;
import app.weather.ForecastListener;
import app.weather.ForecastPeriod;
import app.weather.PlaceForecast;
import app.weather.SpeedUnit;
import app.weather.WeatherController;
import app.weather.WeatherController2;
import app.weather.util.ForecastUtils;
import app.weather.util.ServiceLocator;

public class WindArrowView extends View implements Callback, ForecastListener {
	private ForecastDay day;
	private WeatherController preferences;

	public WindArrowView(Context context, ForecastDay day) {
		super(context);
		this.day = day;
		ServiceLocator sl = ServiceLocator.INSTANCE;
		preferences = (WeatherController) ServiceLocator
				.getService(WeatherController2.class.getName());
		preferences.addListener(this);

		density = getResources().getDisplayMetrics().density;

	}

	/**
	 * Defaults shown until a forecast supplies other values; onModelChanged compares against these
	 * to decide whether to redraw.
	 */
	protected int windSpeed = 7;
	private int arrowSize = 22;
	private int arrowInset = 5;

	protected int windDirection = 65;

	private DayPart period = DayPart.NOON;
	private PlaceForecast model;
	private float arrowOffsetY = 0;
	private int alpha = 255;
	private long lastFrameTime = 0l;
	private float density = 1f;

	@Override
	public void onModelChanged(PlaceForecast model) {
		// The lookup is skipped while no model is attached, since setPeriod and refresh may run
		// before setModel.
		if (model != null & period != null) {
			ForecastPeriod temp = model.getForecastAt(day, period);
			if (temp != null
					&& (windSpeed != temp.getWindSpeed() || windDirection != temp
							.getWindDegrees())) {
				windSpeed = temp.getWindSpeed();
				windDirection = temp.getWindDegrees();
				invalidate();
			}

		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		Paint p = new Paint();
		p.setAntiAlias(true);

		p.setColor(Color.BLACK);

		p.setColor(Color.BLACK);
		p.setAlpha(255);
		p.setAntiAlias(true);
		p.setTextSize(14 * density);
		String windSpeedString = String
				.valueOf(preferences.getWindUnit()
						.equals(SpeedUnit.MPH) ? ForecastUtils
						.kmToMiles(windSpeed) : windSpeed);
		canvas.drawText(
				windSpeedString,
				2,
				2, p);

		p.setStyle(Style.STROKE);

		p.setStyle(Style.FILL);

		p.setStrokeWidth(0.8f);

		if (preferences.isAnimatedIcons()) {
			canvas.save();
			// The pivot, 22 / 2 + 5 = 16, is the centre of the 32 px square, so the arrow turns in
			// place.
			canvas.rotate(windDirection, arrowSize / 2 + arrowInset, arrowSize
					/ 2 + arrowInset);
			canvas.save();
			canvas.translate(0, arrowOffsetY);
			p.setAlpha(alpha);
			canvas.drawBitmap(BitmapLoader.getBitmap(R.drawable.arrow1), arrowSize
					/ 2 - arrowInset, 0, p);
			canvas.restore();
		} else {
			canvas.save();
			canvas.rotate(windDirection, arrowSize / 2 + arrowInset, arrowSize
					/ 2 + arrowInset);
			canvas.save();
			// The static arrow sits at a fixed slide of 22 * 0.85 = 18.7 px, at full opacity.
			canvas.translate(0, arrowSize * 0.85f);
			p.setAlpha(255);
			canvas.drawBitmap(BitmapLoader.getBitmap(R.drawable.arrow1), arrowSize
					/ 2 - arrowInset, 0, p);
			canvas.restore();
		}
		
		// Stepping after drawing keeps the loop alive, because stepAnimation schedules the next
		// redraw and that redraw runs draw again.
		if (preferences.isAnimatedIcons())
			stepAnimation();
	}

	public void setModel(PlaceForecast model) {
		if (this.model != null)
			this.model.removeListener(this);
		this.model = model;
		// The old model's listener is removed first, so only the newest model drives this view.
		model.addListener(this);
		this.setVisibility(View.VISIBLE);
	}

	public void setPeriod(DayPart period) {
		this.period = period;
		this.onModelChanged(model);
	}

	public int getLastHeight() {
		return arrowSize + arrowInset * 2;
	}

	public int getLastWidth() {
		return arrowSize + arrowInset * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Both dimensions are 22 + 2 * 5 = 32 px, regardless of the parent's measure specs.
		this.setMeasuredDimension(getLastWidth(), getLastHeight());

	}

	@Override
	public void refresh() {
		onModelChanged(model);

	}

	// Slides the arrow and fades it out, advancing at most once every 100 ms.
	private void stepAnimation() {
		long currTime = System.currentTimeMillis();
		if (System.currentTimeMillis() - lastFrameTime > 100) {
			lastFrameTime = System.currentTimeMillis();
			// Each step moves the arrow 1.5 px and fades it by 10. On the 15th step the offset
			// reaches 22.5, which is at least 22, so it wraps to 0 and alpha restarts at 255 minus
			// 10, giving 245.
			arrowOffsetY += 1.5f;
			if (arrowOffsetY >= arrowSize) {
				arrowOffsetY = 0;
				alpha = 255;
			}
			alpha -= 10;
			if (alpha < 0)
				alpha = 0;
			this.postInvalidateDelayed(200L);
		}
	}

	public void setDay(ForecastDay day) {
		// Only the day changes here; values are reloaded at the next onModelChanged, setPeriod or
		// refresh.
		this.day = day;

	}

}
