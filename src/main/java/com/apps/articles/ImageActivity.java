/*
 * In onCreate, reads the image address and caption from the starting Intent, loads the image into
 * the large ImageView with Ion, and either fills the caption row or removes it from the layout.
 * The action bar's up arrow ends the activity through onOptionsItemSelected.
 */
package com.apps.articles;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.koushikdutta.ion.Ion;
import com.seltevex.weather.italy.R;

/**
 * Shows one article image large, with its caption. ArticleActivity starts it with the image
 * address in "ARTICLE_IMAGE" and the caption in "ARTICLE_IMAGE_TEXT".
 */
public class ImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_activity_layout);

        // The action bar can be missing under some themes, so it is set up only when present; the
        // empty title leaves just the up arrow.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        String imageUrl = getIntent().getStringExtra("ARTICLE_IMAGE");
        String imageText = getIntent().getStringExtra("ARTICLE_IMAGE_TEXT");

        ImageView imageView = (ImageView) findViewById(R.id.image_large);
        // A missing or empty address skips loading, so the ImageView keeps what the layout gives
        // it.
        if (imageUrl != null && !"".equals(imageUrl)) {
            // Ion fetches the image off the main thread and sets it into the view when it arrives.
            Ion.with(this).load(imageUrl).intoImageView(imageView);
        }

        // Without a caption the text row is hidden.
        TextView captionView = (TextView) findViewById(R.id.image_caption);
        if (imageText != null && !"".equals(imageText)) {
            captionView.setText(imageText);
        } else {
            captionView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // home is the up arrow enabled in onCreate; finishing returns to the activity below this
        // one in the back stack.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
