/*
 * Adds a Google Mobile Ads banner of medium-rectangle size to the widget layout when the view is
 * created. It passes the banner's pixel height to setPosition and requests an ad with parameters
 * built by the shared weather controller.
 */
package app.weather.ui;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdSize;
import com.apps.mainpage.BaseWidgetFragment;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.italy.R;

import app.weather.util.ServiceLocator;
import app.weather.WeatherController;
import app.weather.WeatherController2;

public class AdFragment extends BaseWidgetFragment
{	
	int adIndex = 0;
	View rootView;
	
	@Override	
	public String getSubtitle()
	{
		return "";
	}
	
	@Override
	public void onAnimationEnd(Animation animation)
	{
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
		rootView = inflater.inflate(R.layout.widget_fragment_ads, container, false);
		final RelativeLayout adContainer = (RelativeLayout) rootView.findViewById(R.id.adcontainer);

		com.google.android.gms.ads.AdView ad = new AdView(getActivity());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// MATCH_PARENT is -1, the same value as RelativeLayout.TRUE, so this rule turns centering
		// on.
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT); 
		ad.setLayoutParams(params);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);	

		AdSize adSize = AdSize.MEDIUM_RECTANGLE;
		// The size and the ad unit id are both set before loadAd below, as an AdView requires.
		ad.setAdSize(adSize);
		// This is the 250 dp height of the medium rectangle converted to pixels for the app
		// context's density, for example 500 at a density of 2.0.
		int pos = adSize.getHeightInPixels(MeteoMaroc.getAppContext());
		setPosition(pos);
		ad.setAdUnitId(getString(R.string.ad_mainpage_rectangle_bloc_id_admob));

		adContainer.addView(ad);

		WeatherController weatherController = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());
		ad.loadAd(weatherController.buildAdRequest());

		return rootView;
	}
}
