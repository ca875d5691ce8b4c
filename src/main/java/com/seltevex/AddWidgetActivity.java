/*
 * Hosts the widget chooser in a single content frame, with an Up button in the action bar.
 * onCreate sets the layout and title and installs the chooser only on a fresh start. Up is routed
 * through onBackPressed, so it behaves the same as the system Back key.
 */
package com.seltevex;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import app.styleable.WidgetSelectFragment;

import com.seltevex.weather.italy.R;

/**
 * The "add widget" screen, opened from the main menu and from the dashboard's add tile. It shows
 * the widget chooser; the chooser's city screens replace it in the same frame, and the screen
 * closes once a widget has been saved.
 */
public class AddWidgetActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.addwidgetactivitylayout);

        // The action bar can be absent under some themes, so it is checked before the title and Up
        // button are set.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.add_widget_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // On a recreation the fragment manager restores the page that was shown.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new WidgetSelectFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
