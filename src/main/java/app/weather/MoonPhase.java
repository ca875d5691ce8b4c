/*
 * Eight moon phases in cycle order; PlaceValues indexes them by ordinal.
 */
package app.weather;

public enum MoonPhase {
	NEW,
	WAXING_CRESCENT,
	FIRST_QUARTER,
	WAXING_GIBBOUS,
	FULL,
	WANING_GIBBOUS,
	LAST_QUARTER,
	WANING_CRESCENT
}
