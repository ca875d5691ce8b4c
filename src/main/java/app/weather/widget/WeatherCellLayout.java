/*
 * Forces every measure of the cell to the CellSize converted to pixels, ignoring the sizes the
 * parent offers, then lets LinearLayout lay out the children vertically inside that box.
 */
package app.weather.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * One cell of a weather row: a vertical LinearLayout whose size is fixed by its CellSize (dp,
 * scaled by the screen density). Its children share that size minus the padding.
 */
public class WeatherCellLayout extends LinearLayout {

    private final CellSize cellSize;

    public WeatherCellLayout(Context context, AttributeSet attrs, CellSize cellSize) {
        super(context, attrs);
        this.cellSize = cellSize;
        setOrientation(VERTICAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Rounded density-scaled size: LARGE at density 2.0 becomes 180 x 220 px, whatever the
        // parent asked for.
        int width = Math.round(cellSize.getWidthDp() * density);
        int height = Math.round(cellSize.getHeightDp() * density);
        // EXACTLY specs make LinearLayout adopt these sizes as its own measured size and measure
        // the children within them.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
