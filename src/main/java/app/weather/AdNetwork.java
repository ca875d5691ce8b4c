/*
 * Names three ad networks as bare enum constants with no attached data.
 */
package app.weather;

public enum AdNetwork {
    FACEBOOK,
    ADMOB,
    MOPUB
}
