/*
 * Shows one forecast day's short weekday name and date number in a round button that opens or
 * closes a ring of four day-part icons (morning, noon, evening, night). A styleable string
 * attribute picks the day key. init inflates the layout, gets the controller from ServiceLocator,
 * fills the labels and wires each icon's click to the controller's setDayPeriod. It then registers
 * the view as a listener, so the controller's refresh calls can re-highlight the selected part.
 * The attach and detach hooks use the listening flag to keep that registration in step with the
 * window.
 */
package com.apps.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.weather.util.ForecastUtils;
import app.weather.util.ServiceLocator;

import com.seltevex.weather.italy.R;

import app.styleable.ResourceAttributeIds;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.weather.Callback;
import app.weather.DayPart;
import app.weather.ForecastDay;
import app.weather.UiEvent;
import app.weather.WeatherController;
import app.weather.WeatherController2;

public class CircleMenuView extends RelativeLayout implements OnClickListener, Callback{

	View calendarMenu , periodButtons,selectedPeriod;
	Animation growAnimation, reduceAnimation, increaseAnimation , fadeOutAnimation;
	private WeatherController weatherService;
	private float density;
	/**
	 * Menu state: 0 means the ring is open and 4 means it is closed; onClick tests only for 0, so
	 * any other value counts as closed.
	 */
	private int menuState = 4;
	private TextView periodText;
	private View morningIcon;
	private View noonIcon;
	private View eveningIcon;
	private View nightIcon;
	private Animation imageClickAnimation;
	private String dayKey;
	private Typeface typeface;
	/**
	 * Starts true because init registers the view; onDetachedFromWindow clears it so that
	 * onAttachedToWindow registers again exactly once.
	 */
	private boolean listening = true;

	public CircleMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	
	
	/**
	 * Puts all four icons back to their unselected drawables; callers run it before highlighting
	 * one, so at most one icon shows as selected.
	 */
	private  void resetIcons() {
		((ImageView) morningIcon).setImageResource(R.drawable.sunrize);
		((ImageView) noonIcon).setImageResource(R.drawable.sunday);
		((ImageView) eveningIcon).setImageResource(R.drawable.sunset);
		((ImageView) nightIcon).setImageResource(R.drawable.night);
		
	}
	/**
	 * Maps dayKey to a ForecastDay; "day1" and any key outside "day2".."day7" fall through to
	 * DAY_ONE.
	 */
	private ForecastDay getDay(){
		ForecastDay day = ForecastDay.DAY_ONE;
		if (dayKey.equals("day2")) {
			day =ForecastDay.DAY_TWO;
		} else if (dayKey.equals("day3")) {
			day = ForecastDay.DAY_THREE;
		} else if (dayKey.equals("day4")) {
			day = ForecastDay.DAY_FOUR;
		} else if (dayKey.equals("day5")) {
			day = ForecastDay.DAY_FIVE;
		} else if (dayKey.equals("day6")) {
			day = ForecastDay.DAY_SIX;
		} else if (dayKey.equals("day7")) {
			day = ForecastDay.DAY_SEVEN;
		}
		return day;
	}
	/**
	 * Returns the first run of digits in the label, for example "14" from "Tue 14", or an empty
	 * string when the label has no digit.
	 */
	private String extractDayNumber(String day) {

		String num = "";
		Pattern pSearch;
		Matcher m;
		pSearch = Pattern.compile("\\d+");
		m = pSearch.matcher(day);

		if (m.find()) {
			num = m.group();
		}
		return num;
	}

	private void init(AttributeSet attrs) {

		inflate(getContext(), R.layout.circlemenu, this);
		dayKey = "day1";

		this.density = getResources().getDisplayMetrics().density;
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					ResourceAttributeIds.CIRCLE_MENU_VIEW, 0, 0);

			// getString returns null when the attribute is absent from the XML, and the check
			// below restores the "day1" default in that case.
			dayKey = a.getString(0);
		}

		if (dayKey == null) {
			dayKey = "day1";
		}

		
		// The controller is looked up under WeatherController2's class name and cast to
		// WeatherController.
		weatherService = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());

		typeface = weatherService.getActivity().getRegularTypeface();
		String day = "";
		String dateNumber = "";
		// Each branch takes the first three characters of the day label, upper-cased, as the
		// weekday abbreviation (so the label must have at least three characters), plus its date
		// digits; a key outside "day1".."day7" leaves both strings empty.
		if (dayKey.equals("day1")) {

			day = ForecastUtils.getDayLabel(ForecastDay.DAY_ONE,
					weatherService.getFormattedDate()).substring(0, 3)
					.toUpperCase();
			dateNumber = extractDayNumber(ForecastUtils.getDayLabel(
					ForecastDay.DAY_ONE, weatherService.getFormattedDate()));

		} else if (dayKey.equals("day2")) {

			day = ForecastUtils.getDayLabel(ForecastDay.DAY_TWO,
					weatherService.getFormattedDate()).substring(0, 3)
					.toUpperCase();
			dateNumber = extractDayNumber(ForecastUtils.getDayLabel(
					ForecastDay.DAY_TWO, weatherService.getFormattedDate()));
		} else if (dayKey.equals("day3")) {
			day = ForecastUtils.getDayLabel(ForecastDay.DAY_THREE,
					weatherService.getFormattedDate()).substring(0, 3)
					.toUpperCase();
			dateNumber = extractDayNumber(ForecastUtils.getDayLabel(
					ForecastDay.DAY_THREE, weatherService.getFormattedDate()));
		} else if (dayKey.equals("day4")) {
			day = ForecastUtils.getDayLabel(ForecastDay.DAY_FOUR,
					weatherService.getFormattedDate()).substring(0, 3)
					.toUpperCase();
			dateNumber = extractDayNumber(ForecastUtils.getDayLabel(
					ForecastDay.DAY_FOUR, weatherService.getFormattedDate()));

		} else if (dayKey.equals("day5")) {
			day = ForecastUtils.getDayLabel(ForecastDay.DAY_FIVE,
					weatherService.getFormattedDate()).substring(0, 3)
					.toUpperCase();
			dateNumber = extractDayNumber(ForecastUtils
					.getDayLabel(ForecastDay.DAY_FIVE,
							weatherService.getFormattedDate()));
		} else if (dayKey.equals("day6")) {
			day = ForecastUtils.getDayLabel(ForecastDay.DAY_SIX,
					weatherService.getFormattedDate()).substring(0, 3)
					.toUpperCase();
			dateNumber = extractDayNumber(ForecastUtils
					.getDayLabel(ForecastDay.DAY_SIX,
							weatherService.getFormattedDate()));
		} else if (dayKey.equals("day7")) {

			day = ForecastUtils.getDayLabel(ForecastDay.DAY_SEVEN,
					weatherService.getFormattedDate()).substring(0, 3)
					.toUpperCase();
			dateNumber = extractDayNumber(ForecastUtils.getDayLabel(
					ForecastDay.DAY_SEVEN, weatherService.getFormattedDate()));
		}

		imageClickAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.image_click);
		
		
		weatherService = (WeatherController) ServiceLocator.getService(WeatherController2.class.getName());

		periodButtons = findViewById(R.id.circle_menu_periodbuttons);
		calendarMenu = findViewById(R.id.calenddarmenu);
		selectedPeriod = findViewById(R.id.circle_menu_selected_period);
		growAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.grow_from_center);
		fadeOutAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.fadout_to_center);

		// Clicking the calendar circle goes to this class's onClick, which opens or closes the
		// ring of period buttons.
		findViewById(R.id.calenddarmenu).setOnClickListener(this);

		increaseAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.increasesize);
		reduceAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.reducesize);

		TextView dayLabel = (TextView) findViewById(R.id.calendar_menu_day_name);
		dayLabel.setTypeface(typeface);
		TextView dateLabel = (TextView) findViewById(R.id.calendar_menu_day_number);
		periodText = (TextView) findViewById(R.id.circle_menu_selected_period);

		// The three-letter abbreviation is translated through the app resources before display, so
		// the label shows the localized weekday.
		String formatedDay = ForecastUtils.translateWeekday(day,
				getResources());
		dayLabel.setText(formatedDay);
		dateLabel.setText(dateNumber);
		periodText = (TextView) findViewById(R.id.circle_menu_selected_period);
		periodText.setTypeface(typeface);
		morningIcon =findViewById(R.id.weather_period_morning_menu);
		// Each icon click clears the highlights, stores the part for the controller's current day
		// rather than this view's dayKey, then marks the clicked icon as selected.
		morningIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// clear icon selection
				resetIcons();
				weatherService.setDayPeriod(weatherService.getCurrentDay(),
						DayPart.MORNING);
				((ImageView)morningIcon).setImageResource(R.drawable.sunrize_selected);

			}
		});
		
		noonIcon = findViewById(R.id.weather_period_noon_menu);
		noonIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				resetIcons();
				weatherService.setDayPeriod(weatherService.getCurrentDay(),
						DayPart.NOON);
				((ImageView)noonIcon).setImageResource(R.drawable.sunday_selected);

			}
		});
		eveningIcon = findViewById(R.id.weather_period_evening_menu);
		eveningIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// clear icon selection
				resetIcons();
				weatherService.setDayPeriod(weatherService.getCurrentDay(),
						DayPart.EVENING);
				((ImageView)eveningIcon).setImageResource(R.drawable.sunset_selected);

			}
		});
		
		nightIcon = findViewById(R.id.weather_period_night_menu);
		nightIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// clear icon selection
				resetIcons();
				weatherService.setDayPeriod(weatherService.getCurrentDay(),
						DayPart.NIGHT);
				((ImageView)nightIcon).setImageResource(R.drawable.night_selected);

			}
		});
		
		
		// For the first day only, each of the first three icons is hidden when the date-format
		// mode is above its own controller value; the night icon is never hidden here, and the
		// other days keep all four icons.
		int dateFormatMode = weatherService.getDateFormatMode();
		if (dayKey.equals("day1")) {
			if(dateFormatMode > weatherService.getMaxForecastItems()){
				morningIcon.setVisibility(View.GONE);
			}
			
			if(dateFormatMode > weatherService.getTimeoutSeconds()){
				noonIcon.setVisibility(View.GONE);
			}
			if(dateFormatMode > weatherService.getMaxDescriptionLength()){
				eveningIcon.setVisibility(View.GONE);
			}
			
		}
		
		// Registration comes after every view field is set, because refresh dereferences
		// periodText and the icons.
		weatherService.addListener(this);

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// init has registered the view; one that comes back after a detach registers again.
		if (!listening) {
			weatherService.addListener(this);
			listening = true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The controller outlives the screen, so a detached view is neither kept nor called back.
		weatherService.removeListener(this);
		listening = false;
		super.onDetachedFromWindow();
	}

	@Override
	public void onClick(View v) {
		// The navigation event is recorded on every click, before the state is checked, so both
		// opening and closing are logged.
		weatherService.recordNavigation(UiEvent.MAP_MODE_SELECTION);
		// When open, this click closes the ring: the alerts flag is cleared, the shrink and fade
		// animations run, and the buttons become invisible. Otherwise it opens the ring and sets
		// the flag.
		if (menuState == 0) {
			weatherService.setAlertsChecked(false);
			periodButtons.startAnimation(fadeOutAnimation);
			calendarMenu.startAnimation(reduceAnimation);
			periodButtons.setVisibility(View.INVISIBLE);
			menuState = 4;
		} else {
			weatherService.setAlertsChecked(true);
			periodButtons.startAnimation(growAnimation);
			calendarMenu.startAnimation(increaseAnimation);
			periodButtons.setVisibility(View.VISIBLE);
			menuState = 0;
		}
	}

	/**
	 * Reads the part selected for this view's own day (from dayKey) and highlights the matching
	 * icon and period text; a part other than the four handled leaves all icons reset and the text
	 * unchanged.
	 */
	@Override
	public void refresh() {
		
		resetIcons();

		DayPart dayPeriod = weatherService.getDayPeriod(getDay());
		
		if (dayPeriod.equals(DayPart.EVENING)) {
			periodText.setText(getResources().getString(R.string.evening_string));
			((ImageView)eveningIcon).setImageResource(R.drawable.sunset_selected);

		} else if (dayPeriod.equals(DayPart.NIGHT)) {
			periodText.setText(getResources().getString(R.string.night_string));
			((ImageView)nightIcon).setImageResource(R.drawable.night_selected);
		} else if (dayPeriod.equals(DayPart.MORNING)) {
			periodText.setText(getResources().getString(R.string.morning_string));
			((ImageView)morningIcon).setImageResource(R.drawable.sunrize_selected);
		} else if (dayPeriod.equals(DayPart.NOON)) {
			periodText.setText(getResources().getString(R.string.day_string));
			((ImageView)noonIcon).setImageResource(R.drawable.sunday_selected);
		} 
	}

}
