/*
 * Builds a vertical day tile: a top text from the day label's first three letters run through
 * translateWeekday, the day number, and a part-of-day label below. The constructor reads a day key
 * from styled attributes and maps it to a ForecastDay. It then takes the date string and format
 * count from a controller fetched through ServiceLocator, fills the top two texts, and registers
 * as a Callback. refresh(), called by the controller, sets the bottom label. Registration is
 * tracked by listening: it is removed on detach and restored when the view is attached again.
 */
package com.apps.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.weather.util.ForecastUtils;
import app.weather.util.ServiceLocator;
import app.weather.util.ConditionResolver;

import app.weather.widget.DisplayMode;

import com.seltevex.weather.italy.R;

import app.styleable.ResourceAttributeIds;

import app.weather.ForecastDay;
import app.weather.WeatherController;
import app.weather.Callback;
import app.weather.DayPart;
import app.weather.WeatherController2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalendarDayView extends LinearLayout implements Callback {

    private TextView monthText;
    private TextView dayNumberText;
    private TextView weekdayText;

    private WeatherController weatherProvider;
    private int count;
    private String dateString;
    private String dayKey ="day1";

    /**
     * Starts true, so refresh resolves the part of day through ConditionResolver unless
     * setInWidget(false) is called.
     */
    private boolean inWidget = true;
    /**
     * Starts true because the constructor registers the listener.
     */
    private boolean listening = true;

    private ForecastDay day =  ForecastDay.DAY_ONE;

    public CalendarDayView(Context context, AttributeSet attrs) {
        super(context, attrs);


        setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        // Index 0 of the attribute set holds the day key; it is null when the layout leaves that
        // attribute out, which is handled before dayFromKey runs.
        final TypedArray attributes = getContext().obtainStyledAttributes(attrs, ResourceAttributeIds.calendarDayAttrs, 0, 0);
        dayKey = attributes.getString(0);

        LayoutParams lparams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        setLayoutParams(lparams);


        setOrientation(LinearLayout.VERTICAL);


        int dim = 1;
        // Padding values are raw pixels, not dp.
        setPadding(dim,0,dim,10);


        weatherProvider = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());

        this.setGravity(Gravity.CENTER);

        // The children are built with the tile's own attrs, so attributes written for the tile in
        // layout XML also apply to each TextView.
        monthText = new TextView(context,attrs);
        monthText.setText("JUN");

        dayNumberText = new TextView(context,attrs);
        dayNumberText.setText("25");
        dayNumberText.setTextSize(18);
        dayNumberText.setTypeface(null, Typeface.BOLD);
        dayNumberText.setTextColor(Color.BLACK);
        dayNumberText.setGravity(Gravity.CENTER);
        // Must run before dayFromKey, which calls equals on the key.
        if (dayKey == null) dayKey = "day1";

        weekdayText = new TextView(context,attrs);
        weekdayText.setText("JOUR");
        weekdayText.setTextSize(12);
        weekdayText.setTypeface(null, Typeface.BOLD);
        weekdayText.setTextColor(Color.BLACK);
        weekdayText.setGravity(Gravity.CENTER);

        monthText.setTextSize(15);
        monthText.setTypeface(null,Typeface.BOLD);
        monthText.setTextColor(Color.WHITE);
        monthText.setGravity(Gravity.CENTER);

        this.setBackgroundResource(R.drawable.mainmenu);


        // Child order fixes the stacking: month text, day number, and weekdayText, which is added
        // last after refreshText.
        this.addView(monthText);
        this.addView(dayNumberText);
        day = dayFromKey(dayKey);


        // refreshText reads dateString and day, so both must be set before it is called here.
        dateString = weatherProvider.getFormattedDate();
        count = weatherProvider.getDateFormatMode();
        refreshText();
        this.addView(weekdayText);


        // From here on the controller may call refresh; until then weekdayText shows its
        // placeholder.
        weatherProvider.addListener(this);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor has registered the view; one that comes back after a detach registers again.
        if (!listening) {
            weatherProvider.addListener(this);
            listening = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The controller outlives the screen, so a detached view is neither kept nor called back.
        weatherProvider.removeListener(this);
        listening = false;
        super.onDetachedFromWindow();
    }

    private void refreshText() {
        // A day label shorter than three characters makes substring throw; the translated result
        // goes into monthText.
        String month = ForecastUtils.getDayLabel(day, dateString).substring(0, 3).toUpperCase();
        String dayNumber = extractNumber(ForecastUtils.getDayLabel(day, dateString));
        String translatedDay = ForecastUtils.translateWeekday(month, getResources());
        monthText.setText(translatedDay);
        dayNumberText.setText(dayNumber);
    }


    /**
     * Maps keys such as "day3" to the matching ForecastDay; any key not matched falls back to
     * DAY_ONE.
     */
    private ForecastDay dayFromKey(String keyDay){

        ForecastDay day =  ForecastDay.DAY_ONE;
        if (keyDay.equals("day2"))
        {
            day = ForecastDay.DAY_TWO;
        } else if (keyDay.equals("day3"))
        {
            day = ForecastDay.DAY_THREE;
        } else if (keyDay.equals("day4"))
        {
            day = ForecastDay.DAY_FOUR;
        } else  if (keyDay.equals("day5"))
        {
            day = ForecastDay.DAY_FIVE;
        } else  if (keyDay.equals("day6"))
        {
            day = ForecastDay.DAY_SIX;
        }
        else  if (dayKey.equals("day7"))
        {
            day = ForecastDay.DAY_SEVEN;
        }

        return day;
    }


    /**
     * Returns the first run of digits, e.g. "ab 25 7" gives "25", or "" when the input has none.
     */
    private String extractNumber(String input) {
        Pattern pattern = Pattern.compile("\\d+");
        Matcher match = pattern.matcher(input);
        if (match.find())
        {
            return match.group();
        }
        return ""; // Return empty string if no number found
    }

    private ForecastDay getDay(){
        ForecastDay day =  ForecastDay.DAY_ONE;
        if (dayKey.equals("day2"))
        {
            day = ForecastDay.DAY_TWO;
        } else if (dayKey.equals("day3"))
        {
            day = ForecastDay.DAY_THREE;
        } else if (dayKey.equals("day4"))
        {
            day = ForecastDay.DAY_FOUR;
        } else  if (dayKey.equals("day5"))
        {
            day = ForecastDay.DAY_FIVE;
        } else  if (dayKey.equals("day6"))
        {
            day = ForecastDay.DAY_SIX;
        }
        else  if (dayKey.equals("day7"))
        {
            day = ForecastDay.DAY_SEVEN;
        }

        return day;
    }


    /**
     * Updates the top two texts right away; the new count is used only at the next refresh call,
     * so the bottom label keeps its text until then.
     */
    public void update(String date,int count) {
        this.dateString = date;
        this.count = count;

        refreshText();
    }

    @Override
    public void refresh() {
        // In a widget, this controller value is replaced by one derived from count and the
        // controller's limits.
        DayPart part = weatherProvider.getDayPeriod(day);
        if (inWidget){
            part = ConditionResolver.resolveDayPart(
                    count ,weatherProvider.getMaxForecastItems(), weatherProvider.getTimeoutSeconds(), weatherProvider.getMaxDescriptionLength()
            );


        }

        // For days five to seven only NOON and NIGHT set a label; any other part leaves the
        // previous text.
        if (dayKey.equals("day5")||dayKey.equals("day6")||dayKey.equals("day7") )
        {

            if (part.equals(DayPart.NOON))
                weekdayText.setText(getResources().getString(R.string.day_string));
            else
            if (part.equals(DayPart.NIGHT))
            {weekdayText.setText("NUIT"); weekdayText.setText(getResources().getString(R.string.night_string));}
        } else {
            // Only these three display modes make weekdayText visible again and reset the
            // background; other modes leave both as they are.
            if (weatherProvider.getDataType().equals(DisplayMode.WEATHER_CONDITION) || weatherProvider.getDataType().equals(DisplayMode.WIND) || weatherProvider.getDataType().equals(DisplayMode.HUMIDITY))
            {
                weekdayText.setVisibility(View.VISIBLE);
                this.setBackgroundResource(R.drawable.mainmenu);
            }
            // A part matching none of the four branches leaves weekdayText unchanged.
            if (part.equals(DayPart.EVENING))
                weekdayText.setText(getResources().getString(R.string.evening_string));
            else
            if (part.equals(DayPart.NIGHT))
                weekdayText.setText(getResources().getString(R.string.night_string));
            else

            if (part.equals(DayPart.MORNING))
                weekdayText.setText(getResources().getString(R.string.morning_string));
            else
            if (part.equals(DayPart.NOON))
                weekdayText.setText(getResources().getString(R.string.day_string));


        }
    }

    /**
     * Redraws the top two texts from the stored dateString; the bottom label waits for the next
     * refresh.
     */
    public void setDay(ForecastDay day){
        this.day = day;
        refreshText();
    }

    /**
     * Takes effect at the next refresh call.
     */
    public void setInWidget(boolean inWidget) {
        this.inWidget = inWidget;
    }






}
