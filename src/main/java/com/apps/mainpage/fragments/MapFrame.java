/*
 * Draws weather markers over a map as a ViewGroup with two children per MapPoint: a condition icon
 * and a data view. Callers supply map data, the map matrix, day, period and insets, either through
 * plain setters that do not relayout or through apply methods that can request a layout. Every
 * onLayout discards all children, rebuilds them from CityStore forecasts for the current day and
 * period, then positions each one from the point's fractional coordinates shifted by the matrix
 * translation. Nothing is built until a matrix has set the offset and scale fields. Taps are
 * reported by child index to a weakly held listener.
 */
package com.apps.mainpage.fragments;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.weather.util.ForecastUtils;
import app.weather.util.IconRegistry;
import app.weather.util.ServiceLocator;

import com.seltevex.weather.italy.R;

import app.weather.widget.ConditionImageView;
import app.weather.widget.DisplayMode;
import app.weather.widget.WeatherDataItemView;

import java.lang.ref.WeakReference;

import app.weather.ForecastDay;
import app.weather.CityStore;
import app.weather.ForecastPeriod;
import app.weather.WeatherController;
import app.weather.PlaceForecast;
import app.weather.DayPart;
import app.weather.WeatherController2;

import app.weather.map.MapData2;
import app.weather.map.MapPoint;

public class MapFrame extends ViewGroup implements View.OnClickListener {
    /**
     * Set by setInsets. It is passed to every child view and decides in applyMapMatrix whether the
     * header height is added to offsetY.
     */
    private boolean compact;
    private Context hostContext;
    private ForecastDay currentDay;

    private DayPart period;
    private DisplayMode iconType;
    private DisplayMode iconTypeCopy;
    private MapData2 mapData;
    private boolean isNight;

    private Matrix mapMatrix;
    /**
     * Held weakly, so the frame does not keep the listener alive. Once it is collected, taps are
     * ignored.
     */
    private WeakReference<MapEventListener> eventListener;
    private int margin = 15;
    /**
     * -999 marks a value as not yet set; hasValidMatrix checks all four. A matrix applied with
     * exactly these values would still read as unset.
     */
    private int offsetX = -999;
    private int offsetY = -999;
    private float scaleX = -999f;
    private float scaleY = -999f;
    private int insetRight = 0;
    private int insetLeft = 0;
    private int insetTop = 0;
    private int insetBottom = 0;

    private boolean ready = false;


    public MapFrame(Context context, AttributeSet attrs) {
        super(context, attrs);

        hostContext = context;

        currentDay = ForecastDay.DAY_ONE;
        iconType = DisplayMode.WEATHER_CONDITION;
        iconTypeCopy = DisplayMode.WEATHER_CONDITION;
        period = DayPart.MORNING;
        compact = false;

        // set the margin based on the ppi density
        margin = (int) (15 * ForecastUtils.getDensity(context));

    }


    /**
     * Point i owns children 2i and 2i+1. Point coordinates are fractions of the measured size. The
     * vertical offset (outside compact mode it holds the header height too) is added in both modes.
     */
    private void layoutChild(View child, int index) {

        MapPoint found = mapData.getPoints().get(index / 2);

        int x = (int) (found.getX() * getMeasuredWidth());
        int y = (int) (found.getY() * getMeasuredHeight());

        y += offsetY;

        // An odd child (data view) is centred on the point. For width 40, height 20 at x 300, y
        // 100, it spans 280 to 340 across and 90 to 110 down. An even child (icon) spans from two
        // widths left of x to one width right of it, so with width 40 it spans 220 to 340.
        if (index % 2 == 1) {

            int l = x - child.getMeasuredWidth() / 2;
            int t = y - child.getMeasuredHeight() / 2;
            int r = x + child.getMeasuredWidth() / 2;
            int b = y + child.getMeasuredHeight() / 2;

            child.layout(l, t, r, b);
        } else {

            int l = x - child.getMeasuredWidth() * 2;
            int t = y - child.getMeasuredHeight() / 2;
            int r = x + child.getMeasuredWidth();
            int b = y + child.getMeasuredHeight() / 2;

            child.layout(l, t, r, b);

        }

    }

    private void layoutChildren() {

        // Each child is measured first, because layoutChild positions it from its measured size.
        for (int index = 0; index < getChildCount(); index++) {

            View child = getChildAt(index);
            measureChild(child);

            layoutChild(child, index);

        }

    }

    private void populateChildren() {

        CityStore cityStore = (CityStore) ServiceLocator.getService(CityStore.class.getName());
        WeatherController controller = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());

        // The controller is used only to turn the current day into the date string used to query
        // each place's forecast.
        String date = ForecastUtils.getDayDate(getCurrentDay(), controller);

        if (mapData != null && mapData.getPoints() != null) {

            // After onLayout has cleared the children, a missing matrix leaves the frame empty
            // until applyMapMatrix supplies one.
            if (!hasValidMatrix()) {
                return;
            }

            // Children alternate: even index is the condition icon, odd index is the data view of the same point
            for (int index = 0; index < mapData.getPoints().size() * 2; index++) {

                View view = null;

                if (index % 2 == 1) {


                    PlaceForecast place = cityStore.getCity(mapData.getPoints().get(index / 2).getId());

                    view = new WeatherDataItemView(getContext(), compact, place, currentDay, period);
                } else {
                    view = new ConditionImageView(getContext(), compact);
                }

                // Inserting at the loop index keeps the child order equal to the point order, so
                // index / 2 finds the point again.
                addView(view, index);
                // A child takes taps only while a map event listener is set; without one a tap still
                // reaches the tile or page that holds the map.
                if (eventListener != null) view.setOnClickListener(this);

            }

            // The second pass sets images only on the even icon children, using the IconRegistry
            // entry keyed by the forecast's high temperature. When the place has no forecast for
            // the date and period, the icon is left without an image.
            for (int index = 0; index < getChildCount(); index++) {

                View child = getChildAt(index);

                PlaceForecast place = cityStore.getCity(mapData.getPoints().get(index / 2).getId());

                ForecastPeriod forecast = place.getForecast(date, period);

                if (forecast != null) {

                    if (index % 2 != 1) {
                        ((ConditionImageView) child).setImageResource(IconRegistry.icons.get(forecast.getTempHigh()));
                    }

                }


            }


        }

    }

    // -------------------------------------------------------------------------------------------
    // public methods
    // -------------------------------------------------------------------------------------------

    public void applyCurrentDay(ForecastDay currentDay, boolean layout) {

        // With layout true, the requested layout rebuilds every child in onLayout.
        this.currentDay = currentDay;

        if (layout) requestLayout();
    }

    public void applyIconType(DisplayMode iconType, boolean layout) {

        // Both fields take the same value.
        this.iconType = iconType;
        this.iconTypeCopy = iconType;

        if (layout) requestLayout();
    }

    public void setInsets(boolean compact, int mapPaddingSide, int mapPaddingSide1, int mapLocationHeaderHeight, int mapLocationFooterHeight) {

        // Only stores the values and requests no layout. compact is read by the next
        // applyMapMatrix call, so setInsets must come first for offsetY to include or skip the
        // header correctly.
        this.compact = compact;
        this.insetLeft = mapPaddingSide;
        this.insetRight = mapPaddingSide1;
        this.insetTop = mapLocationHeaderHeight;
        this.insetBottom = mapLocationFooterHeight;
    }

    public void applyMapData(MapData2 mapData, boolean layout) {

        this.mapData = mapData;

        if (layout) requestLayout();
    }

    public boolean isCompact() {
        return compact;
    }

    public ForecastDay getCurrentDay() {
        return currentDay;
    }

    public DisplayMode getIconType() {
        return iconType;
    }

    public MapData2 getMapData() {
        return mapData;
    }

    public Matrix getMapMatrix() { return mapMatrix; }

    public DayPart getPeriod() {
        return period;
    }

    /**
     * These setters delegate with layout false, so changes show only on the next layout pass.
     */
    public void setCurrentDay(ForecastDay currentDay) {
        this.applyCurrentDay(currentDay, false);
    }

    public void setIconType(DisplayMode iconType) {
        this.applyIconType(iconType, false);
    }

    public void setMapData(MapData2 mapData) {
        this.applyMapData(mapData, false);
    }

    public void setMapEventListener(MapEventListener eventListener) {
        // Children get click listeners only when they are built, so a listener set after a layout
        // affects taps from the next rebuild on.
        this.eventListener = new WeakReference<>(eventListener);
    }

    public void setMapMatrix(Matrix mapMatrix) {
        this.applyMapMatrix(mapMatrix, false);
    }

    public void setPeriod(DayPart period) {
        this.applyPeriod(period, false);
    }

    public interface MapEventListener {
        /**
         * index is a child index, so the point is index / 2 and the parity tells icon from data
         * view.
         */
        public void onItemClick(int index);
    }

    public void applyMapMatrix(Matrix mapMatrix, boolean layout) {

        // A null matrix is stored, but the previous offsets and scales stay and no layout is
        // requested. Otherwise, outside compact mode the header dimension is added to the vertical
        // translation, so a translation of 12 with a 48 px header gives offsetY 60.
        this.mapMatrix = mapMatrix;

        if (mapMatrix != null) {

            float matrixValues[] = new float[9];
            mapMatrix.getValues(matrixValues);

            scaleX = matrixValues[Matrix.MSCALE_X];
            scaleY = matrixValues[Matrix.MSCALE_Y];
            offsetX = (int) matrixValues[Matrix.MTRANS_X];
            if (isCompact()) {
                offsetY = (int) matrixValues[Matrix.MTRANS_Y];
            } else
                offsetY = (int) hostContext.getResources().getDimension(R.dimen.echeance_header_height) + (int) matrixValues[Matrix.MTRANS_Y];

            if (layout) requestLayout();
        }

    }

    public void applyPeriod(DayPart period, boolean layout) {

        this.period = period;

        // EVENING and NIGHT set isNight; every other part clears it.
        if (period == DayPart.EVENING || period == DayPart.NIGHT) {
            isNight = true;
        } else isNight = false;

        if (layout) requestLayout();
    }

    @Override
    public void onClick(View v) {
        if (eventListener != null && eventListener.get() != null) {

            // Finds the tapped view's position by identity among the children and reports that
            // index.
            for (int i = 0; i < getChildCount(); i++) {

                if (getChildAt(i).equals(v)) {

                    eventListener.get().onItemClick(i);
                    MapPoint loc = (MapPoint) v.getTag();
                    break;
                }

            }

        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // The given bounds are ignored. Every pass recreates all children, so any requestLayout
        // rebuilds the whole marker set.
        removeAllViews();
        populateChildren();
        layoutChildren();

    }

    private boolean hasValidMatrix() {
        return (scaleX != -999f && scaleY != -999f && offsetX != -999 && offsetY != -999);
    }

    private void measureChild(View child) {
        // Mode 0 is UNSPECIFIED, so each child chooses its own size, which layoutChild then reads.
        child.measure(
                MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, 0),
                MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, 0));
    }



}
