/*
 * Prepares the view of one dashboard tile and handles its taps, all driven by values in the
 * fragment's arguments bundle. onViewCreated can make the whole tile clickable, writes the title,
 * picks a title-bar colour from the day part resolved from the controller's settings, and builds
 * the edit popup menu anchored on the edit button. onClick splits taps by view class. Other views
 * play the click animation with this fragment as listener, so the subclass's onAnimationEnd acts
 * once the animation finishes. An ImageView tap opens the popup, whose items launch the update
 * screen or delete the tile's saved preference. onViewCreated must run before any tap, because
 * onClick uses the popup it builds.
 */
package com.apps.mainpage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seltevex.MeteoMaroc;
import com.seltevex.UpdateWidgetActivity;
import com.seltevex.weather.italy.R;

import app.weather.util.ConditionResolver;
import app.weather.util.ServiceLocator;
import app.weather.DayPart;
import app.weather.MessageType;
import app.weather.WeatherController;
import app.weather.WeatherController2;

/**
 * Base for dashboard tile fragments. It sets the title text, colours the title bar by time of day
 * and wires an edit popup menu. All per-tile behaviour comes from the KEY_WIDGET_* values read
 * through getArguments(). Subclasses respond to taps in onAnimationEnd.
 */
public abstract class BaseWidgetFragment extends Fragment implements View.OnClickListener, Animation.AnimationListener {

    private int style = 0;

    private int position = 0;

    private boolean highlighted = false;

    /**
     * Null until onViewCreated builds it; it is rebuilt, with every item visible again, each time
     * the view is recreated.
     */
    private PopupMenu popupMenu;

    public int getPosition() {
        return position;
    }

    public int getStyle() {
        return style;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public PopupMenu getPopupMenu() {
        return popupMenu;
    }

    /**
     * Text shown after the city name in the widget title.
     */
    public abstract String getSubtitle();


    public boolean isHighlighted() {
        return highlighted;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Bundle.getBoolean returns false for an absent key, so a tile is unclickable, non-default
        // and non-modifiable unless its arguments say otherwise.
        if (getArguments().getBoolean("KEY_WIDGET_IS_CLICABLE")) {
            view.setOnClickListener(this);
        }

        TextView cityName = (TextView) view.findViewById(R.id.cityname);
        if (cityName!=null)
        {
            // The title is the displayed name, a dash and the subclass subtitle; with the name
            // "Roma" and an empty subtitle it reads "Roma - ".
            cityName.setText(getArguments().getString("KEY_CITY_DISPLAYED_NAME") + " - "+ getSubtitle());
        }

        RelativeLayout widgettitlelayout = (RelativeLayout) view.findViewById(R.id.widgettitlelayout);

        WeatherController controller = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());

        if (widgettitlelayout!=null)
        {
            // The afternoon colour is set first, so it stays if the resolved part matches none of
            // the four cases, since the switch has no default.
            widgettitlelayout.setBackgroundResource(R.color.period_afternoon);
            DayPart part = ConditionResolver.resolveDayPart(controller.getDateFormatMode(), controller.getMaxForecastItems(), controller.getTimeoutSeconds(), controller.getMaxDescriptionLength());
            switch (part)
            {
                case MORNING:
                    widgettitlelayout.setBackgroundResource(R.color.period_morning);
                    break;
                case NOON:
                    widgettitlelayout.setBackgroundResource(R.color.period_afternoon);
                    break;
                case EVENING:
                    widgettitlelayout.setBackgroundResource(R.color.period_evening);
                    break;
                case NIGHT:
                    widgettitlelayout.setBackgroundResource(R.color.period_night);
                    break;
            }
        }

        View v = view.findViewById(R.id.editbutton);
        popupMenu = new PopupMenu(getActivity(),v);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.widget_menu, popupMenu.getMenu());

        if (v!=null) {
            v.setOnClickListener(this);
            // The edit button is removed only for a default tile that is also not modifiable; a
            // default but modifiable tile keeps it.
            if (getArguments().getBoolean("KEY_WIDGET_IS_DEFAULT")&&!getArguments().getBoolean("KEY_WIDGET_IS_MODIFIABLE"))
            {
                v.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
          // Views other than an ImageView get the click animation; an ImageView tap opens the edit
          // popup instead.
          if (!(v instanceof ImageView)) {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.image_click);
            anim.setAnimationListener(this);
            // This fragment is the listener, so work done on a tap belongs in the subclass's
            // onAnimationEnd and runs only after the animation ends.
            v.startAnimation(anim);
        }
        else {

            boolean isDefault = getArguments().getBoolean("KEY_WIDGET_IS_DEFAULT");
            boolean isModifiable = getArguments().getBoolean("KEY_WIDGET_IS_MODIFIABLE");

              // Items are hidden by their position in widget_menu, not by id, so reordering that
              // menu resource changes which item each flag hides. A hidden item stays hidden on
              // this popup until the view is recreated.
              if (isDefault) {
                 popupMenu.getMenu().getItem(1).setVisible(false);
              }

              if (!isModifiable) {
                popupMenu.getMenu().getItem(0).setVisible(false);
              }

              // The listener is set again on every tap and reads the arguments at click time.
              popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {


                  @Override
                  public boolean onMenuItemClick(MenuItem item) {
                      int widgetId = getArguments().getInt("KEY_WIDGET_ID");
                      String widgetType = getArguments().getString("KEY_WIDGET_TYPE");
                      boolean isDefault = getArguments().getBoolean("KEY_WIDGET_IS_DEFAULT");
                      int itemId = item.getItemId();
                      if (itemId == R.id.update) {
                              // The update screen receives the tile's type, id and default flag
                              // under the same keys the arguments use.
                              Intent updateIntent = new Intent(MeteoMaroc.getAppContext(), UpdateWidgetActivity.class);
                              updateIntent.putExtra("KEY_WIDGET_TYPE", widgetType);
                              updateIntent.putExtra("KEY_WIDGET_ID", widgetId);
                              updateIntent.putExtra("KEY_WIDGET_IS_DEFAULT", isDefault);
                              startActivity(updateIntent);
                              return true;
                      } else if (itemId == R.id.delete) {
                              SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MeteoMaroc.getAppContext());
                              SharedPreferences.Editor editor = prefs.edit();
                              // Removes the saved tile entry, so id 3 removes "widget3".
                              // MainPageFragment skips the resulting gap when it reads widget1 to
                              // widgetnumber, and the commit below fires its change listener,
                              // which rebuilds the tiles if that page is resumed.
                              editor.remove("widget" + widgetId);

                              WeatherController controller = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());
                              controller.getActivity().showTemporaryFragment(getString(R.string.widget_management), getString(R.string.widget_deleted), MessageType.INFORMATION);

                              // The removal is written only here, after the message is shown;
                              // commit writes synchronously.
                              editor.commit();
                              return true;
                      } else {
                              // Any other item is consumed with no action.
                              return true;
                      }
                  }
              });

              popupMenu.show();
          }



    }

}
