/*
 * Shows one category of news as a list and opens the article that is tapped. onCreateView reads
 * the category from the arguments, sets the title and wires the list to the adapter. It then
 * builds the request from the controller's common parameters. requestArticles walks the host list
 * and moves to the next index on each failure. showArticles fills the shared articles list that
 * the adapter reads, and openArticle turns a JSON article into intent extras and hands navigation
 * to the controller.
 */
package detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.weather.UiEvent;
import app.weather.WeatherController;
import app.weather.WeatherController2;
import app.weather.util.ServiceLocator;
import com.apps.articles.ArticleActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.italy.R;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The news pages of the drawer: the articles of one category, "LOCAL", "ARABWORLD" (the regional
 * news) or "WORLD". The list comes from the index store (api countrylocalarticles,
 * countryregionarticles or countryworldarticles), asked of each host of the controller's list in
 * turn; the host "fst" stands for the Firestore copy. A tap opens the article in ArticleActivity.
 */
public class NewsListFragment extends Fragment {

    /**
     * The default applies when the fragment has no "category" argument; onCreateView overwrites it
     * when the argument is present.
     */
    private String category = "LOCAL";
    /**
     * Shared by the adapter and the click listener, which index it directly by list position. Only
     * showArticles changes it, and it calls notifyDataSetChanged afterwards.
     */
    private final List<JsonObject> articles = new ArrayList<>();
    private ArticleListAdapter adapter;
    /**
     * Made visible whenever showArticles leaves the list empty, including after every host has
     * failed.
     */
    private TextView emptyView;

    /**
     * Used by the system when it recreates the fragment; the arguments are restored with it.
     */
    public NewsListFragment() {
    }

    /**
     * The category goes into the arguments rather than a field, so it survives when the system
     * recreates the fragment through the empty constructor.
     */
    public NewsListFragment(String category) {
        Bundle args = new Bundle();
        args.putString("category", category);
        setArguments(args);
    }

    /**
     * The index store key of a category; any category other than the regional and world ones is
     * the local news.
     */
    static String getApiKey(String category) {
        // "WORLD" gives the world key. "LOCAL", null or any unknown value falls through to the
        // local key.
        if ("ARABWORLD".equals(category)) {
            return WeatherController2.COUNTRY_REGION_ARTICLES_KEY;
        } else if ("WORLD".equals(category)) {
            return WeatherController2.COUNTRY_WORLD_ARTICLES_KEY;
        }
        return WeatherController2.COUNTRY_LOCAL_ARTICLES_KEY;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news_list, container, false);
        // Both checks are needed: with no arguments, or with arguments that lack the key, the
        // fragment keeps the "LOCAL" default.
        if (getArguments() != null && getArguments().getString("category") != null) {
            category = getArguments().getString("category");
        }

        // The title is picked with the same category tests as getApiKey, so the heading matches
        // the list that is requested.
        int title = R.string.drawer_news_local_title;
        if ("ARABWORLD".equals(category)) {
            title = R.string.drawer_news_regional_title;
        } else if ("WORLD".equals(category)) {
            title = R.string.drawer_news_world_title;
        }
        ((TextView) rootView.findViewById(R.id.news_list_title)).setText(title);

        emptyView = (TextView) rootView.findViewById(R.id.news_list_empty);
        ListView listView = (ListView) rootView.findViewById(R.id.news_list);
        adapter = new ArticleListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is valid for articles because the adapter's count is that list's size.
                openArticle(articles.get(position));
            }
        });

        WeatherController controller = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());
        // The controller's common parameters are extended with the fixed id, the category's api
        // key and the category itself. The same map is sent to every host that is tried.
        Map<String, List<String>> params = controller.buildRequestParams();
        params.put("id", Arrays.asList("WEATHER_" + "ITALY"));
        params.put("api", Arrays.asList(getApiKey(category)));
        params.put("category", Arrays.asList(category));
        // Starts at the first host; the callbacks continue the chain.
        requestArticles(params, controller.getHostList(), 0);

        return rootView;
    }

    /**
     * Asks host number index; on a failure it goes on with the next host, and after the last one
     * the list stays empty.
     */
    private void requestArticles(final Map<String, List<String>> params, final List<String> hosts, final int index) {
        // A null host list and an index past the last host are handled the same way, by showing
        // the empty message. For example, with two hosts that both fail, index 2 ends here.
        if (hosts == null || index >= hosts.size()) {
            showArticles(null);
            return;
        }

        // The Firestore collection is named by the same api key, and the document by the same id
        // that is sent to the servers.
        if ("fst".equals(hosts.get(index))) {
            FirebaseFirestore.getInstance().collection(getApiKey(category)).document("WEATHER_" + "ITALY").get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(Task<DocumentSnapshot> task) {
                            // The document's "data" field holds the same JSON array as the server's
                            // answer.
                            if (task.isSuccessful() && task.getResult() != null && task.getResult().getData() != null
                                    && task.getResult().getData().get("data") != null) {
                                // The field is read as a String holding JSON text and parsed into
                                // the same JsonArray shape as a server reply.
                                showArticles(new Gson().fromJson((String) task.getResult().getData().get("data"), JsonArray.class));
                            } else {
                                requestArticles(params, hosts, index + 1);
                            }
                        }
                    });
        } else {
            // Each ordinary host gets a POST with the parameters as form fields and a 12 second
            // timeout. Any exception, including a timeout or a reply that is not a JSON array,
            // moves on to the next host.
            Ion.with(MeteoMaroc.getAppContext())
                    .load("POST", "http://" + hosts.get(index) + "/api/indexstore.php")
                    .setTimeout(12000)
                    .setBodyParameters(params)
                    .asJsonArray()
                    .setCallback(new FutureCallback<JsonArray>() {
                        @Override
                        public void onCompleted(Exception e, JsonArray result) {
                            if (e == null && result != null) {
                                showArticles(result);
                            } else {
                                requestArticles(params, hosts, index + 1);
                            }
                        }
                    });
        }
    }

    /**
     * Keeps the elements that are articles (objects with a title); null shows the empty list.
     */
    private void showArticles(JsonArray result) {
        // The page may have been left before the answer came.
        if (!isAdded()) {
            return;
        }
        articles.clear();
        if (result != null) {
            // Elements that are not objects, or objects without "title", are skipped. A partly
            // malformed array therefore still shows its valid entries.
            for (JsonElement element : result) {
                if (element.isJsonObject() && element.getAsJsonObject().has("title")) {
                    articles.add(element.getAsJsonObject());
                }
            }
        }
        // The adapter reads articles directly, so it must be notified after each rebuild.
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(articles.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Puts the extras ArticleActivity reads and lets the controller start it (it may show an
     * interstitial first).
     */
    private void openArticle(JsonObject article) {
        Intent intent = new Intent(getActivity(), ArticleActivity.class);
        intent.putExtra("ARTICLE_ID", getInt(article, "id"));
        intent.putExtra("ARTICLE_IMAGE", getText(article, "image"));
        intent.putExtra("ARTICLE_IMAGE_TEXT", getText(article, "imagetext"));
        // Up to four extra images, ";"-separated; a missing one is passed empty.
        String[] images = getText(article, "secondaryimages").split(";");
        for (int i = 0; i < 4; i++) {
            intent.putExtra("ARTICLE_IMAGE" + i, i < images.length ? images[i] : "");
        }
        intent.putExtra("ARTICLE_COUNTRY", getText(article, "country"));
        intent.putExtra("ARTICLE_SUBCATEGORY", getText(article, "subcategory"));
        intent.putExtra("COMMENTS_NUMBER", getInt(article, "comments"));
        intent.putExtra("LIKES_NUMBER", getInt(article, "likes"));

        WeatherController controller = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());
        // The controller decides how the intent is started, using the current activity as the
        // context.
        controller.handleNavigation(UiEvent.ARTCILE_SELECTION, intent, getActivity());
    }

    /**
     * Missing keys and JSON nulls both become the empty string; any other value is converted by
     * getAsString.
     */
    private static String getText(JsonObject article, String key) {
        JsonElement value = article.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /**
     * Missing keys and JSON nulls become 0; any other value goes through getAsInt.
     */
    private static int getInt(JsonObject article, String key) {
        JsonElement value = article.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }

    /**
     * An inner class so it can read the fragment's articles list; each item id is simply its
     * position.
     */
    class ArticleListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return articles.size();
        }

        @Override
        public Object getItem(int position) {
            return articles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            // Rows are recycled, so a reused row is fully rewritten below, including its image.
            if (itemView == null) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list_item, parent, false);
            }
            JsonObject article = articles.get(position);

            ((TextView) itemView.findViewById(R.id.news_item_title)).setText(getText(article, "title"));
            // The date line shows "date - source", or the date alone when the source is empty or
            // missing.
            String date = getText(article, "date");
            String source = getText(article, "source");
            ((TextView) itemView.findViewById(R.id.news_item_date)).setText("".equals(source) ? date : date + " - " + source);
            ((TextView) itemView.findViewById(R.id.news_item_text)).setText(getText(article, "shorttext"));

            ImageView imageView = (ImageView) itemView.findViewById(R.id.news_item_image);
            // Clears any picture left over from a recycled row before the new load starts. An item
            // without "smallimage" therefore never shows another article's image.
            imageView.setImageDrawable(null);
            String image = getText(article, "smallimage");
            if (!"".equals(image)) {
                Ion.with(MeteoMaroc.getAppContext()).load(image).intoImageView(imageView);
            }
            return itemView;
        }
    }
}
