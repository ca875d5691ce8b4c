/*
 * On view creation the fragment builds the alert detail feed URL from the controller, requests it
 * as a JSON array with Ion, and for each entry loads its smallimage URL into the single image view
 * with Picasso. When its animation ends, it records a navigation event and asks the main activity
 * to restore the alert fragment. No state is kept besides the root view and the feed URL.
 */
package app.weather.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.apps.mainpage.BaseWidgetFragment;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.italy.R;

import app.weather.util.ServiceLocator;
import app.weather.UiEvent;
import app.weather.WeatherController;
import app.weather.WeatherController2;

import com.squareup.picasso.Picasso;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.Locale;

/**
 * Shows one image whose URL is read from the controller's alert detail feed.
 */
public class AlertImageFragment extends BaseWidgetFragment
{
	private View rootView;
	/**
	 * Package-private and rebuilt on every onCreateView.
	 */
	String feedUrl;
	
	@Override
	public String getSubtitle()
	{
		return "";
	}
	
	@Override
	public void onAnimationEnd(Animation animation)
	{
		WeatherController weatherController = (WeatherController) ServiceLocator.getService(WeatherController2.class
				.getName());
		weatherController.recordNavigation(UiEvent.MAP_MODE_SELECTION);
		MainActivity ma = weatherController.getActivity();
		// When the animation ends, this returns to the fragment titled by drawer_alert_title.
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

	private void loadImage(final ImageView imageView, String str_img_url){
		// If the image fails to load, onImageError is called, and that method does nothing.
		Picasso.Builder b = new Picasso.Builder(MeteoMaroc.getAppContext());
		b.listener(new Picasso.Listener() {
			@Override
			public void onImageLoadFailed(Picasso controller, Uri source, Exception e) {
				onImageError();
			}
		});

		final String img_url = str_img_url;

		// A null or empty URL leaves the view with no image request.
		if(img_url != null && !"".equals(img_url)){
			b.build().load(img_url).into(imageView);
		}
	}

	public void onImageError(){

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{		
		// Reuses the satellite widget layout; only its R.id.image view is filled here.
		rootView = inflater.inflate(R.layout.widget_fragment_satelite, container, false);

		WeatherController weatherController = (WeatherController) ServiceLocator.getService(WeatherController2.class
				.getName());
		// phonelang is the display name of the default locale's language, not a code. An English
		// locale gives "English".
		feedUrl = ((WeatherController2) weatherController).alertDetailUrl + "&count=Italy" + "&phonelang="
				+ Locale.getDefault().getDisplayLanguage();

		final FutureCallback<JsonArray> feedCallback = new FutureCallback<JsonArray>() {
			@Override
			public void onCompleted(Exception ex, JsonArray result) {
				// A failed request leaves the layout as it was inflated.
				if (ex != null)
				{
					return;
				}
				if (result != null)
				{
					// Every entry targets the same R.id.image view, so each load replaces the
					// previous one.
					for (int i = 0; i < result.size(); i++)
					{
						JsonObject message = result.get(i).getAsJsonObject();
						// The lookup runs inside the loop but always yields the same view, which
						// is made visible before the URL is checked, so an entry with an empty
						// smallimage still shows the view.
						final ImageView imageView = (ImageView) rootView.findViewById(R.id.image);
						imageView.setVisibility(View.VISIBLE);
						final String img_url = message.get("smallimage").getAsString();
						loadImage(imageView, img_url);
					}
				}
			}
		};
		
		// The request is asynchronous: onCreateView returns the inflated view at once and the
		// callback fills it in later.
		Ion.with(MeteoMaroc.getAppContext()).load(feedUrl).asJsonArray().setCallback(feedCallback);

		return rootView;
	}
}
