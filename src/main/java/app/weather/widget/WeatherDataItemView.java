/*
 * Draws the forecast for one place, day and day part as an image view with overlays. refresh picks
 * the background image from the forecast and from the data type chosen in the shared
 * WeatherController. draw then paints on top a warning icon plus a centred value, a rotated wind
 * arrow, or the daily summary text. The forecast and daily data are fixed at construction, and the
 * view adds itself as a listener on the controller.
 */
package app.weather.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import androidx.appcompat.widget.AppCompatImageView;

import com.seltevex.weather.italy.R;

import app.weather.Callback;
import app.weather.DailyForecast;
import app.weather.DayPart;
import app.weather.ForecastDay;
import app.weather.ForecastPeriod;
import app.weather.PlaceForecast;
import app.weather.SpeedUnit;
import app.weather.WeatherController;
import app.weather.WeatherController2;
import app.weather.util.ConditionResolver;
import app.weather.util.ForecastUtils;
import app.weather.util.ServiceLocator;

public class WeatherDataItemView extends AppCompatImageView implements Callback
{
    ForecastPeriod forecast;
    private ForecastDay forecastDay;

    private DayPart period;
    private PlaceForecast model;
    private boolean iconOnly;
    /**
     * Date key derived from the day and the controller settings; it is resolved only once, so
     * later controller changes don't alter which date this view shows.
     */
    private String dayDate = "";
    private DailyForecast ephemeris;
    /**
     * One Paint is reused across draw calls, so any size change made while drawing carries into
     * the next frame unless it is undone.
     */
    Paint textPaint = new Paint();

    /**
     * The period forecast and daily data are looked up once here by the day's date and period. If
     * the period has no forecast, draw and refresh add nothing.
     */
    public WeatherDataItemView(Context context, boolean iconOnly, PlaceForecast forecastModel, ForecastDay forecastDay, DayPart forecastPeriod)
    {
        super(context);
        this.iconOnly = iconOnly;
        model = forecastModel;
        this.forecastDay = forecastDay;
        this.period = forecastPeriod;

        ServiceLocator sl = ServiceLocator.INSTANCE;
        // The controller is looked up by WeatherController2's class name and cast to
        // WeatherController; it supplies the date settings and the data type.
        WeatherController prefs = (WeatherController) ServiceLocator.getService(
                WeatherController2.class.getName());
        this.dayDate = ForecastUtils
                .getDayDate(forecastDay, prefs);
        forecast = forecastModel.getForecast(this.dayDate, this.period);
        ephemeris = forecastModel.getDailyForecastByDate(this.dayDate);
        prefs.addListener(this);

        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(
                getResources().getDimensionPixelSize(R.dimen.weathermapdataitemfontsize));
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

    }

    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);
        if (forecast != null)
        {
            // At most one warning icon is drawn, chosen in this order: snow, then a high above 38,
            // then a high below -7, then severity. A snowing period with a high of 40 shows only
            // the snow icon.
            if (forecast.isSnowing())
            {
                canvas.drawBitmap(BitmapLoader.getBitmap(R.drawable.floodicon38), 0, 0, null);
            }
            else if (forecast.getTempHigh() > 38)
            {
                canvas.drawBitmap(BitmapLoader.getBitmap(R.drawable.thermometer38), 0, 0, null);
            }
            else if (forecast.getTempHigh() < -7)
            {
                canvas.drawBitmap(BitmapLoader.getBitmap(R.drawable.coldicon), 0, 0, null);
            }
            else if (forecast.isSevere())
            {
                canvas.drawBitmap(BitmapLoader.getBitmap(R.drawable.windalert38), 0, 0, null);
            }

            // The value overlay is drawn only for full cells; icon-only cells show just the
            // condition image set in refresh.
            if (!iconOnly)
            {

                ServiceLocator sl = ServiceLocator.INSTANCE;
                WeatherController prefs = (WeatherController) ServiceLocator
                        .getService(WeatherController2.class.getName());
                Bitmap bmp = null;
                String temp;
                // The data type is read on every draw, so changing it in the controller changes
                // the overlay at the next redraw without rebuilding the view.
                switch (prefs.getDataType())
                {
                    case POP :
                        temp = String.valueOf(forecast.getPrecipitation());
                        // The text is centred by taking half its measured width from mid-x and
                        // half of descent plus ascent from mid-y. Ascent is negative, so with
                        // ascent -30 and descent 8 the baseline lands at height/2 + 11, which
                        // centres the glyphs vertically.
                        canvas.drawText(temp,
                                this.getWidth() / 2 - (int) (textPaint.measureText(temp) / 2),
                                (int) (this.getHeight() / 2
                                        - ((textPaint.descent() + textPaint.ascent()) / 2)),
                                textPaint);
                        break;
                    case WIND :
                        bmp = BitmapLoader
                                .getBitmap(ForecastUtils.getWindArrowIcon(forecast.getWindSpeed()));
                        // save and restore keep the rotation to the arrow bitmap, so the speed
                        // text below is drawn upright.
                        canvas.save();
                        canvas.rotate(forecast.getWindDegrees() , this.getWidth() /2 , this.getHeight() /2);
                        canvas.drawBitmap(bmp, 0, 0, null);
                        canvas.restore();
                        // The speed is converted with kmToMiles only when the controller's wind
                        // unit is MPH; otherwise the raw speed is printed.
                        temp = String.valueOf(prefs.getWindUnit().equals(SpeedUnit.MPH)
                                ? ForecastUtils.kmToMiles(forecast.getWindSpeed()) : forecast.getWindSpeed());
                        canvas.drawText(temp,
                        		this.getWidth() / 2 - (int) (textPaint.measureText(temp) / 2),
                                (int) (this.getHeight() / 2
                                        - ((textPaint.descent() + textPaint.ascent()) / 2)),
                                textPaint);

                        break;
                    case HUMIDITY :
                        temp = String.valueOf(forecast.getHumidity());
                        canvas.drawText(temp,
                                this.getWidth() / 2 - (int) (textPaint.measureText(temp) / 2),
                                (int) (this.getHeight() / 2
                                        - ((textPaint.descent() + textPaint.ascent()) / 2)),
                                textPaint);

                        break;
                    case EPHEMERIS :
                        // The daily summary and title are joined into one line, drawn at a third
                        // of the height in half-size text.
                        temp = ephemeris.getSummary() + " " + ephemeris.getTitle();
                        // The dimension is an int, so integer division applies: 31 px gives 15 px
                        // here, and 31 * 2 / 3 gives 20 px for the label.
                        textPaint.setTextSize(
                                getResources().getDimensionPixelSize(
                                        R.dimen.weathermapdataitemfontsize) / 2);                 
                        canvas.drawText(temp, this.getWidth() / 2 - (int) (textPaint.measureText(temp)  / 2) , this.getHeight() / 3, textPaint);
                        Rect rect = new Rect();
                        textPaint.getTextBounds(temp, 0, temp.length(), rect);
                        textPaint.setTextSize(
                                getResources().getDimensionPixelSize(
                                        R.dimen.weathermapdataitemfontsize)*2/3); 
                        temp = model.getLabel();
                        // The place label is optional; when present, its baseline sits at 90% of
                        // the view height.
                        if (temp != null) {
                            canvas.drawText(temp,
                                    this.getWidth() / 2 - (int) (textPaint.measureText(temp)/2), (int) (this.getHeight()*0.9) ,
                                    textPaint);                            
                        }
                        // The other data types draw at the base font size again.
                        textPaint.setTextSize(
                                getResources().getDimensionPixelSize(R.dimen.weathermapdataitemfontsize));

                        break;
                    // WEATHER_CONDITION and any other type get no overlay, so the icon set in
                    // refresh stands alone.
                    default :
                        break;
                }
            }
        }

    }

    @Override
    public void refresh()
    {
        ServiceLocator sl = ServiceLocator.INSTANCE;
        WeatherController prefs = (WeatherController) ServiceLocator
                .getService(WeatherController2.class.getName());

        if (forecast != null)
        {
            if (iconOnly)
            {

                // Icon-only cells always show the condition icon, in its day variant unless
                // ConditionResolver says the period is night.
                this.setImageResource(ForecastUtils.getIcon(forecast.getCondition(), !ConditionResolver.isNight(period)));

            }

            else
            {
                // The background depends on the data type: an umbrella icon by precipitation, a
                // transparent image under the wind arrow, a pot icon by humidity, the
                // sunsetriseback3 image for EPHEMERIS, and the condition icon otherwise.
                switch (prefs.getDataType())
                {
                case POP:
                    this.setImageResource(ForecastUtils
                            .getUmbrellaIcon(forecast.getPrecipitation()));
                    break;
                case WIND:
                    this.setImageResource(R.drawable.transparentimage);
                    break;
                case HUMIDITY:
                    this.setImageResource(ForecastUtils.getPotIcon(forecast
                            .getHumidity()));
                    break;
                case EPHEMERIS:
                    this.setImageResource(R.drawable.sunsetriseback3);
                    break;
                case WEATHER_CONDITION:
                    this.setImageResource(ForecastUtils.getIcon(forecast.getCondition(), !ConditionResolver.isNight(period)));
                default:
                    break;

                }
            }

        }
    }

}
