/*
 * Holds one day's forecast: a summary, a title and one ForecastPeriod for each of four parts of
 * the day, written and read through the DayPart switches in setForecast and getForecast.
 */
package app.weather;

import java.util.Vector;

public class DailyForecast {
	private String summary;
	private String title;
	private ForecastPeriod evening;
	private ForecastPeriod morning;
	private ForecastPeriod night;
	private ForecastPeriod noon;
	
	private Vector<Object> notes = new Vector<Object>();	
	private Vector<Object> extras = new Vector<Object>();
	
	public ForecastPeriod getForecast(DayPart t){
		switch(t) {
		case EVENING:
			return this.evening;
		case MORNING:
			return this.morning;
		case NIGHT:
			return this.night;
		case NOON:
			return this.noon;
		// DAY and HOUR have no slot of their own and fall back to the noon period.
		default:
			return this.noon;
		}
	}

	public String getSummary() {
		return summary;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * DAY and HOUR match no case, so setForecast(DayPart.DAY, f) stores nothing. A null part
	 * throws NullPointerException at the switch.
	 */
	public void setForecast(DayPart t, ForecastPeriod f){
		switch(t) {
		case EVENING:
			this.evening = f;
			break;
		case MORNING:
			this.morning = f;
			break;
		case NIGHT:
			this.night = f;
			break;
		case NOON:
			this.noon = f;
			break;
		}
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The day's sunrise: CityStore keeps it in the summary.
	 */
	public String getSunrise() {
		return summary;
	}

	/**
	 * The day's sunset: CityStore keeps it in the title.
	 */
	public String getSunset() {
		return title;
	}
}
