/*
 * Single-constant enum carrying a fixed cell size in dp; WeatherCellLayout multiplies it by the
 * screen density when measuring.
 */
package app.weather.widget;

/**
 * Size of one cell of a weather row (WeatherCellLayout), in dp.
 */
public enum CellSize {
    LARGE(90, 110);

    private final int widthDp;
    private final int heightDp;

    private CellSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public int getWidthDp() {
        return widthDp;
    }

    public int getHeightDp() {
        return heightDp;
    }
}
