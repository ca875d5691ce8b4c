/*
 * Has no fields or methods beyond its public no-argument constructor.
 */
package app.weather;

/**
 * Display options handed to the controller through setDisplayOptions.
 */
public class DisplayOptions {

    public DisplayOptions() {
    }
}
