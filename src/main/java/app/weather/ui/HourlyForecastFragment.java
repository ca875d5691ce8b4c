/*
 * Shows an hour-by-hour forecast for one city. It draws a chart of each period's high temperature
 * above a horizontal list of period rows, with two extra rows marking sunrise and sunset.
 * onCreateView reads the city id from the arguments and shows a cached forecast when it has
 * periods. Otherwise it posts a request with Ion, and falls back to a Firestore document when that
 * request fails and Firestore is enabled. Every path ends in showForecast, which stores the
 * forecast, recomputes the two marker positions and refreshes chart and adapter. Scrolling the
 * list shifts the chart by the same offset.
 */
package app.weather.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.mainpage.BaseWidgetFragment;
import com.apps.managers.Forecast;
import com.apps.managers.Forecasts;
import com.apps.views.AdvancedHourlyChartView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.italy.R;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.koushikdutta.async.future.FutureCallback;
import com.google.gson.Gson;
import com.koushikdutta.ion.Ion;
import com.google.gson.reflect.TypeToken;
import app.weather.util.ForecastUtils;
import app.weather.util.ServiceLocator;
import app.weather.CityStore;
import app.weather.DayPart;
import app.weather.ForecastPeriod;
import app.weather.PlaceForecast;
import app.weather.PlaceRepository;
import app.weather.WeatherController;
import app.weather.WeatherController2;

public class HourlyForecastFragment extends BaseWidgetFragment {

	AdvancedHourlyChartView chartView;
	/**
	 * Last forecast passed to showForecast; the adapter reads periods and the sunrise and sunset
	 * times from it, and while it is null the list shows 27 rows whose period cells stay unbound.
	 */
	PlaceForecast forecast;

    HourlyAdapter adapter;
    
    /**
     * Adapter positions of the sunrise and sunset marker rows, not period indices; these defaults
     * hold only until showForecast replaces them.
     */
    int sunriseIndex = 5;
    int sunsetIndex = 15;

    private View rootView;
    private String cityName, cityId;
    
    int extraHeight=0;

    public HourlyForecastFragment() { }

    
    /**
     * Scans adjacent period pairs and returns the index of the first DAY period that directly
     * follows a NIGHT period, for example 2 for day parts NIGHT, NIGHT, DAY; returns 0 when f is
     * null, has fewer than two periods or never changes from night to day.
     */
    private int findSunriseIndex(PlaceForecast f){
    	int idx = 0;
    	if (f != null){
    		for (int i=0; i< f.getPeriods().size()-1; i++){
    			if (DayPart.NIGHT.equals(f.getPeriods().get(i).getDayPart()) && DayPart.DAY.equals(f.getPeriods().get(i+1).getDayPart())) {
    				return i+1; 
    			} 
    		}
    	}
    	return idx;
    }
    
    /**
     * Mirror of findSunriseIndex: returns the index of the first NIGHT period directly after a DAY
     * period, such as 3 for DAY, DAY, DAY, NIGHT, and 0 when f is null or no such change exists.
     */
    private int findSunsetIndex(PlaceForecast f){
    	int idx = 0;
    	if (f != null){
    		for (int i=0; i< f.getPeriods().size()-1; i++){
    	    	if (DayPart.DAY.equals(f.getPeriods().get(i).getDayPart()) && DayPart.NIGHT.equals(f.getPeriods().get(i+1).getDayPart())) {
    	    		return i+1;
    	    }}
    	
    	}
    	return idx;
    }
    
    /**
     * Reads the city's forecast from the Firestore collection named by CITY_HOURLY_FORECAST_KEY,
     * using the city id as document id, but only when the controller reports Firestore enabled and
     * shouldShowAlert accepts this key and city; addShownAlert is called before the asynchronous
     * get starts, so the record is made whether or not the read later succeeds.
     */
    private void loadFromFirestore(final String cityid) {
        ServiceLocator locator = ServiceLocator.INSTANCE;
        final WeatherController wc = (WeatherController) locator.getService(WeatherController2.class.getName());
        if (wc.isFirestoreEnabled() && wc.shouldShowAlert(WeatherController2.CITY_HOURLY_FORECAST_KEY, cityid))
        {
            wc.addShownAlert(WeatherController2.CITY_HOURLY_FORECAST_KEY,cityid);

            FirebaseFirestore.getInstance().collection(WeatherController2.CITY_HOURLY_FORECAST_KEY).document(String.valueOf(cityid)).get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(Task<DocumentSnapshot> task) {
                            if (task.isSuccessful()) {
          
                                DocumentSnapshot document = task.getResult();
                                if (document != null) {
                                    if (document.getData() != null) {
                                        // The document's data field holds the forecast as a JSON
                                        // string, which Gson parses into the same Forecasts type
                                        // that the POST request returns.
                                        String resp = (String) document.getData().get("data");
                                        Forecasts f = new Gson().fromJson(resp, Forecasts.class);
                                        // Each parsed forecast is built and shown in turn; since
                                        // showForecast replaces the stored forecast, the last
                                        // entry is the one left on screen.
                                        for (Forecast forecast : f.getForecasts()) {
                                            ServiceLocator locator = ServiceLocator.INSTANCE;
                                         	CityStore cs = (CityStore) locator.getService(CityStore.class.getName());
                        
                                            showForecast(cs.buildSimpleForecast(forecast));
                                        }
                                        Log.d("Firestore", document.getId() + " Firestore=> " + resp);
                                    }

                                }
                            } else {
                                // A failed read is only logged; nothing is shown and no retry is
                                // made.
                                Log.w("", "Error getting documents.", task.getException());
                            }
                        }
                    });

                }//end if check

            }
    

    /**
     * Fills the chart and list from tmp; the isAdded check lets late network or Firestore
     * callbacks return quietly once the fragment is no longer attached, and a forecast with no
     * periods changes nothing.
     */
    private void showForecast(PlaceForecast tmp)
    {
        if (this.isAdded()) {
            ServiceLocator locator = ServiceLocator.INSTANCE;
            final WeatherController wc = (WeatherController) locator.getService(WeatherController2.class.getName());

            List<ForecastPeriod> ffs = tmp.getPeriods();
            int fs = ffs.size();
            if (fs > 0) {
                final float[] humidity = new float[fs];
                final String[] precipText = new String[fs];
                final float[] precipitations = new float[fs];
                final String[] precipitationsText = new String[fs];

                for (int i = 0; i < fs; i++)
                {
                    // The second series and its labels stay zero and empty for every period.
                    humidity[i] = 0;
                    precipText[i] = "";

                    // The plotted value is each period's high temperature, and its label is that
                    // value truncated to an int, so 17.8 becomes "17".
                    precipitations[i] = ffs.get(i).getTempHigh();
                    precipitationsText[i] = String.valueOf((int)precipitations[i]);
                }
                float pt[] = precipitations.clone();
                Arrays.sort(pt);
                float bestParam = pt[0];
                float worstParam = pt[pt.length - 1];

                // Sorting a copy keeps the plotted order intact while giving the smallest and
                // largest value; for highs 12, 18 and 15 minVal is 12 and the range passed to
                // setData is 6.
                pt = precipitations.clone();
                Arrays.sort(pt);
                float minVal = pt[0];
                float maxVal = pt[pt.length-1];

                this.forecast = tmp;
                // Both markers are looked up before either is shifted, because each find returns a
                // period index while the fields hold adapter positions.
                this.sunsetIndex = findSunsetIndex(tmp);
                // Example: sunrise at period 6 and sunset at period 18 give marker rows 6 and 19;
                // when both are 0 because no change was found, the tie goes to sunset, giving rows
                // 0 and 1, so the two rows never share a position.
                this.sunriseIndex = findSunriseIndex(tmp);
                // the later of the two marker rows moves down by one, as the earlier marker row is inserted before it
                if (Math.max(sunsetIndex, sunriseIndex) == sunsetIndex)
                    sunsetIndex++;
                else
                    sunriseIndex++;

                // The chart gets the same shifted marker positions the adapter uses, so its
                // markers line up with the marker rows.
                chartView.setData(
                        precipitations, humidity, precipitationsText, precipText, (maxVal-minVal), minVal,
                        true, true, sunsetIndex, sunriseIndex);
                // The refresh must follow the field updates, because getItemCount, getItemViewType
                // and onBindViewHolder read forecast, sunriseIndex and sunsetIndex.
                adapter.notifyDataSetChanged();




                chartView.startAnimation();
            }
        }
    }
    
	/**
	 * Needs non-null arguments holding KEY_CITY_ID; the chart and adapter are set up before any
	 * forecast is shown, because the cache path calls showForecast synchronously and it writes
	 * into both.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	rootView = inflater.inflate(R.layout.widget_hourlyforecast, container,	false);

    	
    	MeteoMaroc.getAppContext().getResources().getDisplayMetrics();
        chartView = (AdvancedHourlyChartView) rootView.findViewById(R.id.hourlyChartV);

        
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.hourlyRv);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.HORIZONTAL));
		adapter = new HourlyAdapter();

		LinearLayoutManager layoutManager = new LinearLayoutManager(MeteoMaroc.getAppContext(), RecyclerView.HORIZONTAL, false);

		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
    	recyclerView.setAdapter(adapter);
		// The scroll listener keeps the chart's horizontal drawing offset tied to the list's
		// scroll position.
		recyclerView.addOnScrollListener(new HourlyScrollListener());

		ServiceLocator locator = ServiceLocator.INSTANCE;
	 	final PlaceRepository cs = (CityStore) locator.getService(CityStore.class.getName());
		final WeatherController wc = (WeatherController) locator.getService(WeatherController2.class.getName());
		Bundle b = this.getArguments();
		this.cityName = b.getString("KEY_CITY_DISPLAYED_NAME");
		this.cityId = b.getString("KEY_CITY_ID");
		
		// A cached forecast is used only when it exists and has at least one period; otherwise the
		// controller's base request parameters get the city id, sent as both id and cityid, and
		// the hourly API key.
		PlaceForecast tmp = cs.getCity(this.cityId);
        
		if (tmp != null && !tmp.getPeriods().isEmpty())
		{
            showForecast(tmp);

		}
		else{
            Map<String, List<String>> params = wc.buildRequestParams();
            params.put("id", Arrays.asList(this.cityId));
            params.put("api", Arrays.asList(WeatherController2.CITY_HOURLY_FORECAST_KEY));
            params.put("cityid", Arrays.asList(this.cityId));

            // POSTs those parameters to the controller's indexUrl with a 12000 ms timeout and
            // parses the reply as Forecasts; the cast requires the controller to be a
            // WeatherController2.
            Ion.with(MeteoMaroc.getAppContext()).load("POST", ((WeatherController2) wc).indexUrl)
                    .setTimeout(12000).setBodyParameters(params)
                    .as(new TypeToken<Forecasts>(){})
                    .setCallback(new FutureCallback<Forecasts>() {

                @Override
                public void onCompleted(Exception error, Forecasts f) {
                    // Because && binds tighter than ||, this branch runs on a successful reply or
                    // whenever Firestore is disabled; with an error and Firestore disabled, f is
                    // null and nothing is shown, and only an error or null reply with Firestore
                    // enabled reaches loadFromFirestore.
                    if (error == null && f != null || !wc.isFirestoreEnabled()) {
                        if (f != null && f.getForecasts() != null)
                            for (Forecast forecast : f.getForecasts())
                            {
                                ServiceLocator locator = ServiceLocator.INSTANCE;
                            	CityStore cs = (CityStore) locator.getService(CityStore.class.getName());
                                // Each returned forecast is built with buildSimpleForecast, as in
                                // the Firestore path, and shown; the last one stays on screen.
                                showForecast( cs.buildSimpleForecast(forecast));
                            }
                    }else
                        loadFromFirestore(cityId);
                }
            });
		}
		
    	return rootView;
    }

	/**
	 * Returns extraHeight, which this class initialises to 0.
	 */
	@Override
	public int getPosition() {
		return this.extraHeight;
	}
    
    /**
     * Holds views for both row layouts: marker rows use icon, titleText and hourText, period rows
     * use conditionIcon, dayText and conditionText, and the bind code touches only the set
     * matching the row's type.
     */
    class HourlyViewHolder extends RecyclerView.ViewHolder {
        ImageView conditionIcon, icon;
        TextView dayText, conditionText, hourText, titleText;

        public HourlyViewHolder(View itemView) {
            super(itemView);
            conditionIcon = (ImageView) itemView.findViewById(R.id.conditionIv);
            dayText = (TextView) itemView.findViewById(R.id.dayTv);
            conditionText = (TextView) itemView.findViewById(R.id.conditiontext);
            
            icon = (ImageView) itemView.findViewById(R.id.icon);
            hourText = (TextView) itemView.findViewById(R.id.hour);
            titleText = (TextView) itemView.findViewById(R.id.text);
        }
    }
    
    /**
     * Lists the forecast periods with two marker rows inserted; a position p maps to period p
     * before the first marker, p-1 between the markers and p-2 after the second.
     */
    class HourlyAdapter extends RecyclerView.Adapter<HourlyViewHolder> {

        @Override
        public HourlyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        	// View type 1 is sunrise and 2 is sunset; both share one layout and differ only in
        	// background drawable.
        	if (viewType == 1){
	        	View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.hourly_sunsetrise_item, parent, false);
	            v.setBackgroundResource(R.drawable.colored_rectangle_sunrise);
	        	return new HourlyViewHolder(v);
        	}
        	if (viewType == 2){
	        	View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.hourly_sunsetrise_item, parent, false);
	            v.setBackgroundResource(R.drawable.colored_rectangle_sunset);
	        	return new HourlyViewHolder(v);
        	}
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.weather_forecast_hourlyhourly_item, parent, false);
            return new HourlyViewHolder(v);
        }

        @Override
        public int getItemCount() {
        	if (forecast != null) {
        		// Two extra rows for the sunrise and sunset markers; 27 placeholder rows are
        		// returned until a forecast arrives.
        		return forecast.getPeriods().size()+2;
        	}
            return 27;
        }

        @Override
        public int getItemViewType(int position) {
        	// Sunrise is tested first, so equal positions would type that row as sunrise; the
        	// shift in showForecast keeps the two apart.
        	if (position == sunriseIndex)
        		return 1; 
        	else if (position == sunsetIndex)
            	return 2;
        	else 
        		return 0;
        }
        
        @Override
        public void onBindViewHolder(final HourlyViewHolder holder, int position) {
        	ServiceLocator locator = ServiceLocator.INSTANCE;
        	final WeatherController wc = (WeatherController) locator.getService(WeatherController2.class.getName());
            // Marker rows show a fixed icon and title, plus the sunrise or sunset time string once
            // a forecast is loaded.
            if (getItemViewType(position) == 1)
        	{
        		holder.icon.setImageResource(R.drawable.sunriseicon);
        		holder.titleText.setText(getString(R.string.sunrise_string));
        		if (forecast != null)
        			holder.hourText.setText(forecast.getSunrise());
        	} else 

        	if (getItemViewType(position) == 2)
        	{
        		holder.icon.setImageResource(R.drawable.sunseticon);
        		holder.titleText.setText(getString(R.string.sunset_string));
        		if (forecast != null)
        			holder.hourText.setText(forecast.getSunset());
        	}
        	else
        	{
        	// rows after each sunrise/sunset marker are offset by the marker rows before them
        	if (forecast != null){
        		// Example with marker rows 6 and 19: position 3 shows period 3, position 10 shows
        		// period 9 and position 22 shows period 20; positions equal to a marker never
        		// reach this branch.
        		if (position < Math.min(sunriseIndex, sunsetIndex)  ) {
        			// The icon uses the day variant for every day part except NIGHT.
        			holder.conditionIcon.setImageResource(ForecastUtils.getIcon(
        					forecast.getPeriods().get(position).getCondition(), 
    						forecast.getPeriods().get(position).getDayPart() != DayPart.NIGHT));
        			// The hour is zero-padded, so 7 becomes "07:00", and the condition text is
        			// requested with the language code "EN".
        			holder.dayText.setText(String.format("%02d", forecast.getPeriods().get(position).getHour())+":00");
        			holder.conditionText.setText(ForecastUtils.describeCondition(forecast.getPeriods().get(position).getCondition(), "EN"));
        		}
        		else
        		if (position > Math.min(sunriseIndex, sunsetIndex) && position < Math.max(sunriseIndex, sunsetIndex)) {
        			holder.conditionIcon.setImageResource(ForecastUtils.getIcon(
        					forecast.getPeriods().get(position-1).getCondition(), 
        					forecast.getPeriods().get(position-1).getDayPart() != DayPart.NIGHT));
        			holder.dayText.setText(String.format("%02d", forecast.getPeriods().get(position-1).getHour())+":00");
        			holder.conditionText.setText(ForecastUtils.describeCondition(forecast.getPeriods().get(position-1).getCondition(), "EN"));
        	
        		}
        		else
        		if (position > Math.max(sunriseIndex, sunsetIndex)) {
        			holder.conditionIcon.setImageResource(ForecastUtils.getIcon(
        					forecast.getPeriods().get(position-2).getCondition(),
        					forecast.getPeriods().get(position-2).getDayPart() != DayPart.NIGHT));
        			holder.dayText.setText(String.format("%02d", forecast.getPeriods().get(position-2).getHour())+":00");
        			holder.conditionText.setText(ForecastUtils.describeCondition(forecast.getPeriods().get(position-2).getCondition(), "EN"));
        			
       			
        		}
        	}
        	
        	}
         	
        }
    }
    
    /**
     * Moves the chart left by the list's total horizontal scroll, for example to -300 px after
     * scrolling 300 px, so chart points stay above their rows.
     */
    class HourlyScrollListener extends RecyclerView.OnScrollListener {
    	@Override
    	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		    	chartView.setDrawTranslateX(-recyclerView.computeHorizontalScrollOffset());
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
	 * The subtitle is the localised hour-by-hour widget name from resources.
	 */
	@Override
	public String getSubtitle() {
		return getString(R.string.hour_by_hour_widget_name);
	}
}
