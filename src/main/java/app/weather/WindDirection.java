/*
 * Eight compass directions plus VARIABLE; ForecastPeriod.getWindDegrees maps VARIABLE to 0.
 */
package app.weather;

public enum WindDirection {
	NORTH,
    EAST,
    WEST,
    SOUTH,
    NORTH_WEST,
    NORTH_EAST,
    SOUTH_WEST,
    SOUTH_EAST,
    VARIABLE;
}
