package app.weather;

/**
 * Single-method hook registered through WeatherController.addCallback, run on completion.
 */
public interface Callback {
	public void onCompleted();
}
