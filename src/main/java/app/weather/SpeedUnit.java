package app.weather;

/**
 * 速度单位枚举类
 * 用于表示不同的速度单位，如千米每小时和英里每小时
 */
public enum SpeedUnit {
    
    /**
     * Speed units a value can be expressed in.
     */
    KMPH, // Kilometre per hour
    MPH;// Miles per hour
}
