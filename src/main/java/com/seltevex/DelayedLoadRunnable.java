/*
 * Runs on the UI thread and calls SplashActivity.setupServices with the task's controller, but
 * only if Remote Config has not completed yet.
 */
package com.seltevex;

class DelayedLoadRunnable implements Runnable {

	final DelayedLoadTask task;

	public void run() {
		if (!task.activity.remoteConfigFetched) {
			task.activity.setupServices(task.weatherController);
		}
	}

	DelayedLoadRunnable(DelayedLoadTask delayedLoadTask) {
		task = delayedLoadTask;
	}
}
