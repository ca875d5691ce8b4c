/*
 * Runs app start-up behind a splash screen. It starts billing, Firebase services and Remote
 * Config, then sets the server hosts, downloads the app configuration, asks for ad consent, may
 * show an interstitial, and finally opens MainActivity. Control is asynchronous and can enter
 * setupServices from three places: the Remote Config fetch, the ID-token refresh once that fetch
 * is done, and DelayedLoadTask when the fetch has not finished by the splash delay. setupServices
 * posts the configuration request. On success, or through the Firestore fallback, the values are
 * applied to the shared WeatherController and requestConsent runs, which ends in showAd. Boolean
 * fields such as adsStarted, mainLaunched and adShown let showAd and launchMainActivity act only
 * once, even though several callbacks and timers reach them.
 */
package com.seltevex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.seltevex.weather.italy.R;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.PurchasesUpdatedListener;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import com.koushikdutta.ion.Ion;

import app.weather.RemoteConfig;
import app.weather.Season;
import app.weather.WeatherController;
import app.weather.WeatherController2;

import app.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import app.weather.util.ServiceLocator;

import com.google.firebase.FirebaseApp;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.google.gson.Gson;

public class SplashActivity extends Activity {

	/**
	 * The update callback is empty. Purchases are only read once, through the subscription query
	 * in onCreate.
	 */
	private PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {
		@Override
		public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

		}
	};

	private Thread progressThread;
	private FirebaseAuth firebaseAuth;
	private String userId;
	private InterstitialAd interstitialAd;
	private boolean timeoutReached = false;
	private boolean adDismissed = false;
	boolean loadDisabled = false;
	ConsentForm consentForm;
	protected int _splashTime = 500; // time to display the splash screen in ms
	/**
	 * Set once the splash interstitial is shown. Both timeout paths check it, so they do not open
	 * MainActivity over the ad; the ad's dismissal opens it instead.
	 */
	private boolean adShown = false;
	/**
	 * Set just before startActivity. It stops launchMainActivity from running twice and keeps an
	 * ad that loads late from being shown.
	 */
	private boolean mainLaunched = false;
	private boolean stopped = false;
	/**
	 * Makes showAd one-shot, because both the consent callbacks and the 12-second fallback timer
	 * call it.
	 */
	private boolean adsStarted = false;
	private boolean initialized = false;
	private boolean resumed = false;
	/**
	 * Seeded in onCreate and rebuilt by setupServices. It must be non-null before setupServices
	 * runs, because that method clears it first.
	 */
	List<String> serverList;
	/**
	 * Set when the Remote Config fetch completes, whether it succeeded or failed.
	 * DelayedLoadRunnable and the token callback read it to decide whether to call setupServices.
	 */
	boolean remoteConfigFetched = false;
	private boolean dataLoaded = false;

	/**
	 * Posts the controller's usual request parameters, plus the app id and the configuration key
	 * (both URL-encoded), to the controller's indexUrl. On success it applies the config, ends the
	 * splash wait and moves on to consent. On failure it falls back to Firestore only if the host
	 * list contains the marker. Otherwise nothing more happens here, and the 12-second timer from
	 * setupServices calls showAd.
	 */
	private void fetchServerConfig() {
		// The service is registered under WeatherController2's name and is cast to both types in
		// this class, so the registered object must be a WeatherController2.
		final WeatherController weatherController = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());
		Map<String, List<String>> params = weatherController.buildRequestParams();

		try {
			params.put("id", Arrays.asList(
					URLEncoder.encode("WEATHER_ITALY", "UTF-8")
			));
			params.put("api", Arrays.asList(
					URLEncoder.encode(WeatherController2.APP_CONFIGURATION_KEY, "UTF-8")
			));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The timeout is in milliseconds, so the server has 12 seconds to answer. Ion parses the
		// response body straight into RemoteConfig through the type token.
		Ion.with(MeteoMaroc.getAppContext())
				.load("POST", ((WeatherController2) weatherController).indexUrl)
				.setTimeout(12000)
				.setBodyParameters(params)
				.as(new TypeToken<RemoteConfig>() {}).setCallback(new FutureCallback<RemoteConfig>() {
			@Override
			public void onCompleted(Exception error, RemoteConfig model) {
				// A null model without an error counts as a failure and takes the fallback branch.
				if (error == null && model != null) {
					applyConfig(model, weatherController);
					isWaiting = false;
					dataLoaded = true;
					requestConsent((WeatherController2) weatherController);
				} else if (weatherController.isFirestoreEnabled()) {
					loadFirestoreConfig();
				}
			}
		});
	}

	/**
	 * Fallback source that reads the document WEATHER_ITALY from the collection named by
	 * APP_CONFIGURATION_KEY. Its string field "data" holds the same RemoteConfig as JSON, which
	 * Gson parses.
	 */
	private void loadFirestoreConfig() {
		FirebaseFirestore.getInstance()
				.collection(WeatherController2.APP_CONFIGURATION_KEY)
				.document("WEATHER_ITALY")
				.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
			@Override
			public void onComplete(Task<DocumentSnapshot> task) {
				WeatherController weatherController = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());

				if (task.isSuccessful()) {
					DocumentSnapshot document = task.getResult();

					// A successful read of a missing document returns null data. Then neither the
					// config nor consent is requested, and the splash relies on the 12-second
					// timer in setupServices.
					if (document.getData() != null) {
						String data = (String) document.getData().get("data");
						RemoteConfig remoteConfig = new Gson().fromJson(data, RemoteConfig.class);

						applyConfig(remoteConfig, weatherController);
						isWaiting = false;

						Log.d("Firestore", document.getId() + " Firestore=> " + data);

						dataLoaded = true;

						requestConsent((WeatherController2) weatherController);
					}
				} else {
					// On a failed read, start-up still moves on to consent, using whatever
					// settings the controller already has.
					dataLoaded = true;
					requestConsent((WeatherController2) weatherController);
				}
			}
		});
	}

	/**
	 * Copies every remote value into the shared controller. Numeric values arrive as strings and
	 * go through Integer.parseInt, which throws NumberFormatException on null or non-numeric text.
	 * A flag counts as enabled only when it is exactly "1".
	 */
	private void applyConfig(RemoteConfig remoteConfig, WeatherController weatherController) {
		weatherController.setRemoteConfig(remoteConfig);
		// The hour of the data decides the current day part (tile colours, the period tile).
		weatherController.setDateFormatMode(Integer.parseInt(remoteConfig.getHour()));
		weatherController.setUpdateMessage(remoteConfig.getUpdateMessage());
		weatherController.setBannerInterval(Integer.parseInt(remoteConfig.getBannerInterval()));
		weatherController.setInterstitialInterval(Integer.parseInt(remoteConfig.getInterstitialInterval()));
		weatherController.setNativeInterval(Integer.parseInt(remoteConfig.getNativeInterval()));
		weatherController.setRewardedInterval(Integer.parseInt(remoteConfig.getRewardedInterval()));
		weatherController.setAppOpenInterval(Integer.parseInt(remoteConfig.getAppOpenInterval()));

		// Refresh time is either a number of seconds or one of two words. Null or "no" turns
		// auto-refresh off with a one-hour value. "infinite" keeps it on at one hour (1000 × 3600
		// = 3,600,000 ms). A number such as "900" gives 900 × 1000 = 900,000 ms.
		String refreshInterval = remoteConfig.getRefreshTime();

		if (refreshInterval == null || refreshInterval.equals("no")) {
			weatherController.setAutoRefresh(false);
			weatherController.setRefreshTime(3600000L);
		} else if (refreshInterval.equals("infinite")) {
			weatherController.setAutoRefresh(true);
			weatherController.setRefreshTime(1000 * 3600L);
		} else {
			weatherController.setAutoRefresh(true);
			weatherController.setRefreshTime(Integer.parseInt(refreshInterval) * 1000);
		}

		// The banner, interstitial, native, season and ad-launch values are dereferenced directly,
		// so they must be present. The other flags use "1".equals and treat null as disabled.
		if (remoteConfig.getBannerFlag().equals("1")) {
			weatherController.setShowAdsBanner(true);
		} else {
			weatherController.setShowAdsBanner(false);
		}

		if (remoteConfig.getInterstitialFlag().equals("1")) {
			weatherController.setBackHandlingEnabled(true);
		} else {
			weatherController.setBackHandlingEnabled(false);
		}

		if (remoteConfig.getNativeFlag().equals("1")) {
			weatherController.setNativeEnabled(true);
		} else {
			weatherController.setNativeEnabled(false);
		}

		weatherController.setBannerUnitId(remoteConfig.getRestBannerAdId());

		weatherController.setAdUnitId(remoteConfig.getInterstitialAdId());

		// Any season text other than WINTER, in any letter case, selects SUMMER.
		if (remoteConfig.getSeason().equalsIgnoreCase("WINTER")) {
			weatherController.setSeason(Season.WINTER);
		} else {
			weatherController.setSeason(Season.SUMMER);
		}

		if ("1".equals(remoteConfig.getRewardedFlag())) {
			weatherController.setRewardedEnabled(true);
		} else {
			weatherController.setRewardedEnabled(false);
		}

		if ("1".equals(remoteConfig.getAppOpenFlag())) {
			weatherController.setAppOpenEnabled(true);
		} else {
			weatherController.setAppOpenEnabled(false);
		}

		if (remoteConfig.getAdLaunch().equals("1")) {
			weatherController.setSplashEnabled(true);
		} else {
			weatherController.setSplashEnabled(false);
		}

		weatherController.setNativeUnitId(remoteConfig.getNativeUnitId());

		// A null or empty rewarded id keeps the controller's current one.
		if (remoteConfig.getRewardedUnitId() != null && !"".equals(remoteConfig.getRewardedUnitId())) {
			weatherController.setRewardedUnitId(remoteConfig.getRewardedUnitId());
		}

		weatherController.setAppOpenUnitId(remoteConfig.getAppOpenUnitId());

		weatherController.setSplashUnitId(remoteConfig.getSplashUnitId());

		if ("1".equals(remoteConfig.getPremiumFlag())) {
			weatherController.setPremiumEnabled(true);
		} else {
			weatherController.setPremiumEnabled(false);
		}

		if (remoteConfig.getShareText() != null) {
			weatherController.setShareText(remoteConfig.getShareText());
		}

		if (remoteConfig.getContactEmail() != null) {
			weatherController.setContactEmail(remoteConfig.getContactEmail());
		}

		// Radar and alerts are only ever switched on here. Any value other than "1" leaves the
		// previous setting unchanged.
		if ("1".equals(remoteConfig.getRadarFlag())) {
			weatherController.setRadarEnabled(true);
		}

		if ("1".equals(remoteConfig.getAlertsFlag())) {
			weatherController.setAlertsEnabled(true);
		}

		if (remoteConfig.getPrivacyUrl() != null) {
			weatherController.setPrivacyUrl(remoteConfig.getPrivacyUrl());
		}

		if (remoteConfig.getTermsUrl() != null) {
			weatherController.setTermsUrl(remoteConfig.getTermsUrl());
		}

		// Cache duration is optional; a null or empty value leaves the current setting.
		if (remoteConfig.getCacheDuration() != null && !"".equals(remoteConfig.getCacheDuration())) {
			weatherController.setCacheDuration(Integer.parseInt(remoteConfig.getCacheDuration()));
		}
	}

	/**
	 * The Firebase Remote Config instance, assigned in onCreate. It is separate from the
	 * app.weather.RemoteConfig model that applyConfig applies.
	 */
	private FirebaseRemoteConfig remoteConfig;

	/**
	 * Sets the hosts from Firebase Remote Config, starts the configuration request and arms the
	 * splash fallback timer. It runs on the UI thread and can be called more than once. Each call
	 * rebuilds the host list, posts the request again, schedules another timer and starts another
	 * wait thread. The one-shot guard in showAd keeps the visible result single.
	 */
	final void setupServices(WeatherController2 weatherController) {
		weatherController.setWeatherReport(remoteConfig.getBoolean("wreport"));
		weatherController.setWeatherNotification(remoteConfig.getBoolean("wnotification"));

		// Entries are separated by "-", so a host name cannot contain a hyphen. For example,
		// "hostA-fst-hostB" becomes [hostA, fst, hostB].
		String serverURLS = remoteConfig.getString("WEATHER_ITALY_SRVS");

		// An empty or missing value falls back to the same two built-in hosts plus the marker that
		// onCreate seeds.
		if (serverURLS == null || "".equals(serverURLS)) {
			serverList.clear();

			String dns = "ar.weather.example" + "-" + "fr.weather.example" + "-" + "fst";

			serverList = new ArrayList<>(Arrays.asList(dns.split("-")));
		} else {
			serverList.clear();

			serverList = new ArrayList<>(Arrays.asList(serverURLS.split("-")));
		}

		weatherController.setHostList(serverList);
		// The Firestore fallback in fetchServerConfig depends on this marker being in the list.
		weatherController.setFirestoreEnabled(serverList.contains("fst"));

		String ip1 = "ar.weather.example";
		String ip2 = "fr.weather.example";

		// "fst" is a marker entry, not a host
		if (serverList.size() >= 2) {
			ip1 = !"fst".equals(serverList.get(0)) ? serverList.get(0) : serverList.get(1);
		} else if (serverList.size() == 1) {
			ip1 = serverList.get(0);
		}

		// ip2 normally takes the second entry. If the marker sits in either of the first two slots
		// and a third entry exists, it takes the third: [hostA, fst, hostB] and [hostA, hostB]
		// both give hostB. With fewer than two entries, the built-in second host stays.
		if (serverList.size() >= 2) {
			ip2 = !"fst".equals(serverList.get(1)) ? serverList.get(1) : serverList.get(0);

			if (serverList.size() >= 3 && ("fst".equals(serverList.get(0)) || "fst".equals(serverList.get(1)))) {
				ip2 = serverList.get(2);
			}
		}

		weatherController.setServerHosts(ip1, ip1);
		weatherController.saveServerPrefs(MeteoMaroc.getAppContext(), ip1, ip2);
		weatherController.setHostList(serverList);

		// Started after setFirestoreEnabled, so the failure path in fetchServerConfig sees this
		// call's marker setting.
		fetchServerConfig();

		// Fallback after 12 seconds. If showAd has not run and no consent form is on screen, it
		// starts the ad step anyway, which covers a configuration load that failed or never
		// answered. While a form is showing, the timer gives up, and the form's close or error
		// callback calls showAd instead.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						if (!adsStarted) {
							if (consentForm != null && consentForm.isShowing()) {
								return;
							} else {
								showAd();
							}
						}
					}
				});
			}
		}, 1000 * 12);

		// Created but never sent any message
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
			Runnable run = new Runnable() {
					@Override
					public void run() {
						try {
							if (!isFinishing()) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (!mainLaunched && !adShown) {
											launchMainActivity();
										}
									}
								});
							}
						} catch (Exception ex) {
						}
					}
				};
				runOnUiThread(run);
			}
		};

		// Polls every 100 ms. With _splashTime at 500, the loop ends after at most five sleeps, or
		// on the next poll once isWaiting is cleared. Time only adds up while the wait is still
		// on, and the thread changes no state when it ends.
		progressThread = new Thread() {
			@Override
			public void run() {
				try {
					int waited = 0;

					// Wait until touched or the splash time has elapsed
					while (isWaiting && (waited < _splashTime)) {
						sleep(100);

						if (isWaiting) {
							waited += 100;
						}
					}
				} catch (Exception ex) {
				}
			}
		};

		progressThread.start();
	}

	/**
	 * Opens MainActivity at most once. finish() is called first, so isFinishing() is true for any
	 * later call. mainLaunched is set before startActivity, so both guards stay closed even if
	 * startActivity throws. The incoming intent's action is passed on to MainActivity.
	 */
	private void launchMainActivity() {
		WeatherController weatherController = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());

		if (!mainLaunched && !isFinishing()) {
			SplashActivity.this.finish();
			Intent intent;

			try {
				intent = new Intent(SplashActivity.this, MainActivity.class);
				intent.setAction(getIntent().getAction());
				mainLaunched = true;
				startActivity(intent);
			} catch (Exception e) {
				StringWriter writer = new StringWriter();
				e.printStackTrace(new PrintWriter(writer));
			}
		}
	}

	/**
	 * Last step before MainActivity, reached from the consent callbacks and the setupServices
	 * timer; adsStarted lets only the first call through. It starts the ad SDKs, then either loads
	 * the splash interstitial or goes straight to MainActivity. In both cases it arms a second
	 * timeout of getSplashAdTimeout seconds.
	 */
	private void showAd() {
		if (!adsStarted) {
			adsStarted = true;

			final WeatherController weatherController = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());
			weatherController.initAds();

			MobileAds.initialize(this);

			if (weatherController.isSplashAdEnabled()) {
				AdRequest adRequest = new AdRequest.AdRequestBuilder().build();

				InterstitialAd.load(this, weatherController.getSplashAdUnitId(), adRequest, new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(InterstitialAd interstitialAd) {
						SplashActivity.this.interstitialAd = interstitialAd;
						// The callback is attached before show, so that dismissing the ad opens
						// MainActivity.
						SplashActivity.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
							@Override
							public void onAdDismissedFullScreenContent() {
								Log.d("TAG", "The ad was dismissed.");
								adDismissed = true;
								launchMainActivity();
							}

							@Override
							public void onAdShowedFullScreenContent() {
								// The reference is dropped once the ad has been shown, just as
								// onBackPressed drops it.
								SplashActivity.this.interstitialAd = null;
								Log.d("TAG", "The ad was shown.");
							}
						});

						// An ad that loads after MainActivity has opened, for example through the
						// timeout, is not shown.
						if (!mainLaunched && !isFinishing()) {
							SplashActivity.this.interstitialAd.show(SplashActivity.this);
							// Setting this keeps the timeout below from opening MainActivity over
							// the ad; the dismissal callback opens it instead.
							adShown = true;
						}

						Log.i("ProgressBarActivity", "onAdLoaded");
					}

					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						Log.i("ProgressBarActivity", loadAdError.getMessage());
						
						interstitialAd = null;

						// A load failure goes straight to MainActivity without waiting for the
						// timeout.
						launchMainActivity();
					}
				});
			} else {
				launchMainActivity();
			}


			// The timeout is in seconds (8 would give 8000 ms). It opens MainActivity only when no
			// ad has been shown, so a slow load cannot hold the splash forever.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						public void run() {
							timeoutReached = true;
							if (!mainLaunched && !adShown) {
								launchMainActivity();
							}
						}
					});
				}
			}, weatherController.getSplashAdTimeout() * 1000);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		interstitialAd = null;

		// Once finish() has run, the isFinishing checks stop pending timers and callbacks from
		// opening MainActivity, and onAdLoaded will not show an ad.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Starts all the independent start-up work without waiting on any of it. The order that
		// matters is that serverList and remoteConfig are assigned before the fetch or token
		// callbacks can reach setupServices.
		super.onCreate(savedInstanceState);

		final WeatherController2 weatherController = (WeatherController2) ServiceLocator.getService(WeatherController2.class.getName());

		// This client only checks existing subscriptions. The query runs once the connection is
		// set up, and a disconnection is ignored.
		BillingClient billingClient = BillingClient.newBuilder(MeteoMaroc.getAppContext())
				.setListener(purchasesListener)
				.enablePendingPurchases()
				.build();

		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {

				billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(BillingResult BillingResult, List purchases) {
						if (purchases != null) {
							Iterator iterator = purchases.iterator();

							while (iterator.hasNext()) {
								Purchase purchase = (Purchase) iterator.next();

								// Every subscription whose state is not 0 has its token saved
								// under "prctoken" in the default preferences and sets the
								// request-queue flag. With several such purchases, each overwrites
								// the same key, so the last one wins.
								if (purchase.getPurchaseState() != 0) {
									System.out.println("Purchase : " + purchase.getPurchaseToken());

									SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MeteoMaroc.getAppContext());
									SharedPreferences.Editor editor = sharedPreferences.edit();
									editor.putString("prctoken", purchase.getPurchaseToken());
									editor.apply();

									weatherController.getRequestQueue().setFlag(true);
								}
							}
						}
					}
				});
			}

			@Override
			public void onBillingServiceDisconnected() {

			}
		});

		FirebaseApp.initializeApp(this);

		// The installation id reaches the controller asynchronously and may arrive after
		// setupServices has already run.
		FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
			@Override
			public void onComplete(Task<String> task) {
				if (task.isSuccessful()) {
					String id = task.getResult();

					weatherController.setFid(id);
				}
			}
		});

		FirebaseMessaging.getInstance().subscribeToTopic("WEATHER_ITALY_WEATHER_ALERTS");
		FirebaseMessaging.getInstance().subscribeToTopic("WEATHER_ITALY_WEATHER_UPDATES");

		firebaseAuth = FirebaseAuth.getInstance();

		// The user is read before signInAnonymously, so on a first launch it is null and no token
		// is requested in this run. The sign-in result itself is not awaited.
		FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

		if (firebaseAuth != null) {
			firebaseAuth.signInAnonymously();
		}

		if (currentUser != null) {
			// getIdToken(true) forces a refresh. Either outcome re-runs setupServices if Remote
			// Config has already finished, so setupServices can run a second time, this time with
			// the token set.
			currentUser.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
				@Override
				public void onComplete(Task<GetTokenResult> task) {
					if (task.isSuccessful()) {
						userId = task.getResult().getToken();

						weatherController.setAuthToken(userId);

						if (remoteConfigFetched) {
							setupServices(weatherController);
						}
					} else {
						userId = "";

						if (remoteConfigFetched) {
							setupServices(weatherController);
						}
					}
				}
			});
		} else {
			userId = "";

		}

		// Default host list used until setupServices replaces it.
		serverList = new ArrayList<>();

		serverList.add("ar.weather.example");
		serverList.add("fr.weather.example");
		serverList.add("fst");

		this.remoteConfig = FirebaseRemoteConfig.getInstance();

		// A one-second minimum fetch interval makes each launch fetch from the server instead of
		// reusing cached values.
		FirebaseRemoteConfigSettings configSetting = new FirebaseRemoteConfigSettings.Builder()
				.setMinimumFetchIntervalInSeconds(1L)
				.build();

		remoteConfig.setConfigSettingsAsync(configSetting);
		remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

		// Safety net: if the fetch has not completed after SPLASH_DELAY_SECONDS,
		// DelayedLoadRunnable runs setupServices with whatever values are active, the XML defaults
		// on a first run.
		new Timer().schedule(new DelayedLoadTask(this, weatherController), WeatherController2.SPLASH_DELAY_SECONDS * 1000);

		// The listener is bound to this activity and is removed when it stops, so a fetch that
		// completes after onStop does not call setupServices. Completion counts even when the
		// fetch fails, and then the active values are used.
		remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
			@Override
			public void onComplete(Task<Boolean> task) {
				remoteConfigFetched = true;

				setupServices(weatherController);
			}
		});

		setContentView(R.layout.splash);

		TextView textView = findViewById(R.id.appname_splash);

		// The font is loaded from the assets folder; createFromAsset throws if the file is not
		// there.
		Typeface robotoTypeface = Typeface.createFromAsset(getAssets(), "RobotoB.ttf");
		textView.setTypeface(robotoTypeface);
	}

	@Override
	protected void onStop() {
		stopped = true;

		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// Touching the screen ends the splash wait early
	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		// Only ACTION_DOWN ends the wait, and returning true consumes every touch event.
		if (evt.getAction() == MotionEvent.ACTION_DOWN) {
			isWaiting = false;
		}

		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Cleared by a touch or by a loaded configuration, and read by the wait thread from another
	 * thread.
	 */
	protected boolean isWaiting = true;

	/**
	 * Settles ad consent and always ends in showAd. It goes there directly when consent is
	 * disabled, the request is outside the EEA, or a choice already exists. It goes there after
	 * the consent form closes or fails when the status is UNKNOWN. It also goes there on any error
	 * while updating the status.
	 */
	private void requestConsent(final WeatherController2 weatherController) {
		String publisherId = "YOUR_PUBLISHER_ID";
		final ConsentInformation consentInformation = ConsentInformation.getInstance(this);

		consentInformation.requestConsentInfoUpdate(new String[]{publisherId}, new ConsentInfoUpdateListener() {
			@Override
			public void onConsentInfoUpdated(ConsentStatus consentStatus) {
				weatherController.setPersonalizedAds(consentInformation.isRequestLocationInEeaOrUnknown());
				weatherController.setConsentStatus(consentStatus);

				if (weatherController.isConsentDisabled() || !consentInformation.isRequestLocationInEeaOrUnknown() || consentStatus.equals(ConsentStatus.PERSONALIZED)
						|| consentStatus.equals(ConsentStatus.NON_PERSONALIZED)) {
					showAd();
				} else if (consentStatus.equals(ConsentStatus.UNKNOWN)) {
					URL privacyUrl = null;
					// The privacy page URL carries the device language as a query parameter.
					String lang = Locale.getDefault().getLanguage();
					try {
						privacyUrl = new URL("http://www.weather.example/myprivacyen.php?app=witit&lang="+lang);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}

					// While this form is showing, the 12-second timer in setupServices skips
					// showAd, so the close and error callbacks carry the flow forward.
					consentForm = new ConsentForm.Builder(SplashActivity.this, privacyUrl).withListener(new ConsentFormListener() {
						@Override
						public void onConsentFormLoaded() {
							// Once the activity is finishing, the loaded form is not shown.
							if (!isFinishing()) {
								consentForm.show();
							}
						}

						@Override
						public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
							showAd();
						}

						@Override
						public void onConsentFormError(String errorDescription) {
							showAd();
						}

						@Override
						public void onConsentFormOpened() {
						}
					}).withPersonalizedAdsOption().withNonPersonalizedAdsOption().build();

					consentForm.load();
				}
			}

			@Override
			public void onFailedToUpdateConsentInfo(String errorDescription) {
				showAd();
			}
		});
	}
}
