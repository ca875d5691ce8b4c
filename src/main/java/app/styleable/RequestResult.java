/*
 * Its only constant is SUCCESS.
 */
package app.styleable;

/**
 * Outcome of starting a request, returned by the code that sends it.
 */
public enum RequestResult {
    SUCCESS
}
