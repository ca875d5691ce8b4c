/*
 * Shows today's sunrise, sunset, moonrise and moonset times for one city, and sets two drawables
 * to the current place of the sun and moon along their arcs. The city id comes from the fragment
 * arguments. A copy cached in CityStore is used directly; otherwise the forecast is fetched and
 * converted through CityStore. showEphemeride runs computeTimes, which fills the four time arrays
 * shared as fields, then updateDrawables reads their hours and the texts are set. onCreateView
 * must run first, because showEphemeride writes to the views it looks up.
 */
package app.weather.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import com.apps.managers.Forecast;
import com.apps.managers.Forecasts;
import com.apps.mainpage.BaseWidgetFragment;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.italy.R;

import util.AstroCalculator;
import app.weather.util.ServiceLocator;
import app.weather.CityStore;
import app.weather.PlaceForecast;
import app.weather.WeatherController;
import app.weather.WeatherController2;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EphemerideFragment extends BaseWidgetFragment
{
	private View rootView;
	private ImageView sunImage, moonImage;
	private TextView sunBeginText, sunEndText, moonBeginText, moonEndText;
	private String cityName;
	private String cityId;
	/**
	 * Each array comes from AstroCalculator.toTimeArray; the code reads index 3 as the hour and
	 * index 4 as the minute.
	 */
	private int[] sunRiseTimes, sunSetTimes, moonRiseTimes, moonSetTimes;
	
	@Override
	public String getSubtitle()
	{
		return "";
	}
	
	@Override
	public void onAnimationEnd(Animation animation)
	{
		WeatherController weatherController = (WeatherController) ServiceLocator.getService(WeatherController2.class
				.getName());
		MainActivity ma = weatherController.getActivity();
		ma.restoreFragment(ma.getString(R.string.drawer_weather_forecast_map_title), null);

	}
	
	@Override
	public void onAnimationRepeat(Animation animation)
	{		
	}
	
	@Override
	public void onAnimationStart(Animation animation)
	{		
	}

	// Maps the current hour onto one of the 7 drawable levels between rise (0) and set (6)
	private void updateDrawables() 	{
		
		// This hour uses the device's clock and time zone, while the rise and set hours carry the
		// city's offset.
		int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		
		// Casting to float avoids integer division. When the set hour is below the rise hour, the
		// event passes midnight and the span becomes set + 24 - rise. For example, moonrise 20 and
		// moonset 8 give 12 hours; at 22 the position is 2/12, so the level is round(1.0) = 1.
		float sunPosition = (float)(currentHour - sunRiseTimes[3])/(float)((sunSetTimes[3] - sunRiseTimes[3]) < 0 ? ((sunSetTimes[3] + (24 - sunRiseTimes[3]))): (sunSetTimes[3] - sunRiseTimes[3]));
		// Rounded values outside 0..6 become 6. With a sun from 6 to 18: at 12 the level is
		// round(0.5 * 6) = 3; at 19 the position is 13/12, round(6.5) = 7, so the level is 6; at
		// 21 the position is 1.25, above 1.2, and the next line turns it into 0, as it does for
		// any negative position.
		int sunLevel = Math.round(sunPosition * 6) >= 0 && Math.round(sunPosition * 6) <= 6 ? Math.round(sunPosition * 6) : 6;
		sunLevel = sunLevel == 6 && (sunPosition > 1.2 || sunPosition < 0) ? 0 : sunLevel;
				
		float moonPosition = (float)(currentHour - moonRiseTimes[3])/(float)((moonSetTimes[3] - moonRiseTimes[3]) < 0 ? ((moonSetTimes[3] + (24 - moonRiseTimes[3]))): (moonSetTimes[3] - moonRiseTimes[3]));
		int moonLevel = Math.round(moonPosition * 6) >= 0 && Math.round(moonPosition * 6) <= 6 ? Math.round(moonPosition * 6) : 6;
		moonLevel = moonLevel == 6 && (moonPosition > 1.2 || moonPosition < 0) ? 0 : moonLevel;
		
		sunImage.getDrawable().setLevel(sunLevel);
		moonImage.getDrawable().setLevel(moonLevel);
    }
	
	private void showEphemeride(PlaceForecast result)
	{
		double city_lat = result.getLatitude();
		// Latitude and longitude arrive in degrees and are converted in computeTimes. The offset
		// is added to hours, so it counts whole hours.
		double city_lon = result.getLongitude();
		int utcOffset = result.getGmtOffset();
		this.computeTimes(city_lat, city_lon, utcOffset);	
		// computeTimes stops at the first event that does not occur (a polar day or night), so
		// without a moonset some arrays are null: the texts and levels keep what they show.
		if (moonSetTimes == null) {
			// computeTimes clears all four arrays and assigns moonSetTimes last, so a non-null
			// moonSetTimes means the other three are set.
			return;
		}
		// The hours are already within 0..23 here (wrapHour).
		updateDrawables();

		if(sunRiseTimes[3] >= 24)
		{
			sunRiseTimes[3] = sunRiseTimes[3] - 24;
		}
		if (sunSetTimes[3] >= 24) {
			sunSetTimes[3] = sunSetTimes[3] - 24;
		}


		// The texts read like 6h05: the hour is unpadded and the minute is padded to two digits.
		// Minutes are not shifted by the offset.
		sunBeginText.setText(sunRiseTimes[3] + "h"   
				+ String.format(Locale.FRANCE, "%02d", sunRiseTimes[4]));

		sunEndText.setText(sunSetTimes[3] + "h"   
				+ String.format(Locale.FRANCE, "%02d", sunSetTimes[4]));

		moonBeginText.setText(moonRiseTimes[3] + "h"   
				+ String.format(Locale.FRANCE, "%02d", moonRiseTimes[4]));

		moonEndText.setText(moonSetTimes[3] + "h"   
				+ String.format(Locale.FRANCE, "%02d", moonSetTimes[4]));		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{	
		rootView = inflater.inflate(R.layout.view_ephemeride, container, false);
		
		sunImage = (ImageView) rootView.findViewById(R.id.sun_ephemeride);
		sunImage.setImageDrawable(ContextCompat.getDrawable(MeteoMaroc.getAppContext(), R.drawable.ephemeride_sun_postitions));
		// Both drawables start at level 5 and stay there until times are computed.
		sunImage.getDrawable().setLevel(5);
		
		sunBeginText = (TextView) rootView.findViewById(R.id.sun_begin_time);
		sunEndText = (TextView) rootView.findViewById(R.id.sun_end_time);
		
		moonImage = (ImageView) rootView.findViewById(R.id.moon_ephemeride);
		moonImage.setImageDrawable(ContextCompat.getDrawable(MeteoMaroc.getAppContext(), R.drawable.ephemeride_moon_positions));
		moonImage.getDrawable().setLevel(5);
		
		moonBeginText = (TextView) rootView.findViewById(R.id.moon_begin_time);
		moonEndText = (TextView) rootView.findViewById(R.id.moon_end_time);
		
		
		// getArguments() must be non-null and hold KEY_CITY_ID, which keys both the CityStore
		// lookup and the request.
		cityName = getArguments().getString("KEY_CITY_DISPLAYED_NAME");
		cityId = getArguments().getString("KEY_CITY_ID");
		
		CityStore cityStore = (CityStore) ServiceLocator.getService(CityStore.class.getName());		
		final PlaceForecast result = cityStore.getCity(cityId);
		if (result != null)
		{				
			showEphemeride(result);
		}
		else
		{
			final WeatherController weatherController = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());

			// The request reuses the controller's common parameters, puts the city id under both
			// "id" and "cityid", sets the city forecast key as the api name, and times out after
			// 12000 ms.
			Map<String, List<String>> map = weatherController.buildRequestParams();	
			map.put("id", Arrays.asList(cityId));
			map.put("api", Arrays.asList(WeatherController2.CITY_FORECAST_KEY));
			map.put("cityid", Arrays.asList(cityId));			

			final WeatherController2 weatherController2 = (WeatherController2) weatherController;

			Ion.with(MeteoMaroc.getAppContext()).load("POST", weatherController2.indexUrl).setTimeout(12000)
					.setBodyParameters(map).as(new TypeToken<Forecasts>() {}).setCallback(new FutureCallback<Forecasts>() {
				@Override
				public void onCompleted(Exception ex, Forecasts result) {
					// On an error or an empty answer nothing is drawn. Otherwise each forecast
					// with a non-empty city id is converted and drawn in turn, so the last one
					// wins.
					if (ex == null && result != null && result.getForecasts() !=  null) {
						for (Forecast f : result.getForecasts()) {
							CityStore cityStore = (CityStore) ServiceLocator.getService(CityStore.class.getName());
							if (f != null && f.getCityid() != null && !"".equals(f.getCityid())) {
								showEphemeride(cityStore.buildForecast(f));
							}
						}
					}
				}
			});
		}
		
		return rootView;
	}
	
	/**
	 * The result stays within 0..23 only while rawHour + utc + 24 is not negative; for example, 0
	 * - 25 gives -1 % 24 = -1.
	 */
	private int wrapHour (int utc, int rawHour) {
		
		// Adds the UTC offset to the hour and wraps the result into 0..23. For example, 22 + 2
		// gives 0, 23 + 2 gives 1 and 1 - 3 gives 22.
		return (rawHour + utc + 24) % 24;
	}
	
	private void computeTimes(double city_lat, double city_lon, int uct) {
		// Clearing all four first means that a failure inside the try leaves every array from the
		// failing step onward null, rather than holding an earlier city's times.
		sunRiseTimes = sunSetTimes = moonRiseTimes = moonSetTimes = null;
		try {
			// The latitude and longitude parameters take radial measure
			double kPI = 3.14159265358979323846;
			double kPI_180 = kPI / 180.0;

			// Today's date at hour, minute and second zero goes to the calculator. Afterwards only
			// index 3 of each array is shifted by the offset; the other fields stay as returned.
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1; // Calendar months are 0-based
			int day = calendar.get(Calendar.DAY_OF_MONTH); // Day of month
			int hour = 0; 
			int minute = 0;
			int second = 0;

			AstroCalculator astroCalculator = new AstroCalculator(year, month, day, hour, minute, second, city_lat * kPI_180, city_lon * kPI_180);

			astroCalculator.setHorizon(AstroCalculator.Horizon.HORIZON_34arcmin);

			astroCalculator.compute();

			sunRiseTimes = AstroCalculator.toTimeArray(astroCalculator.sunrise);
			sunRiseTimes[3] = this.wrapHour(uct, sunRiseTimes[3]);
			sunSetTimes = AstroCalculator.toTimeArray(astroCalculator.sunset);
			sunSetTimes[3] = this.wrapHour(uct, sunSetTimes[3]);

			moonRiseTimes = AstroCalculator.toTimeArray(astroCalculator.moonrise);
			// wrapHour already keeps every hour within 0..23.
			if (wrapHour(uct, moonRiseTimes[3]) >= 24) {
				moonRiseTimes[3] = wrapHour(uct, moonRiseTimes[3]) - 24;
			} else {
				moonRiseTimes[3] = wrapHour(uct, moonRiseTimes[3]);
			}
			moonSetTimes = AstroCalculator.toTimeArray(astroCalculator.moonset);
			moonSetTimes[3] = this.wrapHour(uct, moonSetTimes[3]);

		} catch (Exception e) {
			
			
		}

	}
}
