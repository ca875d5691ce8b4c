/*
 * Three intensity levels, declared in order HIGH, MEDUIM and LOW.
 */
package app.weather.widget;

public enum Intensity {
	HIGH, MEDUIM, LOW;
}
