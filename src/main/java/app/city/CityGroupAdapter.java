/*
 * Turns a list of Region objects into a two-level expandable list. Each region is a group row
 * showing its name. Each Country from that region's getCountries() is a child row showing its
 * displayed name and an icon that Ion loads in the background. Positions index straight into the
 * groups list and into each region's country list, and the same positions serve as ids.
 */
package app.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.italy.R;

import java.util.ArrayList;

import app.weather.Country;
import app.weather.Region;

class CityGroupAdapter extends BaseExpandableListAdapter {

        /**
         * Held by reference, and group and child counts are read from it on every call, so changes
         * to this list show up once the list view asks again.
         */
        private ArrayList<Region> groups;//regions list
        private Context context;


        public CityGroupAdapter(Context context, ArrayList<Region> groups) {
            this.context = context;
            this.groups = groups;
        }

        public Object getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).getCountries().get(childPosition);
        }

        /**
         * Ids are just positions. With hasStableIds returning true, an id names whatever row sits
         * at that position now, not a fixed country.
         */
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * convertView is not used here: each call inflates a new row from choiceslistrow. Passing
         * parent with false gives the row the parent's layout params without attaching it.
         */
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View rowView = null;
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.choiceslistrow, parent, false);
            ImageView imageView = (ImageView) rowView.findViewById(R.id.imgIcon);
            TextView txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
            txtTitle.setText(((Country) getChild(groupPosition, childPosition)).getDisplayedName());
            // The icon comes from the Country's getIcon() value and loads asynchronously with the
            // application context, so the row is returned before the image arrives.
            Ion.with(MeteoMaroc.getAppContext())
                    .load(((Country) getChild(groupPosition, childPosition)).getIcon())
                    .intoImageView(imageView);

            return rowView;
        }

        public int getChildrenCount(int groupPosition) {
            return groups.get(groupPosition).getCountries().size();
        }

        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        public int getGroupCount() {
            return groups.size();
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            Region region = (Region) getGroup(groupPosition);

            // Group rows reuse convertView when the list supplies one and inflate only when it is
            // null. Inflating with a null parent gives the row no parent layout params.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.group_item, null);
            }

            TextView tv = (TextView) convertView.findViewById(R.id.group_name);
            tv.setText(region.getName());

            return convertView;
        }

        public boolean hasStableIds() {
            return true;
        }

        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }
    }
