/*
 * Three message kinds: information, success and error.
 */
package app.weather;

public enum MessageType {
    INFORMATION,
    SUCCESS,
    ERROR
}
