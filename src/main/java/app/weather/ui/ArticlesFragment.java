/*
 * Shows up to three weather articles as pages of an image slider tile. onCreateView finds the
 * slider and calls loadArticles with the controller's host list. If articles are already cached on
 * the controller they are shown at once; otherwise requestArticles fetches them from an HTTP host
 * or a Firestore document, falling back from one source to the other. Every successful source ends
 * in addArticles or parseFirestoreDocument, which turn JSON objects into Article entries and
 * slider pages. Only the Firestore path also stores the array on the controller for later loads,
 * the slider's auto-cycle stops in onStop, and a slide tap is passed on as a tap on the tile.
 */
package app.weather.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.apps.mainpage.BaseWidgetFragment;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.italy.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.ui.detail.Article;
import app.ui.detail.ArticleCategory;
import app.ui.detail.ArticleType;
import app.weather.UiEvent;
import app.weather.WeatherController;
import app.weather.WeatherController2;
import app.weather.util.ServiceLocator;

public class ArticlesFragment extends BaseWidgetFragment implements BaseSliderView.OnSliderClickListener {

    private View rootView;
    /**
     * Articles are appended here in arrival order and nothing in this class clears the list, so
     * every load adds to it.
     */
    private List<Article> articles = new ArrayList();
    private SliderLayout sliderLayout;


    int currentIndex = 0;

    /**
     * primaryHost chooses the route. The marker "fst" means Firestore first, with an HTTP POST to
     * fallbackHost only if the Firestore read fails. Any other value means an HTTP POST to
     * primaryHost first; if that fails, Firestore is tried when fallbackHost is "fst", and
     * otherwise an HTTP POST to fallbackHost. requestData is sent as the form body of every POST
     * on every route.
     */
    private void requestArticles(Map<String, List<String>> requestData , final String primaryHost,final String fallbackHost, final String tertiaryHost )
    {
        ServiceLocator locator = ServiceLocator.INSTANCE;
        WeatherController p = (WeatherController)ServiceLocator.getService(WeatherController2.class.getName());

        // "fst" selects Firestore instead of an HTTP host
        if("fst".equals(primaryHost)) {

            // With Firestore disabled, the "fst" route sends no request at all and the slider
            // stays empty.
            if(p.isFirestoreEnabled()) {
                FirebaseFirestore db = FirebaseFirestore.getInstance();

                // Reads the document "WEATHER_ITALY" from the local-articles collection; the same
                // document id is used by the Firestore fallback below.
                db.collection(WeatherController2.COUNTRY_LOCAL_ARTICLES_KEY).document("WEATHER_" + "ITALY").get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        // A read that succeeds but returns a document without data shows nothing
                        // and does not fall back; only a failed task reaches the HTTP request.
                        if (task.isSuccessful()) {
                            DocumentSnapshot doc = task.getResult();
                            if (doc.getData() != null) {
                                String data = ArticlesFragment.this.parseFirestoreDocument(doc);
                                Log.d("Firestore", doc.getId() + " Firestore=> " + data);
                            }
                        }
                        else {

                            // The timeout is in milliseconds, so 12000 gives the host 12 seconds.
                            // The response must parse as a JSON array; an error or a null result
                            // leaves the slider unchanged.
                            Ion.with(MeteoMaroc.getAppContext()).load(
                                    "POST", "http://" + fallbackHost + "/api/indexstore.php")
                                    .setTimeout(12000).setBodyParameters(requestData)
                                    .asJsonArray()
                                    .setCallback(new FutureCallback<JsonArray>() {
                                @Override
                                public void onCompleted(Exception ex, JsonArray result) {
                                    if (ex == null && result != null) {
                                        ArticlesFragment.this.addArticles(result);
                                    }


                                }
                            });
                        }
                    }
                });
            }
        }else {

            Ion.with(MeteoMaroc.getAppContext()).load("POST",   "http://"+ primaryHost + "/api/indexstore.php").setTimeout(12000).setBodyParameters(requestData).asJsonArray()
                    .setCallback(new FutureCallback<JsonArray>() {
                @Override
                public void onCompleted(Exception e, JsonArray result) {
                    // Success needs both no exception and a non-null array; anything else moves on
                    // to the fallback chosen by fallbackHost.
                    if (e == null && result != null) {
                        ArticlesFragment.this.addArticles(result);
                    } else if ("fst".equals(fallbackHost)) {
                        // If Firestore is disabled here, the failed primary request ends the
                        // attempt and nothing more is tried.
                        if (p.isFirestoreEnabled()) {
                            FirebaseFirestore db = FirebaseFirestore.getInstance();
                            String api_key = WeatherController2.COUNTRY_LOCAL_ARTICLES_KEY;
                            if ("ARABWORLD".equals("LOCAL")) {
                                api_key = WeatherController2.COUNTRY_REGION_ARTICLES_KEY;
                            } else if ("ARABWORLD".equals("LOCAL")) {
                                api_key = WeatherController2.COUNTRY_WORLD_ARTICLES_KEY;
                            }

                            db.collection(api_key).document("WEATHER_" + "ITALY").get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                @Override
                                public void onComplete(Task<DocumentSnapshot> task) {
                                    if (task.isSuccessful()) {
                                        DocumentSnapshot doc = task.getResult();
                                        if (doc.getData() != null) {
                                            String data = ArticlesFragment.this.parseFirestoreDocument(doc);
                                            Log.d("Firestore", doc.getId() + " Firestore=> " + data);
                                            return;
                                        }
                                    } else {
                                        // A failed Firestore fallback is only logged; no further
                                        // source is tried after it.
                                        Log.w("", "Error getting documents.", task.getException());
                                    }




                                }
                            });
                        }
                    }
                    else {

                        // Last resort on this route: the same POST with the same body and timeout,
                        // sent to fallbackHost.
                        Ion.with(MeteoMaroc.getAppContext()).load(
                                "POST", "http://" + fallbackHost + "/api/indexstore.php").setTimeout(12000).setBodyParameters(requestData)
                                .asJsonArray()
                                .setCallback(new FutureCallback<JsonArray>() {
                            @Override
                            public void onCompleted(Exception ex, JsonArray result) {
                                if (ex == null && result != null) {
                                    ArticlesFragment.this.addArticles(result);
                                }


                            }
                        });
                    }


                }
            });
        }
    }

    /**
     * Reads hostList by position: index 0 is the primary host, 1 the fallback and 2 a third value.
     * For example ["fst", "h2"] gives primary "fst", fallback "h2" and "" for the third. A null or
     * empty list sends no request.
     */
    private void loadArticles(List<String> hostList) {

        MeteoMaroc.getAppContext();

        ServiceLocator locator = ServiceLocator.INSTANCE;
        WeatherController p = (WeatherController)ServiceLocator.getService(WeatherController2.class.getName());
        // The controller supplies the base parameters; the three puts below add or replace id, api
        // and category, each wrapped in a one-element list because the body maps every key to a
        // list of values.
        Map<String,List<String>> data = p.buildRequestParams();

        String api_key = WeatherController2.COUNTRY_LOCAL_ARTICLES_KEY;

        data.put("id",Arrays.asList("WEATHER_"+"ITALY"));
        data.put("api",Arrays.asList(api_key));
        data.put("category",Arrays.asList("LOCAL"));

        // A cached array on the controller wins over the network. It is only filled by
        // parseFirestoreDocument, so only a successful Firestore read leads later loads to skip
        // requests.
        if(p.getPrimaryStore() != null)
        {
            addArticles(p.getPrimaryStore());
        }
        else {


            String prefix = "";
            String source = "";
            String pmk = "";

            if (hostList != null && hostList.size() >= 1) {
                if (hostList.size() >= 1) {
                    source = hostList.get(0);
                }
                if (hostList.size() >= 2) {
                    prefix = hostList.get(1);
                }
                if (hostList.size() >= 3) {
                    pmk = hostList.get(2);
                }


                // requestArticles returns at once; the slider is filled later, from the network or
                // Firestore callbacks.
                requestArticles(data, source, prefix, pmk);
            }
        }


    }

    /**
     * Expects the document field "data" to hold a JSON array serialized as a string. The string is
     * parsed with Gson and cached on the controller, then up to three articles and slides are
     * built exactly as addArticles builds them. The raw string is returned for the log line of the
     * caller.
     */
    private String parseFirestoreDocument(DocumentSnapshot doc) {
        String data = (String) doc.getData().get("data");
        Gson parser = new Gson();
        JsonArray arr = parser.fromJson(data, JsonArray.class);

        ServiceLocator locator = ServiceLocator.INSTANCE;
        WeatherController p = (WeatherController)ServiceLocator.getService(WeatherController2.class.getName());
        // Caching before the pages are built means a later loadArticles call takes the addArticles
        // path on this same array, with no request.
        p.setPrimaryStore(arr);

        // Stops at three entries or at the end of the array: five elements give indices 0, 1 and
        // 2, one element gives only 0, and an empty array adds nothing.
        for (int i = 0; i < 3 && i < arr.size(); i++) {
            JsonObject articlejson = arr.getAsJsonArray().get(i).getAsJsonObject();
            Article article = new Article();
            article.setTitle(articlejson.get("title").getAsString());
            if (articlejson.get("type").getAsString().equals("IMAGE")) {
                article.setType(ArticleType.IMAGE);
            } else {
                article.setType(ArticleType.VIDEO);
            }

            if (articlejson.get("field").getAsString().equals("ALERT")) {
                article.setCategory(ArticleCategory.ALERT);
            } else if (articlejson.get("field").getAsString().equals("DISASTER")) {
                article.setCategory(ArticleCategory.DISASTER);
            } else if (articlejson.get("field").getAsString().equals("NEWS")) {
                article.setCategory(ArticleCategory.NEWS);
            } else {
                article.setCategory(ArticleCategory.FORECAST);
            }

            article.setSmallImage(articlejson.get("smallimage").getAsString());
            article.setImageText(articlejson.get("imagetext").getAsString());
            article.setImage(articlejson.get("image").getAsString());
            article.setShortText(articlejson.get("shorttext").getAsString());
            article.setDate(articlejson.get("date").getAsString());
            article.setSource(articlejson.get("source").getAsString());
            article.setId(articlejson.get("id").getAsInt());
            article.setCountry(articlejson.get("country").getAsString());
            article.setComments(articlejson.get("comments").getAsInt());
            article.setLikes(articlejson.get("likes").getAsInt());
            article.setSubcategory(articlejson.get("subcategory").getAsString());
            article.setSecondaryImages(articlejson.get("secondaryimages").getAsString().split(";"));
            this.articles.add(article);
            BaseSliderView slider = new TextSliderView(MeteoMaroc.getAppContext());
            slider.description(article.getTitle()).image(article.getImage()).setOnSliderClickListener(this).setScaleType(BaseSliderView.ScaleType.Fit);
            slider.bundle(new Bundle());
            slider.getBundle().putString("extra", article.getTitle());
            this.sliderLayout.addSlider(slider);
        }

        return data;
    }
    /**
     * Builds pages from an array that came from an HTTP host or from the controller's cache.
     * Unlike parseFirestoreDocument, it does not store the array on the controller.
     */
    private void addArticles(JsonArray arr) {
        for (int i = 0; i < 3 && i < arr.size(); i++) {
            // Each element must be a JSON object that carries every key read below with a
            // primitive value, or the conversion throws.
            JsonObject articlejson = arr.getAsJsonArray().get(i).getAsJsonObject();
            Article article = new Article();
            article.setTitle(articlejson.get("title").getAsString());
            // Only the exact, case-sensitive string "IMAGE" gives an image article; any other
            // value becomes VIDEO.
            if (articlejson.get("type").getAsString().equals("IMAGE")) {
                article.setType(ArticleType.IMAGE);
            } else {
                article.setType(ArticleType.VIDEO);
            }

            // "ALERT", "DISASTER" and "NEWS" map to their categories; any other value, for example
            // "STORM", falls through to FORECAST.
            if (articlejson.get("field").getAsString().equals("ALERT")) {
                article.setCategory(ArticleCategory.ALERT);
            } else if (articlejson.get("field").getAsString().equals("DISASTER")) {
                article.setCategory(ArticleCategory.DISASTER);
            } else if (articlejson.get("field").getAsString().equals("NEWS")) {
                article.setCategory(ArticleCategory.NEWS);
            } else {
                article.setCategory(ArticleCategory.FORECAST);
            }

            article.setSmallImage(articlejson.get("smallimage").getAsString());
            article.setImageText(articlejson.get("imagetext").getAsString());
            article.setImage(articlejson.get("image").getAsString());
            article.setShortText(articlejson.get("shorttext").getAsString());
            article.setDate(articlejson.get("date").getAsString());
            article.setSource(articlejson.get("source").getAsString());
            article.setId(articlejson.get("id").getAsInt());
            article.setCountry(articlejson.get("country").getAsString());
            article.setComments(articlejson.get("comments").getAsInt());
            article.setLikes(articlejson.get("likes").getAsInt());
            article.setSubcategory(articlejson.get("subcategory").getAsString());
            // Splits on ";" so "a.jpg;b.jpg" gives two entries, and a value without a semicolon
            // gives a one-element array.
            article.setSecondaryImages(articlejson.get("secondaryimages").getAsString().split(";"));
            this.articles.add(article);
            BaseSliderView slider = new TextSliderView(MeteoMaroc.getAppContext());
            // Each slide shows the article's title over its main image, scaled to fit, with this
            // fragment handling the tap.
            slider.description(article.getTitle()).image(article.getImage()).setOnSliderClickListener(this).setScaleType(BaseSliderView.ScaleType.Fit);
            slider.bundle(new Bundle());
            // The slide's bundle carries the article title under the key "extra".
            slider.getBundle().putString("extra", article.getTitle());
            this.sliderLayout.addSlider(slider);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // sliderLayout is assigned in onCreateView, which has already run by the time onStop is
        // reached.
        this.sliderLayout.stopAutoCycle();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        ServiceLocator locator = ServiceLocator.INSTANCE;
        WeatherController p = (WeatherController)ServiceLocator.getService(WeatherController2.class.getName());
        // The navigation event is recorded before the local news fragment is restored.
        p.recordNavigation(UiEvent.MAP_MODE_SELECTION);
        MainActivity main = p.getActivity();
        main.restoreFragment(main.getString(R.string.drawer_news_local_title), null);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragmenttilearticles, container, false);
        sliderLayout = rootView.findViewById(R.id.slider);

        new ArrayList<>();

        ServiceLocator locator = ServiceLocator.INSTANCE;
        WeatherController controller = (WeatherController)ServiceLocator.getService(WeatherController2.class.getName());
        // Loading starts only after sliderLayout has been found, because every result path adds
        // slides to it.
        loadArticles(controller.getHostList());


        return this.rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public void onSliderClick(BaseSliderView baseSliderView) {
        // Passes the slide tap to the base class's click handling with the root view, as if the
        // tile itself had been clicked.
        super.onClick(this.rootView);
    }



}
