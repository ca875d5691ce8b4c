/*
 * Sets up process-wide state once, when the application starts. It stores itself as the context
 * that getAppContext returns and registers one instance each of the city store, place values,
 * coordinate store and weather controller.
 */
package com.seltevex;

import android.app.Application;
import android.content.Context;

import app.data.CoordinateStore;
import app.weather.CityStore;
import app.weather.PlaceValues;
import app.weather.WeatherController2;
import app.weather.util.ServiceLocator;

/**
 * The application. It keeps the app context for static callers and, at start, creates the
 * app-wide objects and registers them with the ServiceLocator under their class names.
 */
public class MeteoMaroc extends Application {

    /**
     * Set in onCreate, so it is null until the application object has been created.
     */
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        // The controller's constructor looks up the city store, so the store is registered first.
        ServiceLocator.register(CityStore.class.getName(), new CityStore());
        ServiceLocator.register(PlaceValues.class.getName(), new PlaceValues());
        ServiceLocator.register(CoordinateStore.class.getName(), new CoordinateStore(this));
        ServiceLocator.register(WeatherController2.class.getName(), new WeatherController2());
    }

    public static Context getAppContext() {
        return appContext;
    }
}
