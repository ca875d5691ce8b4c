package app.images;

import async.Target;

import net.ConfigHolder;

/**
 * A Target for images of type T that also exposes a second Target which receives
 * ConfigHolder-wrapped results.
 */
public interface ImageTarget<T> extends Target<T> {
    /**
     * Returns the Target that receives the loaded value wrapped in a ConfigHolder.
     */
    public Target<ConfigHolder<T>> getCallback();
}
