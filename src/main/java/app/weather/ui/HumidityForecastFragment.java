/*
 * Shows a multi-day humidity chart and a precipitation chart for one city, above a horizontal list
 * of weekday labels, one per forecast day reported by the controller. onCreateView shows a cached
 * forecast when it holds a first daily entry. Otherwise it posts a daily forecast request with Ion
 * and shows each returned forecast. showForecast turns the forecast into per-day values: noon
 * humidity, 45 when missing, and rounded daily precipitation. The list and both charts take their
 * length from wc.getForecastDays(), and scrolling the list shifts both charts by the same offset.
 */
package app.weather.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.mainpage.BaseWidgetFragment;
import com.apps.managers.Forecast;
import com.apps.managers.Forecasts;
import com.apps.views.HumidityChartView;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.italy.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.google.gson.reflect.TypeToken;
import app.weather.util.ConditionResolver;
import app.weather.util.ForecastUtils;
import app.weather.util.ServiceLocator;
import app.weather.CityStore;
import app.weather.DayPart;
import app.weather.ForecastDay;
import app.weather.PlaceForecast;
import app.weather.PlaceRepository;
import app.weather.WeatherController;
import app.weather.WeatherController2;

public class HumidityForecastFragment extends BaseWidgetFragment {

    HumidityChartView humidityChart, precipitationChart;
    PlaceForecast forecast;

    HumidityAdapter adapter;

    private View rootView;
    private String cityName, cityId;

    int extraHeight=0;

    public HumidityForecastFragment() { }

    
    /**
     * Returns the NOON humidity of the given day, looking the period up by the date string
     * ForecastUtils.getDayDate builds for that day; yields 45 when p is null or has no NOON entry
     * for that date.
     */
    private int getHumidityForDay(ForecastDay day, PlaceForecast p){
    	{
    		ServiceLocator locator = ServiceLocator.INSTANCE;
    		int h = 45;
    		WeatherController wc = (WeatherController) locator.getService(WeatherController2.class.getName());
            String date = ForecastUtils.getDayDate(day, wc);
    		
    		if (p != null) {
    			if (p.getForecast(date, DayPart.NOON) != null)
    				h = p.getForecast(date, DayPart.NOON).getHumidity();
    		}
    		
    		return h;
    	}
    }

    /**
     * Adds up the MORNING, NOON, EVENING and NIGHT amounts and rounds the sum; a missing part
     * counts as 0. Four parts of 0.6 sum to 2, and 2.5 plus 1.5 gives 4.
     */
    private int getPrecipitationForDay(ForecastDay day, PlaceForecast p){
    	{
    		float h = 0;
    		float h1 = 0, h2 = 0, h3 = 0;
    		
    		if (p != null) {
    			if (p.getForecastAt(day, DayPart.MORNING) != null)
    				h = p.getForecastAt(day, DayPart.MORNING).getPrecipitationAmount();
    			if (p.getForecastAt(day, DayPart.NOON) != null)
    				h1 = p.getForecastAt(day, DayPart.NOON).getPrecipitationAmount();
    			if (p.getForecastAt(day, DayPart.EVENING) != null)
    				h2 = p.getForecastAt(day, DayPart.EVENING).getPrecipitationAmount();
    			if (p.getForecastAt(day, DayPart.NIGHT) != null)
    				h3 = p.getForecastAt(day, DayPart.NIGHT).getPrecipitationAmount();
    		}
    		
    		return Math.round(h+h1+h2+h3);
    	}
    }
    
    /**
     * Builds one value per forecast day, day i taken from ConditionResolver.getForecastDay(i), and
     * feeds both charts; isAdded stops callbacks that arrive after the fragment has been detached.
     */
    private void showForecast(PlaceForecast tmp)
    {
        if (this.isAdded()) {
            ServiceLocator locator = ServiceLocator.INSTANCE;
            WeatherController wc = (WeatherController) locator.getService(WeatherController2.class.getName());

            int days = wc.getForecastDays();

            // never filled; passed to the humidity chart as its second label set
            final String[] secondaryLabels = new String[days];

            final float[] humidityV = new float[days];
            final String[] humidityT = new String[days];

            final float[] precipitationV = new float[days];
            final String[] precipitationT = new String[days];

            for (int i = 0; i < days; i++)
            {
                humidityV[i] = getHumidityForDay(ConditionResolver.getForecastDay(i), tmp);
                // Labels are the int part of each value, so humidity 62 is shown as "62".
                humidityT[i] = String.valueOf((int)humidityV[i]);

                precipitationV[i] = getPrecipitationForDay(ConditionResolver.getForecastDay(i), tmp);
                precipitationT[i] = String.valueOf((int)precipitationV[i]);
            }

            // The range comes from a sorted copy of the humidity values; for 40, 55 and 70 minVal
            // is 40 and the range passed is 30.
            float pt[] = humidityV.clone();
            Arrays.sort(pt);
            float bestParam = pt[0];
            float worstParam = pt[pt.length - 1];


            pt = humidityV.clone();
            Arrays.sort(pt);
            float minVal = pt[0];
            float maxVal = pt[pt.length - 1];

            this.forecast = tmp;

            // The humidity chart plots humidity with precipitation as its second series, labelled
            // with the humidity labels.
            humidityChart.setData(humidityV, precipitationV, humidityT, secondaryLabels,
                    (maxVal - minVal), minVal, true, true);
            adapter.notifyDataSetChanged();
            humidityChart.startAnimation();

            // The precipitation chart gets its own range from the precipitation values; those
            // values and labels fill both of its series, and its last flag is false.
            pt = precipitationV.clone();
            Arrays.sort(pt);
            bestParam = pt[0];
            worstParam = pt[pt.length - 1];

            pt = precipitationV.clone();
            Arrays.sort(pt);
            minVal = pt[0];
            maxVal = pt[pt.length - 1];
            precipitationChart.setData(precipitationV, precipitationV, precipitationT, precipitationT,
                    (maxVal - minVal), minVal, true, false);
            adapter.notifyDataSetChanged();
            precipitationChart.startAnimation();
        }
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	rootView = inflater.inflate(R.layout.widget_humidityforecast, container,	false);

    	
    	MeteoMaroc.getAppContext().getResources().getDisplayMetrics();
        humidityChart = (HumidityChartView) rootView.findViewById(R.id.hourlyChartV);

        precipitationChart = (HumidityChartView) rootView.findViewById(R.id.precipitationchart);
        // Only the precipitation chart is given the 0.7 percentage; the humidity chart keeps
        // whatever its view sets by default.
        precipitationChart.setChartPercentage(0.7f);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.hourlyRv);
		adapter = new HumidityAdapter();

		LinearLayoutManager layoutManager = new LinearLayoutManager(MeteoMaroc.getAppContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.HORIZONTAL));
        recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
    	recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(new HumidityScrollListener());

		ServiceLocator locator = ServiceLocator.INSTANCE;
	 	final PlaceRepository cs = (CityStore) locator.getService(CityStore.class.getName());
		final WeatherController wc = (WeatherController) locator.getService(WeatherController2.class.getName());
		Bundle b = this.getArguments();
		this.cityName = b.getString("KEY_CITY_DISPLAYED_NAME");
		this.cityId = b.getString("KEY_CITY_ID");
            // A cached forecast is shown only when it holds the days, not just the hours.
            // The fetch uses the daily CITY_FORECAST_KEY.
            PlaceForecast tmp = cs.getCity(this.cityId);
            if (tmp != null && tmp.getDailyForecast(ForecastDay.DAY_ONE) != null) {
                showForecast(tmp);
            } else {
                Map<String, List<String>> params = wc.buildRequestParams();
                params.put("id", Arrays.asList(this.cityId));
                params.put("api", Arrays.asList(WeatherController2.CITY_FORECAST_KEY));
                params.put("cityid", Arrays.asList(this.cityId));

                // POSTs the request to the controller's indexUrl with a 12000 ms timeout; the cast
                // requires wc to be a WeatherController2.
                Ion.with(MeteoMaroc.getAppContext()).load("POST", ((WeatherController2) wc).indexUrl)
                        .setTimeout(12000).setBodyParameters(params)
                        .as(new TypeToken<Forecasts>(){})
                        .setCallback(new FutureCallback<Forecasts>() {

                    @Override
                    public void onCompleted(Exception error, Forecasts f) {
                        // There is no Firestore fallback here: an error or null reply leaves both
                        // charts without data.
                        if (error == null && f != null) {
                            if (f.getForecasts() != null)
                                for (Forecast forecast : f.getForecasts()) {
                                    ServiceLocator locator = ServiceLocator.INSTANCE;
                                    CityStore cs = (CityStore) locator.getService(CityStore.class.getName());
                                    // Each returned forecast is built with buildForecast and shown
                                    // in turn, so the last one stays on screen.
                                    showForecast(cs.buildForecast(forecast));
                                }
                        }
                    }
                });
            }
    	return rootView;
    }

	@Override
	public int getPosition() {
		// Returns extraHeight, which starts at 0.
		return this.extraHeight;
	}
    
    class HumidityViewHolder extends RecyclerView.ViewHolder {
        TextView timeText, hourText;

        public HumidityViewHolder(View itemView) {
            super(itemView);
            hourText = (TextView) itemView.findViewById(R.id.hour);
            timeText = (TextView) itemView.findViewById(R.id.timeTv);
        }
    }
    
    class HumidityAdapter extends RecyclerView.Adapter<HumidityViewHolder> {

        @Override
        public HumidityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.weather_forecast_humidity_item, parent, false);
            return new HumidityViewHolder(v);
        }

        @Override
        public int getItemCount() {
        	// The row count equals the chart array length used in showForecast, so each row lines
        	// up with one chart point; it does not depend on whether a forecast was loaded.
        	ServiceLocator locator = ServiceLocator.INSTANCE;
    		WeatherController wc = (WeatherController) locator.getService(WeatherController2.class.getName());
    		
            return wc.getForecastDays();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }
        
        @Override
        public void onBindViewHolder(final HumidityViewHolder holder, int position) {

        	ServiceLocator locator = ServiceLocator.INSTANCE;
            WeatherController wc = (WeatherController) locator.getService(WeatherController2.class.getName());

            String dayDate = ForecastUtils.getDayDate(ForecastUtils.dayFromIndex(position), wc);

            // The day name for this position is cut to its first three characters, so it must have
            // at least three, then upper-cased and passed to translateWeekday for the
            // resource-based label.
            String str = ForecastUtils.formatDayName(position, wc.getFormattedDate());

            str = str.substring(0, 3);
            str = ForecastUtils.translateWeekday(str.toUpperCase(), getResources());

            holder.timeText.setText(str);

            Date Now = new Date();
            DateFormat smdt = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Now = smdt.parse(wc.getFormattedDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar mycal = Calendar.getInstance();
            mycal.setTime(Now);
            mycal.add(Calendar.DATE, position);
        }
    }
    
    class HumidityScrollListener extends RecyclerView.OnScrollListener {
    	@Override
    	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		    // Both charts shift by the same negative scroll offset, so their points stay above the
		    // matching day rows.
		    humidityChart.setDrawTranslateX(-recyclerView.computeHorizontalScrollOffset());
            precipitationChart.setDrawTranslateX(-recyclerView.computeHorizontalScrollOffset());

        }
    }
    
    
    
	/**
	 * The animation callbacks have empty bodies, so animation events trigger nothing in this
	 * fragment.
	 */
	@Override
	public void onAnimationEnd(Animation arg0) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	/**
	 * The subtitle is the localised humidity widget name from resources.
	 */
	@Override
	public String getSubtitle() {
		return getString(R.string.humidity_widget_name);
	}
}
