/*
 * Lists saved cities, each row showing a label and three circles for the showBanner, showAds and
 * showNotifications flags of an AppConfig. Tapping a circle flips its flag, cascades switched-on
 * flags down the chain, redraws the affected circles and writes the whole list back as JSON to
 * notificationprefs under cityList, which AlertWebFragment.loadCities reads. The list given to the
 * constructor is the one edited and saved, so getCities returns the changed entries.
 */
package app.alerts;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.italy.R;

import java.util.List;

import app.weather.AppConfig;

public class CityAlertAdapter extends ArrayAdapter<AppConfig> {

    private Context context;
    private List<AppConfig> cities;

    public CityAlertAdapter(Context context, List<AppConfig> cities) {
        // Resource id 0 is passed because getView inflates its own row layout.
        super(context, 0, cities);
        this.context = context;
        this.cities = cities;
    }

    /**
     * The entire list is rewritten on every tap, and apply stores it asynchronously.
     */
    private void saveCities(List<AppConfig> cities) {
        Gson parser = new Gson();
        String json = parser.toJson(cities);
        SharedPreferences prefs = MeteoMaroc.getAppContext().getSharedPreferences("notificationprefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("cityList", json);
        editor.apply();
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Caches the row's views in the view tag, so recycled rows skip the lookups.
     */
    private static class ViewHolder {
        TextView label;
        ImageView circle1, circle2, circle3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        ViewHolder viewHolder;

        // A recycled row keeps its holder; its click listeners are replaced below, so they act on
        // the city at the current position, not the row's earlier one.
        if (itemView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            itemView = inflater.inflate(R.layout.weather_alerts_list_item_layout, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.label = itemView.findViewById(R.id.textViewLeft);
            viewHolder.circle1 = itemView.findViewById(R.id.imageViewCircle1);
            viewHolder.circle2 = itemView.findViewById(R.id.imageViewCircle2);
            viewHolder.circle3 = itemView.findViewById(R.id.imageViewCircle3);
            itemView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) itemView.getTag();
        }

        AppConfig city = cities.get(position);

        // Mise à jour de l'apparence des cercles
        viewHolder.circle1.setImageResource(city.isShowBanner() ? R.drawable.ic_circle_filled_yellow : R.drawable.ic_circle_empty_yellow);
        viewHolder.circle2.setImageResource(city.isShowAds() ? R.drawable.ic_circle_filled_orange : R.drawable.ic_circle_empty_orange);
        viewHolder.circle3.setImageResource(city.isShowNotifications() ? R.drawable.ic_circle_filled_red : R.drawable.ic_circle_empty_red);

        // Label format is name, icon - code.
        viewHolder.label.setText(city.getName() + ", " + city.getIcon() + " - " + city.getCode());

        // Gestion des clics sur les cercles
        viewHolder.circle1.setOnClickListener(view -> {
            // Turning the banner on also turns ads and notifications on; turning it off leaves
            // them as they were. E.g. with all flags off, one tap fills all three circles, and a
            // second tap empties only the yellow one.
            city.setShowBanner(!city.isShowBanner());
            if (city.isShowBanner()) {
                city.setShowAds(true);
                city.setShowNotifications(true);
            }
            viewHolder.circle1.setImageResource(city.isShowBanner() ? R.drawable.ic_circle_filled_yellow : R.drawable.ic_circle_empty_yellow);
            viewHolder.circle2.setImageResource(city.isShowAds() ? R.drawable.ic_circle_filled_orange : R.drawable.ic_circle_empty_orange);
            viewHolder.circle3.setImageResource(city.isShowNotifications() ? R.drawable.ic_circle_filled_red : R.drawable.ic_circle_empty_red);
            saveCities(cities);
        });

        viewHolder.circle2.setOnClickListener(view -> {
            // Turning ads on forces notifications on; the banner flag is left alone.
            city.setShowAds(!city.isShowAds());
            if (city.isShowAds()) {
                city.setShowNotifications(true);
            }
            viewHolder.circle2.setImageResource(city.isShowAds() ? R.drawable.ic_circle_filled_orange : R.drawable.ic_circle_empty_orange);
            viewHolder.circle3.setImageResource(city.isShowNotifications() ? R.drawable.ic_circle_filled_red : R.drawable.ic_circle_empty_red);
            saveCities(cities);
        });

        viewHolder.circle3.setOnClickListener(view -> {
            // The last flag toggles alone, with no effect on the other two.
            city.setShowNotifications(!city.isShowNotifications());
            viewHolder.circle3.setImageResource(city.isShowNotifications() ? R.drawable.ic_circle_filled_red : R.drawable.ic_circle_empty_red);
            saveCities(cities);
        });

        return itemView;
    }

    public List<AppConfig> getCities() {
        return cities;
    }
}
