/*
 * Shows a banner ad above a WebView whose page is fetched with an HTTP POST to an address read
 * from Firebase Remote Config. onCreateView sets up the banner, reads the city and latlng
 * arguments written by newInstance, then builds a form-style body from the controller's request
 * parameters, the remote mtk value, the icons of the cities saved in shared preferences and the
 * optional arguments. The city list is the same JSON that CityAlertAdapter writes, so toggles made
 * on the cities tab show up here the next time the view is built.
 */
package app.alerts;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.italy.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.ads.AdRequest;
import app.weather.util.ServiceLocator;
import app.weather.AdNetwork;
import app.weather.AppConfig;
import app.weather.RemoteConfig;
import app.weather.WeatherController2;

public class AlertWebFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private LinearLayout bannerContainer;

    private String mArticleUrl = "", mShareTitle = "";

    private AdView adView;

    private String city="";
    private String latLng="";

    /**
     * Reads the JSON array stored under cityList in notificationprefs; when the key is missing,
     * the empty default leaves an empty list, so the body then carries an empty cities field.
     */
    private List<AppConfig> loadCities() {
        List<AppConfig> cities = new ArrayList<>();
        SharedPreferences prefs = MeteoMaroc.getAppContext().getSharedPreferences("notificationprefs", Context.MODE_PRIVATE);
        String json = prefs.getString("cityList", "");
        if (!json.isEmpty()) {
            Gson parser = new Gson();
            cities = new ArrayList<>(Arrays.asList(parser.fromJson(json, AppConfig[].class)));
        }
        return cities;
    }

    /**
     * Arguments go under the keys city and latlng, the same keys onCreateView reads; a null value
     * is skipped there, leaving the empty default.
     */
    public static AlertWebFragment newInstance(String city, String latLng) {
        Bundle args = new Bundle();

        args.putString("city", city);
        args.putString("latlng", latLng);

        AlertWebFragment fragment = new AlertWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void loadAd() {
        WeatherController2 controller = (WeatherController2) ServiceLocator.getService(WeatherController2.class.getName());
        AdRequest adRequest = controller.buildAdRequest();

        // A banner is requested only when the value for ADMOB is below the one for FACEBOOK; with
        // equal or higher values nothing is loaded.
        int admobPriority = controller.getAdType(AdNetwork.ADMOB);
        int facebookPriority = controller.getAdType(AdNetwork.FACEBOOK);

        if (admobPriority < facebookPriority) {
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

            });
            adView.loadAd(adRequest);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        if (key.equals("moobilesoftarticlefontsize")) {
            int fontSize = sharedPreferences.getInt("moobilesoftarticlefontsize", 16);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.alert_webview_layout, container, false);
        getActivity().setProgressBarIndeterminateVisibility(true);

        WeatherController2 controller = (WeatherController2) ServiceLocator.getService(WeatherController2.class.getName());

        if (getArguments() != null) {
            
            if (getArguments().getString("city")!= null) {
                city = getArguments().getString("city");
            }
            
            if (getArguments().getString("latlng")!= null) {
                latLng = getArguments().getString("latlng");
            }
            
        }
        


        // A new banner is built for each view and released in onDestroyView.
        adView = new AdView(MeteoMaroc.getAppContext());
        adView.setAdSize(AdSize.SMART_BANNER);

        RemoteConfig remoteConfig = controller.getRemoteConfig();
        if (remoteConfig != null) {
            // The remote config ad unit is used when it is non-null and non-empty; otherwise, and
            // when no remote config is available, the bundled string resource is used.
            if (remoteConfig.getRestBannerAdId() != null && !"".equals(remoteConfig.getRestBannerAdId())) {
                adView.setAdUnitId(remoteConfig.getRestBannerAdId());
            } else {
                adView.setAdUnitId(getString(R.string.ad_article_top_rectangle_bloc_id_admob));
            }
        } else {
            adView.setAdUnitId(getString(R.string.ad_article_top_rectangle_bloc_id_admob));
        }

        FrameLayout adviewLayout = (FrameLayout) root.findViewById(R.id.adviewLayout);
        adviewLayout.addView(adView);
        bannerContainer = (LinearLayout) root.findViewById(R.id.banner_container);
        adviewLayout.setBackground(null);

        // When ads are off, the banner is hidden and no request is made.
        if (!controller.isAdsEnabled()) {
            adView.setVisibility(View.GONE);
        } else {
            loadAd();
        }
        
        WebView alertWebview=(WebView) root.findViewById(R.id.alertwebview);

        alertWebview.getSettings().setJavaScriptEnabled(true);

        alertWebview.setWebViewClient(new WebViewClient() {
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    return false;
                }
                super.onRenderProcessGone(view, detail);
                if (!detail.didCrash()) {
                    // The system killed the renderer to reclaim memory: drop this WebView
                    if (view != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                        view.destroy();
                        return true;
                    }
                } else if (view != null) {
                    // The renderer crashed: drop this WebView as well, it must not be used again
                    ((ViewGroup) view.getParent()).removeView(view);
                    view.destroy();
                }
                // Returning true reports the renderer loss as handled, so WebView does not end the
                // app process; every path past the version check reaches a true result.
                return true;
            }
        });

        controller.trackScreenView();


        try{
            String versionName=String.valueOf(MeteoMaroc.getAppContext().getPackageManager().getPackageInfo(MeteoMaroc.getAppContext().getPackageName(), 0).versionCode);
            
        } catch(Exception ex2){
            ex2.printStackTrace();
        }


        // Each icon is percent-encoded on its own and then joined with a literal |, so icons "A B"
        // and "C" give "A%20B|C" and the separator survives in the body.
        List<String> encodedIcons = new ArrayList<>();
        var cities = loadCities();

        for(var city: cities){
            encodedIcons.add(Uri.encode(city.getIcon()));
        }

        String cityIcons=TextUtils.join("|", encodedIcons);

        StringBuilder commands = new StringBuilder();

        Map<String, List<String>> keyValues = controller.buildRequestParams();
        // Every value of a key becomes its own key=value pair joined by &; e.g. {a=[1,2], b=[x]}
        // gives a=1&a=2&b=x, in the map's iteration order. Only the values are encoded; keys are
        // appended as they are.
        for (String key : keyValues.keySet()) {
            for (String value : keyValues.get(key)) {
                boolean first = commands.length() == 0;
                if (!first) commands.append("&");
                commands.append(key)
                        .append("=")
                        .append(Uri.encode(value));
            }
        }

        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // mtk and cities are always sent; city and latlng are added below only when the arguments
        // were non-empty.
        String postBody = commands.toString()+"&mtk="+Uri.encode(mFirebaseRemoteConfig.getString("mtk"))+"&cities="+cityIcons;


        if(!"".equals(city)){
            postBody += "&city=" + Uri.encode(city);
        }

        if(!"".equals(latLng)){
            postBody += "&latlng=" + Uri.encode(latLng);
        }

        // The address is read from remote config each time the view is built.
        alertWebview.postUrl(mFirebaseRemoteConfig.getString("amurl"), postBody.getBytes());
        // Remote debugging of web content is switched on only when the app is built as debuggable.
        WebView.setWebContentsDebuggingEnabled((MeteoMaroc.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        
        
        return root;
    }

    @Override
    public void onDestroyView() {
        // The banner is released with the view that holds it.
        adView.destroy();
        super.onDestroyView();
    }




    
}
