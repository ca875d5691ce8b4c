/*
 * Shows one article in two steps. It first paints what the launching intent already carries:
 * header and secondary images, country, subcategory and counts. It then fetches the full article
 * as a JSON array and fills the two HTML text views from it. onCreate wires up ads, image pages,
 * fonts and the request. The Ion callback sets the article field and the counters.
 * onCreateOptionsMenu supplies the comments button that updateCommentsCount writes into. Because
 * the menu and the response can arrive in either order, each side refreshes the badge only when
 * the other is ready. A font-size preference sizes both text views at start and on later changes
 * of that key.
 */
package com.apps.articles;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;

import androidx.appcompat.app.AppCompatActivity;

import app.weather.util.ServiceLocator;
import app.weather.util.ForecastUtils;
import app.weather.WeatherController;
import app.weather.WeatherController2;
import app.weather.AdNetwork;
import com.google.android.gms.ads.AdListener;
import app.ads.AdRequest;
import app.ui.detail.Article;
import app.ui.detail.ArticleCategory;
import app.ui.detail.ArticleType;
import app.ui.detail.ArticleLinkHandler;
import app.ui.detail.HtmlImageGetter;
import app.ui.detail.ArticleListener;
import app.ui.detail.LikeTask;

import com.google.android.gms.ads.AdView;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.italy.R;

import java.util.Locale;

import com.koushikdutta.async.future.FutureCallback;

import com.koushikdutta.ion.Ion;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.koushikdutta.ion.builder.Builders;

import uk.co.jasonfry.android.tools.ui.PageControl;
import uk.co.jasonfry.android.tools.ui.SwipeView;

public class ArticleActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
        ArticleListener, View.OnClickListener {
    private int displayMode = 1;
    private AdView bigAdView;
    private Menu optionsMenu;
    /**
     * Seeded from the intent extras, then overwritten from the JSON response, and again from the
     * article in updateCommentsCount; likesCount is the number the badge shows.
     */
    private int commentsCount = 0;
    private int likesCount = 0;
    /**
     * Button taken from the menu's action view; it stays null until onCreateOptionsMenu runs, so
     * updateCommentsCount must not be called before then.
     */
    private View commentsButton;
    /**
     * Dot size in raw pixels for the indicator drawables; the page control is given this value
     * scaled by screen density.
     */
    private int indicatorSize = 9;
    private boolean commentsDisabled = false;
    private TextView textView;
	private TextView categoryView;
    private boolean adLoaded = false;
    private boolean shareEnabled = false;
    private boolean favouriteEnabled = false;
    private LinearLayout bannerContainer;

    private LinearLayout rectangleBannerContainer;
    private TextView secondTextView;
	/**
	 * Null until the JSON callback parses an object with a title; while it is null, taps on the
	 * comments button do nothing.
	 */
	private Article article;
    private String imageUrl;
    private String imageText;
	
    View adLayout;
    /**
     * Secondary image URLs from the intent; the click listeners read these fields when an image is
     * tapped.
     */
    private String extraImageUrl0;
    private String extraImageUrl1;
    private String extraImageUrl2;
    private String extraImageUrl3;

    private String articleId;
    private AdView smallAdView;
    /**
     * Set by the ad listeners; only smallAdLoaded decides whether the big banner gets hidden.
     */
    private boolean smallAdLoaded = false;
    private boolean bigAdLoaded = false;
    
    /**
     * Drops the swipe pages from index first on, as far as they are still there (an earlier
     * missing image may have dropped them already).
     */
    private static void removePagesFrom(SwipeView swipeView, int first) {
        // Worked example: with five pages and image 1 missing, removing from index 2 drops three
        // children; if image 2 is also missing, 2 > 3 is false and nothing is removed.
        if (swipeView.getChildCount() > first) {
            swipeView.removeViews(first, swipeView.getChildCount() - first);
        }
    }

    /**
     * Called from both listeners, so a big ad that loads first stays visible until the small one
     * arrives and hides it.
     */
    private void hideBigAdWhenLoaded() {
    	if(smallAdLoaded) {
    		bigAdView.setVisibility(View.GONE);
    	}
    }

    private void loadAds() {
		// The service is looked up under WeatherController2's class name; the registered object
		// must be a WeatherController or this cast throws.
		WeatherController weatherController = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());
		AdRequest adRequest = weatherController.buildAdRequest();
    	
    	// Both banners load only when the controller ranks ADMOB below FACEBOOK; otherwise no
    	// listener is set and neither view requests an ad.
    	if(weatherController.getAdType(AdNetwork.ADMOB)<weatherController.getAdType(AdNetwork.FACEBOOK)) {
    		
    		smallAdView.setAdListener(new AdListener() {
	            @Override
	            public void onAdLoaded() {
	                super.onAdLoaded();
	                adLoaded = true;
	                smallAdLoaded=true;
	                hideBigAdWhenLoaded();
	            }
	        });
	        smallAdView.loadAd(adRequest);
    	}
        if(weatherController.getAdType(AdNetwork.ADMOB)<weatherController.getAdType(AdNetwork.FACEBOOK)) {
        bigAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adLoaded = true;
                bigAdLoaded=true;
                hideBigAdWhenLoaded();
            }
        });

        // Both banners use the single request built at the top of this method.
        bigAdView.loadAd(adRequest);
        }
    }


    private void updateCommentsCount() {

        // The count view lives inside commentsButton, so this needs onCreateOptionsMenu to have
        // run first.
        final TextView commentsCountView = (TextView) commentsButton.findViewById(R.id.comments_count);
        // Before the response arrives, article is null and the counts from the intent stay in
        // place.
        if (article != null) {
            commentsCount = article.getCommentsCount();
            likesCount = article.getLikesCount();
        }
        // The badge text is the likes count; commentsCount is refreshed above but not displayed
        // here.
        commentsCountView.setText(String.valueOf(likesCount));
        commentsCountView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only the comments button is handled. A tap before the article loads does nothing, and a
        // disallowed like shows a short toast instead of starting LikeTask.
        if (v == commentsButton) {
            if (article != null) {
                if (article.isLikeAllowed()) {
                    new LikeTask(article).execute();
                } else {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.not_allowed_like),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView or the framework throws; the
        // spinner shown here is turned off at the end of the JSON callback.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.article_layout);
        setProgressBarIndeterminateVisibility(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle("");
        bigAdView=(AdView)findViewById(R.id.adbig);
        smallAdView=(AdView)findViewById(R.id.ad);
        adLayout = (LinearLayout) findViewById(R.id.adviewLayout);
        adLayout.setBackground(null);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);


        // Registered so that a size picked in the text-size dialog is applied at once by
        // onSharedPreferenceChanged.
        sp.registerOnSharedPreferenceChangeListener(this);
		WeatherController weatherController = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());

        //banner ad
        bannerContainer = (LinearLayout) findViewById(R.id.banner_container);
        rectangleBannerContainer = (LinearLayout) findViewById(R.id.rectangle_banner_container);

        // With ads disabled, the whole ad layout is hidden and no ad request is made.
        if (!weatherController.isAdsEnabled()) {
            adLayout.setVisibility(View.GONE);
        } else {
            loadAds();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        final ImageView articleImage = (ImageView) findViewById(R.id.articleimage);
        Intent intent = getIntent();

        // ARTICLE IMAGE
        this.imageUrl = intent.getStringExtra("ARTICLE_IMAGE");
        this.imageText = intent.getStringExtra("ARTICLE_IMAGE_TEXT");
        // A null or empty URL hides the header image; the click listener further down is attached
        // either way.
        if (imageUrl != null && !"".equals(imageUrl)) {
            articleImage.setVisibility(View.VISIBLE);
            Ion.with(MeteoMaroc.getAppContext()).load(imageUrl).intoImageView(articleImage);
        } else {
            articleImage.setVisibility(View.GONE);
        }

        SwipeView viewSwitcher = (SwipeView) findViewById(R.id.real_view_switcher);
        PageControl pageIndicator = (PageControl) findViewById(R.id.page_control);
        final Shape activeIndicatorShape = new OvalShape();
        activeIndicatorShape.resize(indicatorSize, indicatorSize);
        final Shape inactiveIndicatorShape = new OvalShape();
        inactiveIndicatorShape.resize(indicatorSize, indicatorSize);
        ShapeDrawable activeIndicator = new ShapeDrawable(activeIndicatorShape);
        ShapeDrawable inactiveIndicator = new ShapeDrawable(inactiveIndicatorShape);
        activeIndicator.setBounds(0, 0, indicatorSize, indicatorSize);
        inactiveIndicator.setBounds(0, 0, indicatorSize, indicatorSize);
        activeIndicator.setShape(activeIndicatorShape);
        inactiveIndicator.setShape(inactiveIndicatorShape);
        activeIndicator.getPaint().setColor(Color.rgb(255, 141, 0));
        inactiveIndicator.getPaint().setColor(Color.rgb(11, 36, 97));
        float density = getResources().getDisplayMetrics().density;
        // The page control gets the dot size in density-scaled pixels, truncated by the int cast:
        // at density 1.5, 9 becomes 13 (13.5 cut down); at 2.0 it becomes 18.
        pageIndicator.setIndicatorSize((int) (indicatorSize * density));
        // ARTICLE IMAGE 0
        extraImageUrl0 = intent.getStringExtra("ARTICLE_IMAGE0");
        // The swipe view holds one page per image; each missing secondary URL drops its page and
        // every page after it.
        if (extraImageUrl0 != null && !"".equals(extraImageUrl0)) {
            ((ImageView) findViewById(R.id.articleimage1)).setVisibility(View.VISIBLE);
            Ion.with(MeteoMaroc.getAppContext()).load(extraImageUrl0)
                    .intoImageView((ImageView) findViewById(R.id.articleimage1));
            ((ImageView) findViewById(R.id.articleimage1)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ArticleActivity.this, ImageActivity.class);
                    intent.putExtra("ARTICLE_IMAGE", extraImageUrl0);
                    intent.putExtra("ARTICLE_IMAGE_TEXT", imageText);
                    startActivity(intent);
                }
            });
        } else {
            ((ImageView) findViewById(R.id.articleimage1)).setVisibility(View.GONE);
            // Without the first secondary image, the four pages from index 1 are removed outright
            // and the indicator is hidden. This needs the layout to hold at least five pages. The
            // later removePagesFrom calls then find nothing to drop.
            viewSwitcher.removeViews(1, 4);
            pageIndicator.setVisibility(View.GONE);
        }
        // ARTICLE IMAGE 1
        extraImageUrl1 = intent.getStringExtra("ARTICLE_IMAGE1");
        if (extraImageUrl1 != null && !"".equals(extraImageUrl1)) {
            ((ImageView) findViewById(R.id.articleimage2)).setVisibility(View.VISIBLE);
            Ion.with(MeteoMaroc.getAppContext()).load(extraImageUrl1)
                    .intoImageView((ImageView) findViewById(R.id.articleimage2));
            ((ImageView) findViewById(R.id.articleimage2)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ArticleActivity.this, ImageActivity.class);
                    intent.putExtra("ARTICLE_IMAGE", extraImageUrl1);
                    intent.putExtra("ARTICLE_IMAGE_TEXT", imageText);
                    startActivity(intent);
                }
            });
        } else {
            // Drops every page from index 2 on, even if images 2 and 3 are present.
            removePagesFrom(viewSwitcher, 2);
        }
        // ARTICLE IMAGE 2
        extraImageUrl2 = intent.getStringExtra("ARTICLE_IMAGE2");
        if (extraImageUrl2 != null && !"".equals(extraImageUrl2)) {
            ((ImageView) findViewById(R.id.articleimage3)).setVisibility(View.VISIBLE);
            Ion.with(MeteoMaroc.getAppContext()).load(extraImageUrl2)
                    .intoImageView((ImageView) findViewById(R.id.articleimage3));
            ((ImageView) findViewById(R.id.articleimage3)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ArticleActivity.this, ImageActivity.class);
                    intent.putExtra("ARTICLE_IMAGE", extraImageUrl2);
                    intent.putExtra("ARTICLE_IMAGE_TEXT", imageText);
                    startActivity(intent);
                }
            });
        } else {
            // Drops pages from index 3 on; this is a no-op if an earlier branch already cut below
            // that.
            removePagesFrom(viewSwitcher, 3);
        }
        // ARTICLE IMAGE 3
        extraImageUrl3 = intent.getStringExtra("ARTICLE_IMAGE3");
        if (extraImageUrl3 != null && !"".equals(extraImageUrl3)) {
            ((ImageView) findViewById(R.id.articleimage4)).setVisibility(View.VISIBLE);
            Ion.with(MeteoMaroc.getAppContext()).load(extraImageUrl3)
                    .intoImageView((ImageView) findViewById(R.id.articleimage4));
            ((ImageView) findViewById(R.id.articleimage4)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ArticleActivity.this, ImageActivity.class);
                    intent.putExtra("ARTICLE_IMAGE", extraImageUrl3);
                    intent.putExtra("ARTICLE_IMAGE_TEXT", imageText);
                    startActivity(intent);
                }
            });
        } else {
            removePagesFrom(viewSwitcher, 4);
        }
        viewSwitcher.setPageControl(pageIndicator);
        pageIndicator.setActiveDrawable(activeIndicator);
        pageIndicator.setInactiveDrawable(inactiveIndicator);

        // Opens ImageActivity with the header URL; every image tap, header or secondary, sends the
        // header's caption imageText.
        articleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ArticleActivity.this, ImageActivity.class);
                intent.putExtra("ARTICLE_IMAGE", imageUrl);
                intent.putExtra("ARTICLE_IMAGE_TEXT", imageText);
                startActivity(intent);
            }
        });
        // Fonts come from the app's assets; a missing asset file makes createFromAsset throw.
        Typeface font = Typeface.createFromAsset(getAssets(), "RobotoB.ttf");
        TextView countryView = (TextView) findViewById(R.id.artcile_country);
        countryView.setTypeface(font);
        countryView.setText(intent.getStringExtra("ARTICLE_COUNTRY"));

        categoryView = (TextView) findViewById(R.id.artcile_category);
        categoryView.setText(intent.getStringExtra("ARTICLE_SUBCATEGORY"));
        categoryView.setTypeface(font);

        // These counts show in the badge until the response replaces them.
        commentsCount = intent.getIntExtra("COMMENTS_NUMBER", 0);
        likesCount = intent.getIntExtra("LIKES_NUMBER", 0);

        this.textView = (TextView) findViewById(R.id.text);
        Typeface font2 = Typeface.createFromAsset(getAssets(), "RobotoR.ttf");
        textView.setTypeface(font2);
        // Size is in sp from the shared preference, 16 when unset; onSharedPreferenceChanged keeps
        // both views in step afterwards.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                sp.getInt("moobilesoftarticlefontsize", 16));

        this.secondTextView = (TextView) findViewById(R.id.text2);
        Typeface font3 = Typeface.createFromAsset(getAssets(), "RobotoR.ttf");
        secondTextView.setTypeface(font3);
        secondTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                sp.getInt("moobilesoftarticlefontsize", 16));

        intent.getIntExtra("ARTICLE_ID", 0);
        // A missing ARTICLE_ID yields the string "0".
        articleId=String.valueOf(getIntent().getIntExtra("ARTICLE_ID", 0));
        // Without a stored user id, the key name itself is sent as usrid.
        String usrId = sp.getString("italyusrid", "italyusrid");
        
        
        

        // This cast needs the located controller to be a WeatherController2. phonelang is the
        // default locale's language name as shown in that locale (e.g. English); lang is always
        // EN.
        String url = ((WeatherController2) weatherController).articleDetailsUrl + "&articleid="
                + articleId + "&usrid=" + usrId + "&phonelang=" + Locale.getDefault().getDisplayLanguage()
                + "&lang=EN";
        
        

        Builders.Any.B builder = Ion.with(MeteoMaroc.getAppContext()).load(url);
        // The request gives up after 12000 ms (12 s); a timeout reaches the callback as a non-null
        // exception.
        builder = builder.setTimeout(12000);
        builder.asJsonArray().setCallback(new FutureCallback<JsonArray>() {
            @Override
            public void onCompleted(Exception e, JsonArray result) {

                // On any failure the text view shows the problem message and the spinner stops;
                // nothing else changes, so the intent's data stays on screen.
                if (e != null || result == null) {

                    textView.setText(getResources().getString(R.string.problem_with_article));
                    setProgressBarIndeterminateVisibility(false);
                    return;

                }
                if (result.asList() != null) {
                    // Each element that is an object with a title is parsed in turn, so if several
                    // qualify, the last one wins for the article field, counts and text.
                    for (int i = 0; i < result.asList().size(); i++) {
                        if (result.asList() != null && result.asList().get(i) != null
                                && result.asList().get(i) instanceof JsonObject) {
                            JsonObject object = result.asList().get(i).getAsJsonObject();
                            Article article = new Article();
                            if (object != null && object.get("title") != null) {
                                article.setTitle(object.get("title").getAsString());
                                // Any type other than IMAGE becomes VIDEO; any field other than
                                // ALERT, DISASTER or NEWS becomes FORECAST.
                                if (object.get("type").getAsString().equals("IMAGE")) {
                                    article.setType(ArticleType.IMAGE);
                                } else {
                                    article.setType(ArticleType.VIDEO);
                                }
                                if (object.get("field").getAsString().equals("ALERT")) {
                                    article.setCategory(ArticleCategory.ALERT);
                                } else if (object.get("field").getAsString().equals("DISASTER")) {
                                    article.setCategory(ArticleCategory.DISASTER);
                                } else if (object.get("field").getAsString().equals("NEWS")) {
                                    article.setCategory(ArticleCategory.NEWS);
                                } else {
                                    article.setCategory(ArticleCategory.FORECAST);
                                }
                                // Only title is checked for presence. Every other key read here
                                // must exist, since get returns null for a missing key and the
                                // chained call then throws.
                                article.setSmallImage(object.get("smallimage").getAsString());
                                article.setImageText(object.get("imagetext").getAsString());
                                article.setImage(object.get("image").getAsString());

                                article.setShortText(object.get("shorttext").getAsString());
                                article.setDate(object.get("date").getAsString());
                                article.setSource(object.get("source").getAsString());
                                article.setId(object.get("id").getAsInt());
                                article.setCountry(object.get("country").getAsString());
                                article.setComments(object.get("comments").getAsInt());
                                article.setLikes(object.get("likes").getAsInt());
                                article.setSubcategory(object.get("subcategory").getAsString());
                                // secondaryimages is a semicolon-separated list; e.g.
                                // "a.jpg;b.jpg" gives two entries.
                                article.setSecondaryImages(object.get("secondaryimages").getAsString().split(";"));
                                // Zero or negative disables comments or likes; a positive value
                                // leaves the Article's own default untouched.
                                if (object.get("commentallowed").getAsInt() <= 0) {
                                    article.setCommentsAllowed(false);
                                }
                                if (object.get("likeallowed").getAsInt() <= 0) {
                                    article.setLikeAllowed(false);
                                }
                                article.setLikes(object.get("likes").getAsInt());
                                article.bind(ArticleActivity.this);
                                // Publishing the article here lets onClick start likes and makes
                                // updateCommentsCount take its counts from it.
                                ArticleActivity.this.article = article;
                                commentsCount = object.get("comments").getAsInt();
                                likesCount = object.get("likes").getAsInt();
                                textView.setMovementMethod(ArticleLinkHandler.create(ArticleActivity.this));

                                // Html.fromHtml renders the HTML, with HtmlImageGetter supplying
                                // inline images for this view and no custom tag handler.
                                textView.setText(Html.fromHtml(object.get("text").getAsString(),
                                        new HtmlImageGetter(ArticleActivity.this, textView), null));

                                secondTextView.setMovementMethod(ArticleLinkHandler.create(ArticleActivity.this));

                                secondTextView.setText(Html.fromHtml(object.get("text2").getAsString(),
                                        new HtmlImageGetter(ArticleActivity.this, secondTextView), null));

                                // The badge takes the category's colour; any other field gets
                                // the FORECAST drawable.
                                ArticleCategory category = ArticleCategory.FORECAST;
                                if (object.get("field").getAsString().equals("ALERT")) {
                                    category = ArticleCategory.ALERT;
                                } else if (object.get("field").getAsString().equals("DISASTER")) {
                                    category = ArticleCategory.DISASTER;
                                } else if (object.get("field").getAsString().equals("NEWS")) {
                                    category = ArticleCategory.NEWS;
                                }
                                categoryView.setBackgroundResource(ForecastUtils.getCategoryDrawable(category));

                                // If the menu doesn't exist yet, onCreateOptionsMenu shows these
                                // counts later, because it calls updateCommentsCount itself.
                                if (optionsMenu != null) {
                                    updateCommentsCount();
                                }
                            }
                        }
                    }
                }
                // Reached after the loop even when no element had a title, so the spinner always
                // stops on a successful response.
                setProgressBarIndeterminateVisibility(false);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.article_activity_actions, menu);
        // Stored so the response callback can tell that commentsButton is set.
        optionsMenu = menu;

        // Set up the action item.
        final MenuItem commentsItem = menu.findItem(R.id.com_actions);

        // Look up the button inside the item's action view.
        commentsButton = MenuItemCompat.getActionView(commentsItem).findViewById(R.id.comments_button);
        commentsButton.setVisibility(View.VISIBLE);
        // Routes taps on the button to this activity's onClick, which handles the like.
        commentsButton.setOnClickListener(this);

        // Shows the intent's counts, or the loaded article's counts if the response came first.
        updateCommentsCount();

        return true;
    }

    @Override
    protected void onDestroy() {
        // Releases both banners before the activity is torn down.
        if (smallAdView != null) smallAdView.destroy();
        if (bigAdView != null) bigAdView.destroy();
        
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {

            // Up navigation behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.change_text_size:
        		WeatherController weatherController = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());
                // The dialog belongs to the controller's activity; a size chosen there reaches
                // this screen through the registered preference listener.
                weatherController.getActivity().showTextSizeDialog(this);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {

        // Only the font-size key matters; any other preference change is ignored, and 16 sp is the
        // same default onCreate uses.
        if (key.equals("moobilesoftarticlefontsize")) {
            int fontSize = preferences.getInt("moobilesoftarticlefontsize", 16);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            secondTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

        }
    }

    @Override
    public void showLoading() {
        // Lets the bound article turn the title-bar spinner back on through the ArticleListener
        // interface.
        setProgressBarIndeterminateVisibility(true);
    }
}
