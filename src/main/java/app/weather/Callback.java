package app.weather;

/**
 * Single-method hook registered through WeatherController.addListener, run on every controller change.
 */
public interface Callback {
	public void refresh();
}
