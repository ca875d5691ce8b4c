/*
 * Receives a PlaceForecast from a PlaceRepository it is registered with.
 */
package app.weather;

public interface PlaceListener {

	public abstract void onPlaceAdded(PlaceForecast p);
}
