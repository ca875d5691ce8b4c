package app.weather.widget;

import android.content.Context;
import android.widget.ImageView;

import app.weather.Callback;
import app.weather.WeatherController;
import app.weather.WeatherController2;
import app.weather.util.ServiceLocator;

/**
 * Image view that is shown only while the weather-condition display mode is active.
 */
public class ConditionImageView extends ImageView implements Callback
{
  /**
   * When true, onDataChanged never touches visibility, so whoever placed the view controls it.
   */
  private boolean manuallyPlaced;

  /**
   * Registers the view for data change notifications.
   *
   * @param context
   * Android object which allows to access application-specific resources and classes
   * @param manuallyPlaced
   * when true, the view's visibility is left unchanged on data changes
   */
  public ConditionImageView( Context context,
                             boolean manuallyPlaced )
  {
    super( context );

    this.manuallyPlaced = manuallyPlaced;
    ( (WeatherController)ServiceLocator.getService( WeatherController2.class.getName() ) ).addListener( this );
  }

  /**
   * Fired when data is changed, shows the view only in weather-condition display mode.
   */
  @Override
  public void refresh() {
    if ( !manuallyPlaced ) {
      // Every mode except WEATHER_CONDITION hides the view as GONE, so it takes no layout space.
      if ( !( (WeatherController)ServiceLocator.getService( WeatherController2.class.getName() ) ).getDataType()
        .equals( DisplayMode.WEATHER_CONDITION ) ) {
        this.setVisibility( GONE );
      } else {
        this.setVisibility( VISIBLE );
      }
    }
  }
}
