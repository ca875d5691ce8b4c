/*
 * A timer task that fires once the splash delay has passed. Timer runs on its own background
 * thread, so it posts a DelayedLoadRunnable to the saved activity's UI thread.
 */
package com.seltevex;

import java.util.TimerTask;

import app.weather.WeatherController2;

class DelayedLoadTask extends TimerTask {

	final SplashActivity activity;
	final WeatherController2 weatherController;

	DelayedLoadTask(SplashActivity splashActivity, WeatherController2 weatherController) {
		super();
		activity = splashActivity;
		this.weatherController = weatherController;
	}
	
	public void run() {
		activity.runOnUiThread(new DelayedLoadRunnable(this));
	}
}
