/*
 * ArrayAdapter of place names that keeps its own parallel lists of names and Place objects instead
 * of the base class's list. getCount and getItem read the names, and getPlace returns the Place at
 * the same position. Its filter passes the whole list through unchanged and only refreshes the
 * attached view.
 */
package app.weather;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

public class PlaceAdapter extends ArrayAdapter<String> {
    /**
     * Matched to names by index; updatePlaces does not check that the lengths agree, so getPlace
     * can fail at a position getItem accepts.
     */
    private final List<String> names = new ArrayList<>();
    private final List<Place> places = new ArrayList<>();

    public PlaceAdapter(Context context, int resource) {
        super(context, resource);

    }

    /**
     * 更新地点列表
     * 清空现有列表并用新数据替换
     *
     * @param names2 新的名称列表
     * @param places2 新的地点列表
     */
    public void updatePlaces(List<String> names2, List<Place> places2) {
        // No change notification here; the view refreshes when the filter publishes results.
        names.clear();
        places.clear();
        names.addAll(names2);
        places.addAll(places2);
    }

    @Override
    public String getItem(int position) {
        return names.get(position);
    }

    /**
     * 获取指定位置的地点对象
     *
     * @param position 指定位置
     * @return 指定位置的地点对象
     */
    public Place getPlace(int position) {
        return places.get(position);
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // The text is not matched: any non-null constraint returns every name, and a null
                // one leaves a count of 0.
                if (constraint != null) {
                    results.values = names;
                    results.count = names.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

}
