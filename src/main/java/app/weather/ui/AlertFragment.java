/*
 * Shows one weather alert for the fixed document id WEATHER_ITALY: its category, validity period,
 * level text and a background chosen by level. Creating the view first fills the fields from the
 * controller's current alert values, then posts a request to the controller's index URL. When an
 * array comes back it is drawn and kept in the controller's alternate store. When the request
 * fails, the stored array is drawn instead, or, if none is stored yet, the same alerts are read
 * from Firestore. rootView is shared state that showAlerts reads from callbacks running after
 * onCreateView has returned.
 */
package app.weather.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.apps.mainpage.BaseWidgetFragment;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.italy.R;

import app.weather.util.ForecastUtils;
import app.weather.util.ServiceLocator;
import app.weather.UiEvent;
import app.weather.WeatherController;
import app.weather.WeatherController2;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AlertFragment extends BaseWidgetFragment
{
	View rootView;
	
	@Override
	public String getSubtitle()
	{
		return "";
	}
	
	/**
	 * This runs only when the controller has Firestore enabled and shouldShowAlert accepts the
	 * alerts key with "-1"; otherwise the screen is left as it is.
	 */
	private void loadAlertsFromFirestore()
	{
		WeatherController weatherController = (WeatherController) ServiceLocator.getService(WeatherController2.class
				.getName());

		if (weatherController.isFirestoreEnabled()
				&& weatherController.shouldShowAlert(WeatherController2.COUNTRY_ALERTS_KEY,"-1"))
		{
			FirebaseFirestore.getInstance().collection(WeatherController2.COUNTRY_ALERTS_KEY).document("WEATHER_ITALY").get()
			.addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>()
					{
				@Override
				public void onComplete(Task<DocumentSnapshot> task) {
					if (task.isSuccessful())
					{
						DocumentSnapshot document = task.getResult();
						// A document that does not exist has no data map, so nothing is drawn for
						// it.
						if (document.getData() !=null)
						{
							// The alerts are kept as one JSON text under the "data" field and
							// parsed into the same array shape the HTTP request returns, so
							// showAlerts handles both sources alike.
							String dataReadString = (String)document.getData().get("data");
							Gson jsonParser = new Gson();
							JsonArray alerts = jsonParser.fromJson(dataReadString, JsonArray.class);
							showAlerts(alerts);
							Log.d("Firestore", document.getId()
									+ " Firestore=> " + dataReadString);
						}

					}
					else
					{
						Log.w("", "Error getting documents.",
								task.getException());
					}
				}
					});
		}
	}

	private void showAlerts(JsonArray result)
	{
		WeatherController weatherController = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());
		// Storing the array lets the failure path of onCreateView redraw it through
		// getAlternateStore instead of reading Firestore, as long as the controller hands back
		// what it stored.
		weatherController.setAlternateStore(result);
		for (int i = 0; i < result.size(); i++)
		{
			// Every element writes into the same single set of views, so with several alerts the
			// last one stays shown. A missing key makes get return null, and the getAs call after
			// it throws.
			JsonObject message = result.get(i).getAsJsonObject();
			ImageView imageView = (ImageView) rootView.findViewById(R.id.image);

			TextView alertcategorytext = (TextView) rootView.findViewById(R.id.alertcategorytext);						
			alertcategorytext.setText(message.get("categorytext").getAsString());

			TextView alertvaliditytext = (TextView) rootView.findViewById(R.id.alertvaliditytext);						
			alertvaliditytext.setText(message.get("validity").getAsString());

			TextView alertleveltext = (TextView) rootView.findViewById(R.id.alertleveltext);						
			alertleveltext.setText(message.get("leveltext").getAsString());

			RelativeLayout categoryLayout = (RelativeLayout) rootView.findViewById(R.id.alertcategorylayout);

			// The numeric level picks one drawable, which is used for both the category background
			// and the level background.
			int categoryLevel = ForecastUtils.getLevelDrawable(message.get("level").getAsInt());
			categoryLayout.setBackgroundResource(categoryLevel);

			RelativeLayout levelLayout = (RelativeLayout) rootView.findViewById(R.id.alertlevellayout);							
			levelLayout.setBackgroundResource(categoryLevel);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		WeatherController weatherController = (WeatherController) ServiceLocator.getService(WeatherController2.class
				.getName());
		// The navigation is recorded as MAP_MODE_SELECTION before the activity restores the
		// fragment titled with the alert drawer title.
		weatherController.recordNavigation(UiEvent.MAP_MODE_SELECTION);
		MainActivity ma = weatherController.getActivity();
		ma.restoreFragment(ma.getString(R.string.drawer_alert_title), null);
	}

	@Override
	public void onAnimationRepeat(Animation animation)		
	{
	}

	@Override
	public void onAnimationStart(Animation animation)		
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.widget_alert_fragment, container, false);
		final WeatherController weatherController = (WeatherController) ServiceLocator.getService(WeatherController2.class
				.getName());
		
		TextView alertcategorytext = (TextView) rootView.findViewById(R.id.alertcategorytext);						
		// These values come from the controller's state and show at once, before the request below
		// answers; showAlerts overwrites them when it does.
		alertcategorytext.setText(weatherController.getAlertCategory());

		TextView alertvaliditytext = (TextView) rootView.findViewById(R.id.alertvaliditytext);						
		alertvaliditytext.setText(weatherController.getAlertValidity());

		TextView alertleveltext = (TextView) rootView.findViewById(R.id.alertleveltext);	

		alertleveltext.setText(weatherController.getAlertLevelText());

		RelativeLayout categoryLayout = (RelativeLayout) rootView.findViewById(R.id.alertcategorylayout);

		int categoryLevel = ForecastUtils.getLevelDrawable(weatherController.getAlertLevel());		
		categoryLayout.setBackgroundResource(categoryLevel);

		RelativeLayout levelLayout = (RelativeLayout) rootView.findViewById(R.id.alertlevellayout);							
		levelLayout.setBackgroundResource(categoryLevel);

		final WeatherController2 weatherController2 =  ((WeatherController2) weatherController);							

		// The controller's common request parameters are extended with the alert document id and
		// with the alerts key as the api name. The POST gives up after 12000 ms.
		Map<String, List<String>> map = weatherController.buildRequestParams();
		map.put("id", Arrays.asList("WEATHER_ITALY"));
		map.put("api", Arrays.asList(WeatherController2.COUNTRY_ALERTS_KEY));

		Ion.with(MeteoMaroc.getAppContext()).load("POST", weatherController2.indexUrl).setTimeout(12000)
				.setBodyParameters(map).asJsonArray().setCallback(new FutureCallback<JsonArray>() {
			@Override
			public void onCompleted(Exception ex, JsonArray result) {
				// A failed request and a null body both take the fallback branch.
				if (ex == null && result != null) {
					showAlerts(result);
				} else {
					// Fall back to the stored alerts, or to Firestore when none are stored
					if (weatherController.getAlternateStore() == null) {
						loadAlertsFromFirestore();
					} else {
						showAlerts(weatherController.getAlternateStore());
					}
					// Only the fallback branch hides the activity's progress indicator.
					// getActivity() is null once the fragment is detached, so the check guards an
					// answer that arrives late.
					if (getActivity() != null) {
						getActivity().setProgressBarIndeterminateVisibility(false);
					}
				}
			}
		});
		return rootView;
	}
}
