/*
 * Shows one part of one forecast day as a tile. onModelChanged copies the condition, temperatures,
 * chance and amount of precipitation, humidity and snow and severity flags from a PlaceForecast
 * into fields. draw then paints them in the shared WeatherController's display mode: stacked
 * condition bitmaps with the temperature, a WindArrowView, a humidity pot, or an umbrella with the
 * chance of precipitation. setDay and setPeriod pick what is read and pass the same choice to the
 * wind arrow. In animated mode, draw calls updateAnimation, which steps the offsets, alphas and
 * thunder timer and asks for another frame about every 100 ms.
 */
package com.apps.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.weather.util.ForecastUtils;
import app.weather.util.ServiceLocator;

import com.seltevex.weather.italy.R;

import app.weather.widget.BitmapLoader;
import app.weather.widget.DisplayMode;
import app.weather.widget.WindArrowView;

import app.weather.ForecastDay;
import app.weather.ForecastPeriod;
import app.weather.WeatherCondition;
import app.weather.WeatherController;
import app.weather.Callback;
import app.weather.PlaceForecast;
import app.weather.ForecastListener;
import app.weather.DayPart;
import app.weather.Season;
import app.weather.WeatherController2;
import app.weather.TemperatureUnit;

import static app.weather.WeatherCondition.*;

public class PeriodWeatherDataView extends LinearLayout implements ForecastListener, Callback, View.OnClickListener {
	// Controllers
	private WeatherController weatherController;

	// Members
	private PlaceForecast model;

	/**
	 * Selects which ForecastPeriod onModelChanged reads and which period label draw prints.
	 */
	private DayPart period = DayPart.NOON;
	private String region = "national";
	/**
	 * Key in the "day1".."day7" form that parseDay turns back into a ForecastDay; setDay maps
	 * CURRENT and DAY_ONE both to "day1".
	 */
	private String dayKey = "";
	private String cityName = "";
	/**
	 * Alpha of the rain and snow layers, lowered by 25 per animation step and floored at 0, then
	 * set back to 255 when cloudOffset wraps.
	 */
	private int rainAlpha = 255;
	/**
	 * Alpha of the drifting cloud layers, raised or lowered by 25 per step depending on rising.
	 */
	private int cloudAlpha = 0;
	private int pop = 0;
	private String placeholderText = "";
	private WeatherCondition condition = WeatherCondition.CHANCE_OF_RAIN;
	private int humidity = 50;
	private boolean severe = false;
	private boolean snowing = false;
	private int temperature = 25;
	private int morningTemperature = 18;
	/**
	 * Pixel shift used downward for rain and snow and sideways for the drifting cloud; it wraps to
	 * -1.5 once it passes 8.
	 */
	private float cloudOffset = -0f;
	/**
	 * Phase counter advanced 0.9 per step; rising turns on at 9 or more and the phase restarts
	 * past 15.
	 */
	private float animProgress = -1.5f;
	/**
	 * Time of the last animation step, so a step happens at most once per 100 ms however often
	 * draw runs.
	 */
	private long lastFrameTime = 0;
	private boolean rising = false;
	private int maxOpacity = 100;
	private int defaultPop = 50;
	private int defaultWind = 0;
	private int defaultLimit = 3;
	private int defaultStep = 100/7;

	// Theme
	private Typeface typeface;
	private int highlightColor = Color.BLUE; 

	private float precipitationAmount = 0.0f;
	private long thunderElapsed = 0;
	/**
	 * Zero means the thunder cycle has not started; updateAnimation then starts it at the current
	 * time.
	 */
	private long thunderStart = 0;
	/**
	 * Display density factor that scales the text sizes, so 20*density gives 40 px at a density of
	 * 2.
	 */
	private float density = 0.0f;
	private String dayLabel = "";
	// Imagenes
	Bitmap bulletBitmap;
	private WindArrowView windDrawable;
	/**
	 * Starts true because initView already added this view to the controller; it is false only
	 * between a detach and the next attach.
	 */
	private boolean listening = true;
	
	public PeriodWeatherDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	/**
	 * Unknown keys map to NONE; a null key would throw NullPointerException at the first equals
	 * call.
	 */
	private ForecastDay parseDay(String day) {
		
		if( day.equals("current") ) {
			return ForecastDay.CURRENT;
		} else if( day.equals("day1") ) {
			return ForecastDay.DAY_ONE;
		} else if( day.equals("day2") ) {
			return ForecastDay.DAY_TWO;
		} else if( day.equals("day3") ) {
			return ForecastDay.DAY_THREE;
		} else if( day.equals("day4") ) {
			return ForecastDay.DAY_FOUR;
		} else if( day.equals("day5") ) {
			return ForecastDay.DAY_FIVE;
		} else if( day.equals("day6") ) {
			return ForecastDay.DAY_SIX;
		} else if( day.equals("day7") ) {
			return ForecastDay.DAY_SEVEN;
		}else {
			return ForecastDay.NONE;
		}
	}
	/**
	 * The controller must be obtainable from ServiceLocator before construction, because its
	 * activity is dereferenced right away for the typeface.
	 */
	private void initView() {	
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		this.weatherController = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());
		this.typeface = weatherController.getActivity().getRegularTypeface();
		dayKey = "day1";
		
		
		setBackgroundResource(R.drawable.blue951);
		// The arrow is built for the initial "day1" key, so it starts on the same day as this
		// view.
		windDrawable = new WindArrowView(getContext(), parseDay(dayKey));
		density = this.getResources().getDisplayMetrics().density;
		if( region==null ) {
			region = "national";
		}
		// model is always null during construction, so the tile starts GONE until setModel or
		// onModelChanged decides its visibility.
		if( model == null ) {
			this.setVisibility(GONE);
		}
		weatherController.addListener(this);
		this.setOnClickListener(this);
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// initView has registered the view and its wind arrow; after a detach both register again.
		if( !listening ) {
			weatherController.addListener(this);
			weatherController.addListener(windDrawable);
			listening = true;
		}
	}
	@Override
	protected void onDetachedFromWindow() {
		// The controller outlives the screen, so a detached view and its wind arrow are neither
		// kept nor called back.
		weatherController.removeListener(windDrawable);
		weatherController.removeListener(this);
		listening = false;
		super.onDetachedFromWindow();
	}
	/**
	 * Used when animation is off: with no offset and a rain alpha of 255, rain and snow draw in
	 * place at full opacity.
	 */
	private void resetAnimation() {
		this.animProgress =  -1.5f;
		this.cloudOffset = -0f;
		this.rainAlpha = 255;
		this.cloudAlpha = 255;
	}
	/**
	 * Example from the start: after 12 steps animProgress is about 9.3, so rising turns on at step
	 * 13, and at step 20 it has passed 15 and restarts. rainAlpha reaches 5 after 10 steps and is
	 * floored at 0 after that.
	 */
	private void updateAnimation() {
		if( (System.currentTimeMillis()-lastFrameTime)>100 ) {
			lastFrameTime = System.currentTimeMillis();
			long runningTime = System.currentTimeMillis();
			if( thunderStart==0 ) {
				thunderStart = runningTime;
			}			
			// thunderElapsed only advances here, so with animation off it stays where it was last
			// set.
			thunderElapsed = runningTime-thunderStart;
			if( cloudOffset>8 ) {
				cloudOffset = -1.5f;
				rainAlpha = 255;
			}
			if( animProgress>15 ) {
				animProgress = -1.5f;
				cloudAlpha = 0;
				rising = false;
			}
			if( animProgress>=9 ) {
				rising = true;
			}
			cloudOffset += 1f;
			animProgress += 0.9f;
		
			if( rising ) {
				cloudAlpha -= 25;
			} else {
				cloudAlpha += 25;
			}
			rainAlpha -= 25;
			if( rainAlpha < 0 ) rainAlpha=0;
		}
		
		// Posted on every call, even when the 100 ms throttle skipped the step, so the redraw loop
		// continues as long as draw keeps calling this.
		this.postInvalidateDelayed(100);
	}

	/**
	 * Called from the model when data=!null is available
	 */
	@Override
	public void onModelChanged(PlaceForecast forecast) {
		if( forecast != null ) {
			// The date comes from dayKey and the period from the current period; if that entry is
			// missing, all fields keep their earlier or default values.
			ForecastPeriod data = forecast.getForecast(ForecastUtils.getDayDate(parseDay(this.dayKey), this.weatherController), this.period);
			if( data!=null ) {
				this.condition = data.getCondition();
				this.temperature = data.getTempHigh();
				this.pop = data.getPrecipitation();
				// draw compares the precipitation amount with 5 to choose
				// the heavier rain bitmaps.
				this.precipitationAmount = data.getPrecipitationAmount();
				this.humidity = data.getHumidity();
				
				// Read separately for the MORNING part; if it is missing, the previous morning
				// value stays.
				ForecastPeriod morningData = forecast.getForecast(ForecastUtils.getDayDate(parseDay(this.dayKey), this.weatherController), DayPart.MORNING);
				if( morningData!=null ) {
					this.morningTemperature = morningData.getTempHigh();				
				}
				this.snowing = data.isSnowing();
				this.severe = data.isSevere();
			}
			
			// isShown is overridden below to depend on controller flags and the day and period,
			// not on window visibility, so this follows those flags.
			if( this.isShown() ) {
				this.setVisibility(VISIBLE);
			} else {
				this.setVisibility(GONE);
			}
	
			this.drawableStateChanged();
		}
	}
	  
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		final Paint paint = new Paint();
		final DisplayMode displayDataMode = weatherController.getDataType();
		
		paint.setTextSize(20*density);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias( true );
		paint.setTypeface( this.typeface );
		// Overwrites the weekday that setDay stored, so after any draw dayLabel holds the period
		// label.
		this.dayLabel = ForecastUtils.getPeriodLabel(this.period, this.getContext()); 

		canvas.drawText( this.dayLabel, this.getWidth()*0.2f, this.getHeight()*0.2f, paint);
		
		paint.setColor(Color.WHITE);
		paint.setTextSize(20*density);
		
		paint.setStrokeWidth(0.8f);
		
		if( displayDataMode.equals(DisplayMode.WEATHER_CONDITION) || displayDataMode.equals(DisplayMode.WEATHER_CONDITION)) {
		
			
			// The stored temperature is passed through celsiusToFahrenheit for the F unit, so the
			// field holds Celsius; the Fahrenheit text starts at 35% of the width instead of 38%.
			if( weatherController.getTemperatureUnit().equals(TemperatureUnit.F) ) {
				paint.setTextSize(20*density);
				paint.setStrokeWidth(1.3f);
				paint.setColor(Color.rgb(255, 255, 255));
				canvas.drawText( String.valueOf(ForecastUtils.celsiusToFahrenheit(this.temperature))+"\u00b0", this.getWidth()*0.35f, this.getHeight()*0.83f, paint);
			}else{			 	
				paint.setTextSize(24*density);
				paint.setColor(Color.rgb(0, 0, 153));
				paint.setTextSize(20*density);
				paint.setStrokeWidth(1.3f);
				paint.setColor(Color.rgb(255, 255, 255));
				canvas.drawText( String.valueOf(this.temperature)+"\u00b0", this.getWidth()*0.38f, this.getHeight()*0.83f, paint);
			}
			
			Bitmap weatherBitmap = BitmapLoader.load(R.drawable.clearsun);
			// && binds tighter than ||, so NIGHT always takes a moon while EVENING does only in
			// WINTER.
			if( this.period.equals(DayPart.NIGHT) || period.equals(DayPart.EVENING)&& weatherController.getSeason().equals(Season.WINTER)) {
				if (condition.equals(PARTLY_CLOUDY) || condition.equals(CLEAR)) {
					weatherBitmap = BitmapLoader.load(R.drawable.clearmoon);
				}else{
					weatherBitmap = BitmapLoader.load(R.drawable.clearmoon44);
				}
				
			}
			// save and the restore further down bracket every translate in the condition icon, so
			// none of the shifts leak past it.
			canvas.save();
			canvas.translate(this.getWidth()/4, this.getHeight()/4);
			bulletBitmap = BitmapLoader.load(R.drawable.bulletblue);
			// Every condition except PARTLY_CLOUDY and CLEAR goes back to the sun here, so at
			// night only those two keep a moon bitmap.
			if( !this.condition.equals(PARTLY_CLOUDY)  && !condition.equals(CLEAR)) {
				weatherBitmap = BitmapLoader.load(R.drawable.clearsun);
			}
			// These conditions swap in a smaller sun to sit behind their cloud layer.
			if( this.condition.equals(CHANCE_OF_RAIN)  || 
					this.condition.equals(CHANCE_OF_RAIN_QUESTION) ||
					this.condition.equals(MOSTLY_CLOUDY) ||
					this.condition.equals(QUITE_CLOUDY) ||
					this.condition.equals(WeatherCondition.chancetstorms) ||
					this.condition.equals(WeatherCondition.chancetstorms_question) ||
					this.condition.equals(WeatherCondition.THUNDERSTORM)) {
				weatherBitmap = BitmapLoader.load(R.drawable.clearsunsmall);
			}	
			
			
			
			// Only the listed conditions draw the sun or moon base at (2,1); the rest start
			// directly with their cloud, dust or fog layers.
			if( this.condition.equals(FEW_SHOWERS)  ||  this.condition.equals(CLEAR)  ||this.condition.equals(MIST) ||
					this.condition.equals(PARTLY_CLOUDY)||
					this.condition.equals(QUITE_CLOUDY)||
					this.condition.equals(MOSTLY_CLOUDY)||
					this.condition.equals(CHANCE_OF_RAIN)||
					this.condition.equals(WeatherCondition.CHANCE_OF_RAIN_QUESTION) ||
					this.condition.equals(WeatherCondition.chancetstorms) ||
					this.condition.equals(WeatherCondition.chancetstorms_question)||	
					this.condition.equals(WeatherCondition.SNOW_SHOWERS_QUESTION)|| 
					this.condition.equals(MOSTLY_SUNNY)) {

				canvas.drawBitmap( weatherBitmap , 2,1, null );
			}
			if( this.condition.equals(DUST_LOW_QUESTION) ) {
				canvas.drawBitmap( BitmapLoader.load(R.drawable.dust_low_question) , 2,1, null );
			}else if( this.condition.equals(DUST_LOW) ) {
				canvas.drawBitmap( BitmapLoader.load(R.drawable.dust_low) , 2,1, null );
			}else if( this.condition.equals(DUST_HIGH_QUESTION) ) {
				canvas.drawBitmap( BitmapLoader.load(R.drawable.dust_high_question) , 2,1, null );
			}else if( this.condition.equals(DUST_HIGH) ) {
				canvas.drawBitmap( BitmapLoader.load(R.drawable.dust_high) , 2,1, null );
			}
			if( this.condition.equals(PARTLY_CLOUDY)||this.condition.equals(MOSTLY_SUNNY)  ) {				
				// The cloud is placed a quarter of the base bitmap's scaled height down, minus 3
				// px.
				canvas.drawBitmap( BitmapLoader.load(R.drawable.smallcloudnew),2, weatherBitmap.getScaledHeight(canvas)/4-3, null );
			}
			//showers and another one for the showers
			if( this.condition.equals(FEW_SHOWERS) || this.condition.equals(SNOW_SHOWERS_QUESTION)||this.condition.equals(CHANCE_OF_RAIN) || this.condition.equals(CHANCE_OF_RAIN_QUESTION) 
					|| this.condition.equals(SNOW) || this.condition.equals(SNOW_SHOWERS) || this.condition.equals(
							CHANCE_OF_SNOW) || this.condition.equals(RAIN)  || this.condition.equals(WeatherCondition.SNOW_MIXED) 
					|| this.condition.equals(SOME_RAIN) || this.condition.equals(HEAVY_RAIN)|| this.condition.equals(HEAVY_RAIN_STORM)){
				// The single & evaluates both sides, which gives the same boolean result here.
				// RAIN with 6.0 gets the dark cloud, RAIN with 4.9 the normal one, and snow
				// conditions always get the normal one.
				if ((this.condition.equals(SOME_RAIN)||this.condition.equals(HEAVY_RAIN)||this.condition.equals(FEW_SHOWERS)||this.condition.equals(CHANCE_OF_RAIN)||this.condition.equals(RAIN))& (precipitationAmount >=5)) {
					canvas.drawBitmap( BitmapLoader.load(R.drawable.nuagesombre5250),2, 1, null );
				}else{
					canvas.drawBitmap( BitmapLoader.load(R.drawable.cloudynewpng ),2, 1, null );
				}				
			}
			//vertical clouds
			if( this.condition.equals(CLOUDY) || this.condition.equals(MOSTLY_CLOUDY) || this.condition.equals(QUITE_CLOUDY) ) {
				canvas.drawBitmap( BitmapLoader.load(R.drawable.cloudgrey) ,2, 1, null );
			}
			//thunderstorms
			if( this.condition.equals(WeatherCondition.chancetstorms) || 	  
					this.condition.equals(WeatherCondition.chancetstorms_question)|| 
					this.condition.equals(WeatherCondition.THUNDERSTORM)||
					this.condition.equals(WeatherCondition.HEAVY_RAIN_STORM)||
					this.condition.equals(WeatherCondition.chancetstormswithout)){
				// With animation on, the dark cloud shows for the first second of each thunder
				// cycle. Between 1000 and 2000 ms, one frame draws the white cloud and bolt and
				// zeroes the timer, so the next step restarts the cycle.
				if (thunderElapsed<1000 || thunderElapsed>2000){					
					canvas.drawBitmap( BitmapLoader.load(R.drawable.nuagesombre5250) , 2, 1, null );	
				}
				if (this.thunderElapsed>2000){
					thunderElapsed = 0;
					thunderStart = 0;
				}
				// lightning flash between one and two seconds
				if (this.thunderElapsed>1000 && this.thunderElapsed<=2000){
					canvas.drawBitmap( BitmapLoader.load(R.drawable.nuagesombre5250white) , 2, 1, null );
					// The x position is a quarter of the bullet width in integer pixels, so a 40
					// px bullet gives 40 - 30 = 10.
					canvas.drawBitmap( BitmapLoader.load(R.drawable.smallthunder), bulletBitmap.getWidth()-(bulletBitmap.getWidth()*3/4),this.getHeight()/4, null );					
					thunderElapsed = 0;
					thunderStart = 0;
				}
				// Without animation, thunderElapsed never advances, so the dark cloud and this
				// fixed bolt are drawn every time.
				if( !weatherController.isAnimatedIcons() ) {
					canvas.drawBitmap( BitmapLoader.load(R.drawable.smallthunder), bulletBitmap.getWidth()-(bulletBitmap.getWidth()*3/4),this.getHeight()/4, null );
				}
			}				
			if( this.condition.equals(WeatherCondition.chancetstorms_question) || 
					this.condition.equals(CHANCE_OF_RAIN_QUESTION) || 
					this.condition.equals(SNOW_SHOWERS_QUESTION) || 
					this.condition.equals(WeatherCondition.SNOW_QUESTION)||
					this.condition.equals(WeatherCondition.SOME_RAIN_QUESTION)) {
				canvas.drawBitmap(BitmapLoader.load( R.drawable.question ) , 0, 2, paint );
			}		
			if(  this.condition.equals(FOG) ) {
				// Uses the inverse of the rain alpha, so the fog grows more opaque as the rain
				// fades over a cycle.
				paint.setAlpha(255-rainAlpha);
				canvas.drawBitmap( BitmapLoader.load(R.drawable.fogsmall), 2,1, paint );			
			}	
			if(  this.condition.equals(MIST) ) {
				paint.setAlpha(255-rainAlpha);
				if( !weatherController.isAnimatedIcons() ) {
					paint.setAlpha(255);
				}
				
				canvas.drawBitmap( BitmapLoader.load(R.drawable.fogsmall), -10,10, paint );
			}		
	
			if( this.condition.equals(WeatherCondition.SOME_RAIN)|| this.condition.equals(WeatherCondition.HEAVY_RAIN_STORM)|| this.condition.equals(WeatherCondition.HEAVY_RAIN)||this.condition.equals(FEW_SHOWERS)||this.condition.equals(RAIN)||this.condition.equals(CHANCE_OF_RAIN)||this.condition.equals(WeatherCondition.CHANCE_OF_RAIN_QUESTION)||
					this.condition.equals(WeatherCondition.chancetstorms) ||
					this.condition.equals(WeatherCondition.chancetstorms_question) || 
					this.condition.equals(WeatherCondition.THUNDERSTORM)||
					this.condition.equals(WeatherCondition.SNOW_MIXED) ) {
				// The downward shift is undone right after the drops are drawn, so the layers
				// drawn later are not moved.
				if( weatherController.isAnimatedIcons() )	canvas.translate( 0, cloudOffset );
				
				paint.setAlpha(rainAlpha);
				
				
				if (precipitationAmount>=5){
					canvas.drawBitmap( BitmapLoader.load(R.drawable.goutefortepluie4829), 2,this.getHeight()/5, paint );
				}else{
					canvas.drawBitmap( BitmapLoader.load(R.drawable.goutepluie), 2,this.getHeight()/5, paint );
				}
				if( weatherController.isAnimatedIcons() ) canvas.translate( 0, -cloudOffset );
				
			}	
			if( this.condition.equals(SNOW) ||this.condition.equals(SNOW)||this.condition.equals(CHANCE_OF_SNOW) ||this.condition.equals(SNOW_SHOWERS)||this.condition.equals(WeatherCondition.SNOW_MIXED)) {
				if( weatherController.isAnimatedIcons() ) canvas.translate( 0, cloudOffset );
				paint.setAlpha(rainAlpha);
				canvas.drawBitmap( BitmapLoader.load(R.drawable.smallsnow), 2,this.getHeight()/5, paint );
				if( weatherController.isAnimatedIcons() ) canvas.translate( 0, -cloudOffset );
			}
			
			// These three conditions never overlap, so at most one sideways translate is applied
			// before the restore.
			if( this.condition.equals(PARTLY_CLOUDY) && weatherController.isAnimatedIcons() ) {
				canvas.translate( cloudOffset, 0 );
				paint.setAlpha(cloudAlpha);
				canvas.drawBitmap( BitmapLoader.load(R.drawable.smallcloudnew), 3,weatherBitmap.getScaledHeight(canvas)/4, paint );
			}	
			
			if( (this.condition.equals(HEAVY_RAIN)||this.condition.equals(HEAVY_RAIN_STORM) ||this.condition.equals(FEW_SHOWERS) ||this.condition.equals(SOME_RAIN)||this.condition.equals(CHANCE_OF_RAIN)||this.condition.equals(RAIN)) && weatherController.isAnimatedIcons() ) {
				canvas.translate( cloudOffset, 0 );
				paint.setAlpha(cloudAlpha);
				canvas.drawBitmap( BitmapLoader.load( R.drawable.cloudynewsmall ) , 2, weatherBitmap.getScaledHeight(canvas)/4-3, paint );
				
			}if( (this.condition.equals(CLOUDY)||this.condition.equals(QUITE_CLOUDY)||this.condition.equals(MOSTLY_CLOUDY)) && weatherController.isAnimatedIcons() ) {
				canvas.translate( cloudOffset, 0 );
				paint.setAlpha(cloudAlpha);
				canvas.drawBitmap( BitmapLoader.load(R.drawable.cloudgreysmall), 2, weatherBitmap.getScaledHeight(canvas)/4-3, paint );
			}
			
			canvas.restore();
			
			// Animated frames continue through updateAnimation; static frames clear the animation
			// state and request one more redraw.
			if( weatherController.isAnimatedIcons() ) {
				this.updateAnimation();
			}
			else {
				this.resetAnimation();
				this.postInvalidate();
			}		
		}else if(displayDataMode.equals(DisplayMode.WIND)) {
			canvas.translate( this.getWidth()/3, this.getHeight()/2 );

			windDrawable.draw(canvas); // The view draws everything concerning the arrow wind itself - see WindArrowView
			// The wind arrow is redrawn every 400 ms only when icons are animated.
			if( weatherController.isAnimatedIcons() )	this.postInvalidateDelayed(400);
		}else if(displayDataMode.equals(DisplayMode.HUMIDITY)) {	
			canvas.translate( this.getWidth()/6, this.getHeight()/5 );
			Bitmap humidityDrop = BitmapLoader.load(R.drawable.pot100);
			
			// Humidity above 80 keeps pot100; 50 to 80 gives pot50, 25 to 49 gives pot25 and 0 to
			// 24 gives pot10. For example, 65 picks pot50.
			if (humidity<=80 && humidity>=50){
				humidityDrop = BitmapLoader.load(R.drawable.pot50);
			}else if (humidity<50 && humidity>=25){
				humidityDrop = BitmapLoader.load(R.drawable.pot25);
			}else if (humidity<25 && humidity>=0){
				humidityDrop = BitmapLoader.load(R.drawable.pot10);
			}
			
			
			
			canvas.drawBitmap(humidityDrop, 0, 0, paint);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(0.8f);
			canvas.drawText( String.valueOf(humidity), this.getWidth()*0.22f, this.getHeight()*0.65f, paint);
			
			
		}else if(displayDataMode.equals(DisplayMode.POP)) {
			canvas.translate( this.getWidth()/5, this.getHeight()/4 );	
			Bitmap umberlla = BitmapLoader.load(R.drawable.umberllafull32);
			// pop of 80 or more keeps the full umbrella; 51 to 79, 25 to 50 and 1 to 24 pick
			// smaller fills, and exactly 0 picks the empty one. For example, 50 picks
			// umberlla5032.
			if (pop<80 && pop>50){
				umberlla = BitmapLoader.load(R.drawable.umberlla2out332);
			}else if (pop<=50 && pop>=25){
				umberlla = BitmapLoader.load(R.drawable.umberlla5032);
			}else if (pop<25 && pop>0){
				umberlla = BitmapLoader.load(R.drawable.umberlla1out32);
			}else if (pop==0){
				umberlla = BitmapLoader.load(R.drawable.umberllaempty32);
			}
			
			canvas.drawBitmap(umberlla, 0, 0, paint);			
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(0.8f);
			// The percentage is drawn at half the label size, at 10% of the width and 45% of the
			// height after the translate.
			paint.setTextSize(10*density);
			canvas.drawText( String.valueOf(pop), this.getWidth()*0.1f, this.getHeight()*0.45f, paint);
					
		}
		
	}
	
	@Override
	public boolean isShown() {
		// Hidden when the controller disables period views or forecasts, and always for the night
		// part of DAY_SEVEN; the superclass window check is not consulted.
		return !weatherController.isPeriodViewDisabled() &&
				!weatherController.isForecastDisabled() && !(parseDay(dayKey).equals(ForecastDay.DAY_SEVEN) && period.equals(DayPart.NIGHT));
	}
	@Override
	public void refresh() {
		// Reads the current model again for the current day and period, then schedules a redraw;
		// with no model set only the redraw happens.
		this.onModelChanged(this.model);
		this.postInvalidate();
	}
	
	/**
	 * NONE leaves the label and key unchanged but is still passed to the wind arrow. The day label
	 * needs at least three characters, or substring throws StringIndexOutOfBoundsException.
	 */
	public void setDay(ForecastDay day) {
		if(!day.equals(ForecastDay.NONE) ) {		

			String weekday = ForecastUtils.getDayLabel( day, weatherController.getFormattedDate() );
			weekday = ForecastUtils.translateWeekday(weekday.substring(0, 3).toUpperCase(), getResources());
			dayLabel = weekday;
		
			switch (day) {
			case CURRENT:
				this.dayKey = "day1";
				break;
			case DAY_ONE:
				this.dayKey = "day1";
				break;
			case DAY_TWO:
				this.dayKey = "day2";
				break;
			case DAY_THREE:
				this.dayKey = "day3";
				break;
			case DAY_FOUR:
				this.dayKey = "day4";
				break;
			case DAY_FIVE:
				this.dayKey = "day5";
				break;
			case DAY_SIX:
				this.dayKey = "day6";
				break;
			case DAY_SEVEN:
				this.dayKey = "day7";
				break;
			}
		}
		windDrawable.setDay(day);
	}
	
	/**
	 * A null forecast throws NullPointerException at addListener; visibility is settled here at
	 * once, without waiting for data.
	 */
	public void setModel(PlaceForecast placeForecast) {
		this.model = placeForecast;
		windDrawable.setModel(placeForecast);
		placeForecast.addListener(this);

		if( isShown() ) {
			this.setVisibility(VISIBLE);
		} else {
			this.setVisibility(GONE);
		}
	}
	/**
	 * Only stores the period; the matching data is read on the next onModelChanged or refresh.
	 */
	public void setPeriod(DayPart period) {
		this.period = period;
		windDrawable.setPeriod(period);
	}
	public String getCityName() {
		return cityName;
	}
	public PlaceForecast getModel() {
		return model;
	}
	
	@Override
	public void onClick(View v) {
		
	}
}
