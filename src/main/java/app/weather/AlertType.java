/*
 * Lists six weather alert kinds as bare enum constants, nothing more.
 */
package app.weather;

public enum AlertType {
    SNOW,
    RAIN,
    WIND,
    STORMS,
    COLD,
    HEAT
}
