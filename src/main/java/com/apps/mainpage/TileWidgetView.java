/*
 * Hosts one tile of the home page as a FrameLayout whose single child is an inflated holder
 * layout. The constructor reads the tile's size in cells from its kind and inflates the holder.
 * The first setVisibleOnScreen call runs attachFragment, which picks a fragment class by kind,
 * fills its arguments from the WidgetConfig and commits it into the holder through the host
 * activity's support fragment manager. Pixel size comes from the caller-set cellWidth, cellHeight
 * and gap plus the fragment's position and style, and is pushed into the layout params after
 * attaching and on every onLayout. Detaching from the window removes the fragment.
 */
package com.apps.mainpage;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.seltevex.weather.italy.R;

import app.weather.ui.AddWidgetFragment;
import app.weather.ui.AdFragment;
import app.weather.ui.AlertFragment;
import app.weather.ui.ArticlesFragment;
import app.weather.ui.EphemerideFragment;
import app.weather.ui.HourlyForecastFragment;
import app.weather.ui.HighLowForecastFragment;
import app.weather.ui.HumidityForecastFragment;
import app.weather.ui.MapFragment;
import app.weather.ui.CountryMapFragment;
import app.weather.ui.OneDayForecastFragment;
import app.weather.ui.PeriodFragment;
import app.weather.ui.RadarFragment;
import app.weather.ui.AlertImageFragment;
import app.weather.ui.SatelliteFragment;

public class TileWidgetView extends FrameLayout {

    /**
     * cellWidth, cellHeight and gap are public and start at 0, so until the caller sets them every
     * grid-based size below is 0.
     */
    public  int cellWidth = 0;
    public  int cellHeight = 0;
    private int widgetWidth = 1;
    private int widgetHeight = 1;
    private int widgetId = 0;
    public int gap = 0;
    private boolean enabled = true;
    private int offset = 0;
    private boolean visibleOnScreen = false;
    /**
     * Read once when the view is built. getRealHeight uses it to turn 23dp into pixels.
     */
    DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
    private RelativeLayout tileRoot;
    private RelativeLayout tileHolder;
    private LayoutInflater inflater;
    private LayoutParams layoutParams;
    private AppCompatActivity hostContext;
    private BaseWidgetFragment fragment;
    private WidgetConfig tile;
    /**
     * Guards attachFragment so that it runs only on the first setVisibleOnScreen call.
     */
    private boolean initialized = false;

    /**
     * tile must be assigned before inflateLayout, because inflateLayout switches on
     * tile.getKind().
     */
    public TileWidgetView(AppCompatActivity activityContext, WidgetConfig tileConfig) {
        super(activityContext);
        tile = tileConfig;
        setWidgetwidth(tile.getKind().getWidth());
        setWidgetHeight(tile.getKind().getHeight());
        inflateLayout(activityContext);

    }


    /**
     * The switch has only a default branch, so every kind inflates the same layout. With a null
     * parent, inflate returns the inflated RelativeLayout itself, and it becomes this view's only
     * child. If inflation runs out of memory, tileHolder stays null and attachFragment later skips
     * creating a fragment.
     */
    private void inflateLayout(AppCompatActivity activityContext) {
        hostContext = activityContext;
        inflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        WidgetType kind = tile.getKind();
        switch (kind) {
            default:
                try {
                    tileRoot = (RelativeLayout)inflater.inflate(R.layout.item_home_widget_fragment, null);
                    tileHolder = tileRoot.findViewById(R.id.tile_fragment_holder);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                break;
        }
        addView(tileRoot);
    }

    /**
     * Sizes are in pixels and include the fragment's position and style, so the result changes
     * once a fragment is set.
     */
    private void updateLayoutParams() {
        layoutParams = new LayoutParams(getRealWidth(), getRealHeight());
        setLayoutParams(layoutParams);
    }

    /**
     * - For each widget, an unique id is generated.
     * - Every widget is displayed witch a corresponding fragment widget.
     * - This fragment is resolved according to the widget type (CITY_OneDay, CITY_One_Period, ALERT_IMAGE etc)
     *
     */
    public void attachFragment() {
        if (tileHolder != null) {
            tileHolder.setId(IdGenerator.nextId());
            // The holder keeps the generated id, which the replace() transaction below uses as its
            // container, so two tiles of one kind each get their own fragment.
            switch (tile.getKind()) {
                case ADD_WIDGET:
                    fragment = new AddWidgetFragment();
                    break;
                case CITY:
                    fragment = new CityForecastFragment();
                    break;
                case CITY_HIGH_LOW_TEMPERATURE:
                    fragment = new HighLowForecastFragment();
                    break;
                case CITY_IMAGE:
                    fragment = new HighLowForecastFragment();
                    break;
                case CITY_ONE_DAY:
                    fragment = new OneDayForecastFragment();
                    break;
                case CITY_ONE_PERIOD:
                    fragment = new PeriodFragment();
                    break;
                case ALERT:
                    fragment = new AlertFragment();
                    break;
                case EPHEMERIS:
                    fragment = new EphemerideFragment();
                    break;
                case ALERT_IMAGE:
                    fragment = new AlertImageFragment();
                    break;
                case MAP:
                    fragment = new MapFragment();
                    break;
                case SATELITE:
                    fragment = new SatelliteFragment();
                    break;
                case RADAR:
                    fragment = new RadarFragment();
                    break;
                case MAP_ADDITIONAL:
                    fragment = new CountryMapFragment();
                    break;
                case NATIVE_ADD:
                    fragment = new AdFragment();
                    break;
                case NEWS:
                    fragment = new ArticlesFragment();
                    break;
                case HOURLY:
                    fragment = new HourlyForecastFragment();
                    break;
                case HUMIDITY:
                    fragment = new HumidityForecastFragment();
                    break;
                default:
                    break;
            }
            // Kinds that reach the default branch leave fragment null. Then no transaction runs,
            // hasFragment returns false, and sizes use the plain grid formula.
            if (fragment != null) {
                Bundle bundle = new Bundle();
                bundle.putString("KEY_CITY_NAME", tile.getRegionCode());
                bundle.putString("KEY_CITY_ID", tile.getCityId());
                bundle.putString("KEY_CITY_DISPLAYED_NAME", tile.getCityName());
                bundle.putInt("KEY_WIDGET_ID", tile.getIndex());
                bundle.putBoolean("KEY_WIDGET_IS_DEFAULT", tile.isActive());
                bundle.putBoolean("KEY_WIDGET_IS_MODIFIABLE", tile.isTitleVisible());
                bundle.putBoolean("KEY_WIDGET_IS_CLICABLE", tile.isRefreshable());
                bundle.putBoolean("KEY_WIDGET_IS_CITY", tile.isVisible());
                bundle.putString("KEY_WIDGET_TYPE", tile.getType());
                // Extras are copied after the fixed keys, so an extra with the same key as a fixed
                // entry overwrites it.
                for (String key : tile.getExtras().keySet()) {
                    bundle.putString(key, tile.getExtras().get(key));
                }
                fragment.setArguments(bundle);
                // commit only schedules the transaction, so the fragment is not yet added when
                // attachFragment returns.
                hostContext.getSupportFragmentManager().beginTransaction().replace(tileHolder.getId(), fragment).commit();
            }
        }
        // Runs even when there is no holder, so the tile still gets its grid size.
        updateLayoutParams();
    }


    /**
     * With a fragment, height is cells plus gaps plus the fragment position plus 23dp. For
     * example, 2 cells of 100 with gap 10 give 210, and 23dp at density 2 adds 46, for 256 plus
     * position. An AdFragment ignores the grid and gets only 23dp plus position. Without a
     * fragment, neither the 23dp nor the position is added.
     */
    public int getRealHeight() {
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23, displayMetrics);
        if (fragment != null) {
            if (fragment instanceof AdFragment){
                return dp + fragment.getPosition();
            }
            return ((widgetHeight * cellHeight) + (gap * (getWidgetHeight() - 1))) + fragment.getPosition() + dp;
        } else {
            return ((widgetHeight * cellHeight) + (gap * (getWidgetHeight() - 1)));
        }

    }

    /**
     * There are three cases. A highlighted fragment with offset 0 gets the expanded width plus its
     * style. A negative offset is added to the expanded width. Otherwise the offset is added to
     * the collapsed width. Take 1 cell of 100: collapsed is 100 and expanded is 200. offset is
     * never assigned in this class and stays 0, so only the first and last cases occur here.
     */
    public int getRealWidth() {
        final int style;
        if (fragment != null && fragment.isHighlighted() && offset == 0) {
            style = fragment.getStyle();
            return getExpandedWidth() + style;
        } else {
            if (offset < 0) {
                return getExpandedWidth() + offset;
            } else {
                return ((widgetWidth * cellWidth) + (gap * (getWidgetwidth() - 1))) + offset;
            }
        }
    }

    /**
     * Any exception from the removal, such as the one a commit throws after the activity state is
     * saved, is dropped and the fragment is left in place.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (fragment != null) {
            try {
                hostContext.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Ignores the given bounds and places each child at the origin with the computed real size. It
     * then refreshes the layout params so that the parent sees changes in fragment position or
     * style.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, 0, getRealWidth(), getRealHeight());
        }
        updateLayoutParams();
        invalidate();
    }

    /**
     * FrameLayout measures first. Each child is then laid out at the real size and measured to
     * exactly this view's measured size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.layout(0, 0, getRealWidth(), getRealHeight());
            child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    public void setEnable(boolean enable) {
        if (enable != enabled) {
            enabled = enable;
        }
    }

    /**
     * Only the first call attaches the fragment, even if it passes false. Later calls only record
     * the flag.
     */
    public void setVisibleOnScreen(boolean isVisible) {
        visibleOnScreen = isVisible;
        if (!initialized) {
            attachFragment();
            initialized = true;
        }
    }


    public void setWidgetid(int widgetid) {
        if (widgetid != widgetId) {
            widgetId = widgetid;
        }
    }


    /**
     * Maps the tile's kind to a view id. Kinds without a case, such as ADD_WIDGET, get layout1.
     */
    private int resolveLayoutId(WidgetType widgetType) {

        int layoutid = R.id.layout1;
        switch (tile.getKind()) {
            case CITY:
                layoutid = R.id.layout2;
                break;
            case MAP:
                layoutid = R.id.layout3;
                break;
            case MAP_ADDITIONAL:
                layoutid = R.id.layout4;
                break;
            case NEWS:
                layoutid = R.id.layout5;
                break;
            case CITY_IMAGE:
                layoutid = R.id.layout6;
                break;
            case CITY_ONE_DAY:
                layoutid = R.id.layout7;
                break;
            case CITY_ONE_PERIOD:
                layoutid = R.id.layout8;
                break;
            case ALERT:
                layoutid = R.id.layout9;
                break;
            case EPHEMERIS:
                layoutid = R.id.layout10;
                break;
            case SATELITE:
                layoutid = R.id.layout11;
                break;
            case RADAR:
                layoutid = R.id.layout12;
                break;
            case ALERT_IMAGE:
                layoutid = R.id.layout13;
                break;
            case NATIVE_ADD:
                layoutid = R.id.layout14;
                break;
            case CITY_HIGH_LOW_TEMPERATURE:
                layoutid = R.id.layout15;
                break;
            case HOURLY:
                layoutid = R.id.layout16;
                break;
            case HUMIDITY:
                layoutid = R.id.layout17;
                break;
            case GOOGLE_MAP:
                layoutid = R.id.layout18;
                break;
            default:
                break;
        }
        return layoutid;
    }

    public boolean hasFragment() {
        return fragment != null;
    }

    /**
     * For example, 2 cells of 100 with gap 10 give 210.
     */
    public int getCollapsedWidth() {
        return (widgetWidth * cellWidth) + (gap * (getWidgetwidth() - 1));
    }

    /**
     * Only the cells are doubled, not the gaps: 2 cells of 100 with gap 10 give 410, against a
     * collapsed width of 210.
     */
    public int getExpandedWidth() {
        return (widgetWidth * cellWidth * 2) + (gap * (getWidgetwidth() - 1));
    }

    public WidgetConfig getTile() {
        return tile;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public int getWidgetHeight() {
        return widgetHeight;
    }

    public int getWidgetid() {
        return widgetId;
    }

    public int getWidgetwidth() {
        return widgetWidth;
    }

    public void setWidgetHeight(int widgetHeight) {
        this.widgetHeight = widgetHeight;
    }

    public void setWidgetwidth(int widgetWidth) {
        this.widgetWidth = widgetWidth;
    }


}
