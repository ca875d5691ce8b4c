package app.weather;

import java.util.Collection;

public interface PlaceRepository {
	public PlaceForecast getPlaceForecast(String id);
	public Collection<PlaceForecast> getAllForecasts();
	/**
	 * Registered listeners are told through onPlaceForecastChanged when a place forecast changes.
	 */
	public void addListener(PlaceListener listener);
}
