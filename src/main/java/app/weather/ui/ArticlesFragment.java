package app.weather.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.apps.mainpage.BaseWidgetFragment;
import com.daimajia.slider.library.SliderLayout;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.g_2;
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

public class ArticlesFragment extends BaseWidgetFragment implements g2.a_2.e_2 {

    private View rootView;
    private List<Article> articles = new ArrayList();
    private SliderLayout sliderLayout;


    int currentIndex = 0;

    private void requestArticles(Map<String, List<String>> requestData , final String protocol,final String prefix, final String subnetMask )
    {
        ServiceLocator locator = ServiceLocator.INSTANCE;
        WeatherController p = (WeatherController)ServiceLocator.getService(WeatherController2.class.getName());

        // "fst" selects Firestore instead of an HTTP host
        if("fst".equals(protocol)) {

            if(p.isAnimationsSupported()) {
                FirebaseFirestore db = FirebaseFirestore.getInstance();

                db.a(WeatherController2.COUNTRY_LOCAL_ARTICLES_KEY).a("WEATHER_" + "ITALY").g().addOnCompleteListener(new OnCompleteListener<g_2>() {
                    @Override
                    public void onComplete(Task<g_2> task) {
                        if (task.isSuccessful()) {
                            g_2 doc = task.getResult();
                            if (doc.d() != null) {
                                String data = ArticlesFragment.this.parseFirestoreDocument(doc);
                                Log.d("Firestore", doc.f() + " Firestore=> " + data);
                            }
                        }
                        else {

                            w8.j_2.o(MeteoMaroc.getInstance()).b(
                                    "POST", "http://" + prefix + "/api/indexstore.php")
                                    .d(12000).g(requestData)
                                    .e()
                                    .i(new m8.e_2<z7.g_2>() {
                                @Override
                                public void a(Exception ex, z7.g_2 result) {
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

            w8.j_2.o(MeteoMaroc.getInstance()).b("POST",   "http://"+ protocol + "/api/indexstore.php").d(12000).g(requestData).e()
                    .i(new m8.e_2<z7.g_2>() {
                @Override
                public void a(Exception e, z7.g_2 result) {
                    if (e == null && result != null) {
                        ArticlesFragment.this.addArticles(result);
                    } else if ("fst".equals(prefix)) {
                        if (p.isAnimationsSupported()) {
                            FirebaseFirestore db = FirebaseFirestore.getInstance();
                            String api_key = WeatherController2.COUNTRY_LOCAL_ARTICLES_KEY;
                            if ("ARABWORLD".equals("LOCAL")) {
                                api_key = WeatherController2.COUNTRY_REGION_ARTICLES_KEY;
                            } else if ("ARABWORLD".equals("LOCAL")) {
                                api_key = WeatherController2.COUNTRY_WORLD_ARTICLES_KEY;
                            }

                            db.a(api_key).a("WEATHER_" + "ITALY").g().addOnCompleteListener(new OnCompleteListener<g_2>() {
                                @Override
                                public void onComplete(Task<g_2> task) {
                                    if (task.isSuccessful()) {
                                        g_2 doc = task.getResult();
                                        if (doc.d() != null) {
                                            String data = ArticlesFragment.this.parseFirestoreDocument(doc);
                                            Log.d("Firestore", doc.f() + " Firestore=> " + data);
                                            return;
                                        }
                                    } else {
                                        Log.w("", "Error getting documents.", task.getException());
                                    }




                                }
                            });
                        }
                    }
                    else {

                        w8.j_2.o(MeteoMaroc.getInstance()).b(
                                "POST", "http://" + prefix + "/api/indexstore.php").d(12000).g(requestData)
                                .e()
                                .i(new m8.e_2<z7.g_2>() {
                            @Override
                            public void a(Exception ex, z7.g_2 result) {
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

    private void loadWeather(List<String> hostList) {

        MeteoMaroc.getInstance();

        ServiceLocator locator = ServiceLocator.INSTANCE;
        WeatherController p = (WeatherController)ServiceLocator.getService(WeatherController2.class.getName());
        Map<String,List<String>> data = p.buildRequestParams();

        String api_key = WeatherController2.COUNTRY_LOCAL_ARTICLES_KEY;

        data.put("id",Arrays.asList("WEATHER_"+"ITALY"));
        data.put("api",Arrays.asList(api_key));
        data.put("category",Arrays.asList("LOCAL"));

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


                requestArticles(data, source, prefix, pmk);
            }
        }


    }

    private String parseFirestoreDocument(g_2 doc) {
        String data = (String) doc.d().get("data");
        z7.e_2 parser = new z7.e_2();
        z7.g_2 arr = parser.i(data, z7.g_2.class);

        ServiceLocator locator = ServiceLocator.INSTANCE;
        WeatherController p = (WeatherController)ServiceLocator.getService(WeatherController2.class.getName());
        p.setPrimaryStore(arr);

        for (int i = 0; i < 3; i++) {
            z7.m_2 articlejson = arr.f().t(i).i();
            Article article = new Article();
            article.setTitle(articlejson.v("title").m());
            if (articlejson.v("type").m().equals("IMAGE")) {
                article.setType(ArticleType.IMAGE);
            } else {
                article.setType(ArticleType.VIDEO);
            }

            if (articlejson.v("field").m().equals("ALERT")) {
                article.setCategory(ArticleCategory.ALERT);
            } else if (articlejson.v("field").m().equals("DISASTER")) {
                article.setCategory(ArticleCategory.DISASTER);
            } else if (articlejson.v("field").m().equals("NEWS")) {
                article.setCategory(ArticleCategory.NEWS);
            } else {
                article.setCategory(ArticleCategory.FORECAST);
            }

            article.setSmallImage(articlejson.v("smallimage").m());
            article.setImageText(articlejson.v("imagetext").m());
            article.setImage(articlejson.v("image").m());
            article.setShortText(articlejson.v("shorttext").m());
            article.setDate(articlejson.v("date").m());
            article.setSource(articlejson.v("source").m());
            article.setId(articlejson.v("id").a());
            article.setCountry(articlejson.v("country").m());
            article.setComments(articlejson.v("comments").a());
            article.setLikes(articlejson.v("likes").a());
            article.setSubcategory(articlejson.v("subcategory").m());
            article.setSecondaryImages(articlejson.v("secondaryimages").m().split(";"));
            this.articles.add(article);
            g2.a_2 slider = new g2.b_2(MeteoMaroc.getInstance());
            slider.d(article.getTitle()).k(article.getImage()).n(this).o(g2.a_2.f_2.Fit);
            slider.c(new Bundle());
            slider.e().putString("extra", article.getTitle());
            this.sliderLayout.c(slider);
        }

        return data;
    }
    private void addArticles(z7.g_2 arr) {
        for (int i = 0; i < 3; i++) {
            z7.m_2 articlejson = arr.f().t(i).i();
            Article article = new Article();
            article.setTitle(articlejson.v("title").m());
            if (articlejson.v("type").m().equals("IMAGE")) {
                article.setType(ArticleType.IMAGE);
            } else {
                article.setType(ArticleType.VIDEO);
            }

            if (articlejson.v("field").m().equals("ALERT")) {
                article.setCategory(ArticleCategory.ALERT);
            } else if (articlejson.v("field").m().equals("DISASTER")) {
                article.setCategory(ArticleCategory.DISASTER);
            } else if (articlejson.v("field").m().equals("NEWS")) {
                article.setCategory(ArticleCategory.NEWS);
            } else {
                article.setCategory(ArticleCategory.FORECAST);
            }

            article.setSmallImage(articlejson.v("smallimage").m());
            article.setImageText(articlejson.v("imagetext").m());
            article.setImage(articlejson.v("image").m());
            article.setShortText(articlejson.v("shorttext").m());
            article.setDate(articlejson.v("date").m());
            article.setSource(articlejson.v("source").m());
            article.setId(articlejson.v("id").a());
            article.setCountry(articlejson.v("country").m());
            article.setComments(articlejson.v("comments").a());
            article.setLikes(articlejson.v("likes").a());
            article.setSubcategory(articlejson.v("subcategory").m());
            article.setSecondaryImages(articlejson.v("secondaryimages").m().split(";"));
            this.articles.add(article);
            g2.a_2 slider = new g2.b_2(MeteoMaroc.getInstance());
            slider.d(article.getTitle()).k(article.getImage()).n(this).o(g2.a_2.f_2.Fit);
            slider.c(new Bundle());
            slider.e().putString("extra", article.getTitle());
            this.sliderLayout.c(slider);
        }

    }

    @Override
    public void R0() {
        super.R0();
        this.sliderLayout.l();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        ServiceLocator locator = ServiceLocator.INSTANCE;
        WeatherController p = (WeatherController)ServiceLocator.getService(WeatherController2.class.getName());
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
    public View x0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragmenttilearticles, container, false);
        sliderLayout = rootView.findViewById(R.id.slider);

        new ArrayList<>();

        ServiceLocator locator = ServiceLocator.INSTANCE;
        WeatherController controller = (WeatherController)ServiceLocator.getService(WeatherController2.class.getName());
        loadWeather(controller.getHostList());


        return this.rootView;
    }

    @Override
    public void J0() {
        super.J0();
    }

    @Override
    public void O0() {
        super.O0();

    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public void i(g2.a_2 baseSliderView) {
        super.onClick(this.rootView);
    }



}
