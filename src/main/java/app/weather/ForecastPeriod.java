/*
 * One forecast period: condition, a single temperature, wind, humidity, precipitation chance and
 * amount, the part of day and the hour. CityStore fills it through the setters, and CityForecast
 * reads it by day part. getWindDegrees turns the stored WindDirection into compass degrees, and
 * getWindDirection returns the same degrees.
 */
package app.weather;

public class ForecastPeriod implements Cloneable {


    /**
     * Null until setCondition runs; getWeatherCode returns the same value.
     */
    private WeatherCondition condition; // 天气状况
    private String day; // 日期
    private String summary = ""; // 总结
    private int tempHigh = 0; // 最高温度或高温
    /**
     * Starts at 15 rather than 0, so a period with no parsed speed reports 15.
     */
    private int windSpeed = 15; // 风速
    private WindDirection windDirection = WindDirection.NORTH; // 风向
    private int humidity = 0; // 湿度
    /**
     * CityForecast.getPrecipitationChance takes the largest of these across a day's parts.
     */
    private int precipitation = 0; // 降水量
    private boolean severe = false; // 是否恶劣天气
    /**
     * Null until setDayPart; CityStore sets it before storing any period.
     */
    private DayPart dayPart; // 日间时段
    private boolean snowing = false; // 是否下雪
    /**
     * Stays 0 unless setHour runs; in CityStore only buildSimpleForecast calls setHour.
     */
    private int hour; // 小时
    /**
     * Filled from the qpf text only when it parses as a float; otherwise it stays 0.0.
     */
    private float precipitationAmount = 0.0f; // 降水量
    private int tempLow = 0; // 最低温度或低温
    
    @Override
    protected Object clone() {
        // Copies each field; every field is a primitive, String or enum, so the copy shares
        // nothing that can change.
        Object clone = null;
        try {
            clone = super.clone();

        } catch (CloneNotSupportedException e) {
            e.printStackTrace(System.err);
        }
        return clone;
    }

    public WeatherCondition getCondition() {
        return condition;
    }

    public int getHour() {
        return hour;
    }

    public int getHumidity() {
        return humidity;
    }

    public DayPart getDayPart() {
        return dayPart;
    }

    public float getPrecipitationAmount() {
        return precipitationAmount;
    }

    public int getPrecipitation() {
        return precipitation;
    }

    public int getTempHigh() {
        return tempHigh;
    }

    public int getWindDegrees() {
        // Degrees run clockwise from north in 45-degree steps: NORTH_EAST gives 45, SOUTH 180 and
        // SOUTH_WEST 225, while NORTH and VARIABLE both give 0.
        int degrees = 0;
        switch (windDirection) {
            case EAST:
                degrees = 90;
                break;
            case NORTH:
                break;
            case NORTH_EAST:
                degrees = 45;
                break;
            case NORTH_WEST:
                degrees = 315;
                break;
            case SOUTH:
                degrees = 180;
                break;
            case SOUTH_EAST:
                degrees = 135;
                break;
            case SOUTH_WEST:
                degrees = 225;
                break;
            case VARIABLE:
                break;
            case WEST:
                degrees = 270;
                break;
        }
        return degrees;
    }

    public int getWindSpeed() {
        return windSpeed;
    }

    public boolean isSnowing() {
        return snowing;
    }

    public boolean isSevere() {
        return severe;
    }

    public void setCondition(WeatherCondition condition2) {
        this.condition = condition2;
    }

    public void setSummary(String summary2) {
        this.summary = summary2;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setHumidity(int humidity2) {
        this.humidity = humidity2;
    }


    public void setDayPart(DayPart part) {
        this.dayPart = part;
    }


    public void setPrecipitationAmount(float precipitationAmount2) {
        this.precipitationAmount = precipitationAmount2;
    }

    public void setPrecipitation(int precipitation2) {
        this.precipitation = precipitation2;
    }


    public void setTempHigh(int tempHigh2) {
        this.tempHigh = tempHigh2;
    }

    public void setWindDirection(WindDirection direction) {
        this.windDirection = direction;
    }

    public void setWindSpeed(int windSpeed2) {
        this.windSpeed = windSpeed2;
    }

    /**
     * The period's temperature (tempHigh, the only one the server sends).
     */
    public int getTemperature() {
        return tempHigh;
    }

    public WeatherCondition getWeatherCode() {
        return condition;
    }

    /**
     * The wind direction in degrees, as getWindDegrees.
     */
    public int getWindDirection() {
        return getWindDegrees();
    }


}
