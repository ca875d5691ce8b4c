package app.weather;

import java.util.HashMap;

public class PlaceValues {
	private HashMap<ForecastDay, Integer> values = new HashMap<ForecastDay, Integer>();
	private HashMap<ForecastDay, MoonPhase> moonPhases = new HashMap<ForecastDay, MoonPhase>();
	private HashMap<ForecastDay, Integer> counts = new HashMap<ForecastDay, Integer>();
	private HashMap<ForecastDay, Integer> totals = new HashMap<ForecastDay, Integer>();
	
	/**
	 * Unboxing the map value means a day with no entry throws NullPointerException rather than
	 * returning 0.
	 */
	public int getValue(ForecastDay d){
		return values.get(d);
	}
	
	public MoonPhase getMoonPhase(ForecastDay d){
		return this.moonPhases.get(d);
	}
}
