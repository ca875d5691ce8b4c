package app.weather;

/**
 * User interactions the weather screens report, one constant for each trigger.
 */
public enum UiEvent {
    MAP_SLIDING,//地图滑动
    MENU_SELECTION,//菜单选择
    PERIOD_SELECTION,//预报时段选择
    MAP_MODE_SELECTION,//地图模式选择
    ARTCILE_SELECTION,//文章选择
    ALERT_MENU_SELECTION,//警告菜单选择
    BACK_PRESSED//返回键按下
}
