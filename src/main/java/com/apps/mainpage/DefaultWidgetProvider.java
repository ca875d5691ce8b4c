/*
 * Holds one lazily created instance whose widget list is built on first request and then reused;
 * that list has a single MAP tile with WidgetConfig's other defaults.
 */
package com.apps.mainpage;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides a list of widgets to be displayed by default.
 *
 */
public class DefaultWidgetProvider {

    private List<WidgetConfig> widgets;
    private List<WidgetConfig> defaults;

    private void buildDefaults() {

        defaults = new ArrayList<>();

        WidgetConfig newConfig = new WidgetConfig();
        newConfig.setType(WidgetType.MAP.getKey());
        defaults.add(newConfig);
    }
    
    private static DefaultWidgetProvider instance;

    public static DefaultWidgetProvider getInstance() {
        if (instance == null) {
            instance = new DefaultWidgetProvider();
        }

        return instance;
    }

    /**
     * Every call after the first returns the same list object, so changes one caller makes to it
     * are seen by later callers.
     */
    public List<WidgetConfig> getWidgets() {
        if (widgets == null) {
            buildDefaults();
        }
        else return widgets;

        widgets = defaults;
        return widgets;
    }
  
}
