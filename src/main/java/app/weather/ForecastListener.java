/*
 * Receives the changed PlaceForecast after being registered through its addListener.
 */
package app.weather;

public interface ForecastListener {
	void onModelChanged(PlaceForecast forecast);
}
