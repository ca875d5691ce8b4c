package app.weather;

import com.apps.managers.Forecast;

import java.util.Collection;

public interface PlaceRepository {
	public PlaceForecast getCity(String id);
	public Collection<PlaceForecast> getCities();
	/**
	 * Registered listeners are told through onPlaceAdded when a place forecast changes.
	 */
	public void addListener(PlaceListener listener);
	/**
	 * Day-by-day forecast of a server reply's city, stored and returned.
	 */
	public PlaceForecast buildForecast(Forecast forecast);
	/**
	 * Flat period list of a server reply's city (hourly), stored and returned.
	 */
	public PlaceForecast buildSimpleForecast(Forecast forecast);
}
