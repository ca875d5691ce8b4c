package app.weather;

import java.util.Calendar;
import java.util.HashMap;

public class PlaceValues {
	private HashMap<ForecastDay, Integer> values = new HashMap<ForecastDay, Integer>();
	private HashMap<ForecastDay, MoonPhase> moonPhases = new HashMap<ForecastDay, MoonPhase>();
	private HashMap<ForecastDay, Integer> counts = new HashMap<ForecastDay, Integer>();
	private HashMap<ForecastDay, Integer> totals = new HashMap<ForecastDay, Integer>();
	
	/**
	 * A day with no entry gives 0.
	 */
	public int getValue(ForecastDay d){
		return values.containsKey(d) ? values.get(d) : 0;
	}
	
	public MoonPhase getMoonPhase(ForecastDay d){
		return this.moonPhases.get(d);
	}

	/**
	 * Stores the moon's illumination (percent) and phase at noon of the day: DAY_ONE is today,
	 * each later slot one day more; NONE and CURRENT are today. The moon's age is counted in mean
	 * synodic months from the new moon of 2000-01-06 18:14 UT.
	 */
	public void calculate(ForecastDay d){
		Calendar noon = Calendar.getInstance();
		if (d.ordinal() < ForecastDay.NONE.ordinal()) {
			noon.add(Calendar.DAY_OF_YEAR, d.ordinal());
		}
		noon.set(Calendar.HOUR_OF_DAY, 12);
		noon.set(Calendar.MINUTE, 0);
		double julianDay = noon.getTimeInMillis() / 86400000.0 + 2440587.5;
		double cycle = (julianDay - 2451550.26) / SYNODIC_MONTH;
		cycle -= Math.floor(cycle);
		values.put(d, (int) Math.round((1 - Math.cos(2 * Math.PI * cycle)) / 2 * 100));
		moonPhases.put(d, MoonPhase.values()[(int) Math.floor(cycle * 8 + 0.5) % 8]);
	}

	/**
	 * The illumination calculate stored for the day, calculated first if it has not run.
	 */
	public int getIllumination(ForecastDay d){
		if (!values.containsKey(d)) {
			calculate(d);
		}
		return getValue(d);
	}

	private static final double SYNODIC_MONTH = 29.530588853;
}
