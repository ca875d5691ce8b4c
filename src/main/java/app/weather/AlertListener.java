package app.weather;

/**
 * Listener for weather alerts, set on the controller through setAlertListener.
 */
public interface AlertListener {
}
