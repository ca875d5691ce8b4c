/*
 * Its only constant is NONE, the plain style.
 */
package app.styleable;

/**
 * Style applied to the controller's unit labels; NONE leaves them plain.
 */
public enum StyleMode {
    NONE
}
