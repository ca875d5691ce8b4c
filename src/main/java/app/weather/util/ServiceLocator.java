/*
 * Keeps one static map from string key to object: register writes into it and getService reads
 * from it, so an object is found only after it was registered under exactly the same key.
 */
package app.weather.util;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide registry of the shared objects (controller, city store ...). Each object is registered
 * and looked up under a key, by convention the class name of its type.
 */
public class ServiceLocator {

    public static final ServiceLocator INSTANCE = new ServiceLocator();

    private static final Map<String, Object> services = new HashMap<String, Object>();

    /**
     * Replaces any object already registered under the same key.
     */
    public static void register(String key, Object service) {
        services.put(key, service);
    }

    /**
     * Returns null when nothing is registered under the key.
     */
    public static Object getService(String key) {
        // Returns Object, so each caller casts to the type it expects.
        return services.get(key);
    }
}
