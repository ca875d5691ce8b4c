/*
 * Plain enum with no fields or methods; FORECAST catches every unrecognised field value.
 */
package app.ui.detail;

/**
 * The category of an article, from the server's "field" value. Any value other than ALERT,
 * DISASTER or NEWS is read as FORECAST. ForecastUtils maps each one to its badge colour.
 */
public enum ArticleCategory {
    ALERT,
    DISASTER,
    NEWS,
    FORECAST
}
