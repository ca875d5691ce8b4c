/*
 * Fifteen forecast day slots, then NONE and CURRENT; CityForecast.getIndexOf relies on this order.
 */
package app.weather;

//预报日期枚举类
public enum ForecastDay {
	DAY_ONE,
    DAY_TWO,
    DAY_THREE,
    DAY_FOUR,
    DAY_FIVE,
    DAY_SIX,
    DAY_SEVEN,
    DAY_EIGHT,
    DAY_NINE,
    DAY_TEN,
    DAY_ELEVEN,
    DAY_TWELVE,
    DAY_THIRTEEN,
    DAY_FOURTEEN,
    DAY_FIFTEEN,
    NONE,
    CURRENT
}
