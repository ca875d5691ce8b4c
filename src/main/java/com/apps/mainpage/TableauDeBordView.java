/*
 * onMeasure places every child on a column grid and stores each child's left and top by index;
 * onLayout puts the children at those stored positions and posts a visibility check. The same
 * check also runs on scroll, through the tree observer and, on API 23 and up, through the scroll
 * view's own listener. It compares each tile's bounds with the scroll view's visible window and
 * calls setVisibleOnScreen only when a tile enters or leaves it, tracking this in tilesOnScreen.
 * setScrollView supplies that window; until it is called, the whole height of this view counts as
 * visible.
 */
package com.apps.mainpage;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import java.util.HashSet;
import java.util.Set;

/**
 * The home-screen dashboard: places TileWidgetViews on a grid of square cells, in the order they
 * were added. The grid has two columns on a phone (one per 180 dp of width, at least two); a
 * tile spans its WidgetType's width in cells and goes to the left-most place where its top is
 * highest, so tiles of different heights pack without holes. The cell size and the gap are given
 * to each tile, which computes its own pixel size from them.
 *
 * A tile is told it is on screen (setVisibleOnScreen) once it lies in the visible part of the
 * scroll view; that first call makes it attach its fragment, so tiles load as they scroll into
 * view.
 */
public class TableauDeBordView extends ViewGroup {

    private static final int COLUMN_MIN_WIDTH_DP = 180;
    private static final int MIN_COLUMNS = 2;

    /**
     * Space between tiles and around the grid edges, 6 dp in pixels; each tile is also given it in
     * onMeasure.
     */
    private final int gap;
    private ScrollView scrollView;
    // Position of each child, by index, from the last measure
    private int[] tileLefts = new int[0];
    private int[] tileTops = new int[0];
    // Tiles last reported as on screen
    private final Set<TileWidgetView> tilesOnScreen = new HashSet<TileWidgetView>();

    /**
     * Registered only while attached, because the tree observer belongs to the window.
     */
    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            updateTilesOnScreen();
        }
    };

    /**
     * Posted rather than run directly so the check sees the finished layout; every post is
     * preceded by removeCallbacks or a fresh start, so at most one check is pending.
     */
    private final Runnable visibilityCheck = new Runnable() {
        @Override
        public void run() {
            updateTilesOnScreen();
        }
    };

    public TableauDeBordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                getResources().getDisplayMetrics()));
    }

    /**
     * The scroll view that holds the dashboard; its visible part decides which tiles are on
     * screen. Without one, every tile counts as on screen.
     */
    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
        // View.setOnScrollChangeListener exists only from API 23 (M); on older devices the tree
        // observer alone reports scrolls.
        if (scrollView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Reported at once; the tree observer below reports scrolls only when the window draws.
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    updateTilesOnScreen();
                }
            });
        }
        // Posted so the first check runs after the pending layout, when the child bounds are
        // known.
        post(visibilityCheck);
    }

    public void addWidget(TileWidgetView widget) {
        addView(widget);
    }

    public void clearWidgets() {
        // Clearing the set lets a tile that is added again be reported as on screen anew.
        tilesOnScreen.clear();
        removeAllViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        // Drops a pending check so it does not run against a detached view.
        removeCallbacks(visibilityCheck);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        float density = getResources().getDisplayMetrics().density;
        // Example: 1080 px of inner width at density 3 is 360 dp, giving 2 columns; 1600 px at
        // density 2 is 800 dp, giving 4.
        int columns = Math.max(MIN_COLUMNS, (int) (innerWidth / density / COLUMN_MIN_WIDTH_DP));
        // The width left after columns + 1 gaps (both edges included) is split evenly; 1080 px
        // with 2 columns and an 18 px gap gives (1080 - 54) / 2 = 513.
        int cell = Math.max(0, (innerWidth - gap * (columns + 1)) / columns);

        int count = getChildCount();
        // Rebuilt on every measure and indexed like the children, so onLayout reads the positions
        // from this same pass.
        tileLefts = new int[count];
        tileTops = new int[count];
        // Bottom edge of the tiles placed so far, per column
        int[] columnBottoms = new int[columns];
        int height = 0;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // A GONE child takes no place and keeps position 0,0 in the arrays; onLayout skips it
            // too.
            if (child.getVisibility() == GONE) {
                continue;
            }
            int span = 1;
            int tileWidth;
            int tileHeight;
            if (child instanceof TileWidgetView) {
                TileWidgetView tile = (TileWidgetView) child;
                // Cell size and gap must be set before getRealWidth and getRealHeight are read
                // below, since the tile computes its size from them.
                tile.cellWidth = cell;
                tile.cellHeight = cell;
                tile.gap = gap;
                // Span is clamped to 1..columns, so a tile asking for width 3 on two columns spans
                // 2.
                span = Math.min(columns, Math.max(1, tile.getWidgetwidth()));
                // The pixel width is capped at the inner width minus both edge gaps, so the tile
                // never runs past the grid.
                tileWidth = Math.min(tile.getRealWidth(), innerWidth - 2 * gap);
                tileHeight = tile.getRealHeight();
            } else {
                tileWidth = cell;
                tileHeight = cell;
            }
            // Sizes below zero become 0 because a MeasureSpec cannot carry a negative size.
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(tileWidth, 0), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(tileHeight, 0), MeasureSpec.EXACTLY));

            // The first column where the tile's top (the lowest bottom under its span) is highest
            int bestColumn = 0;
            int bestTop = Integer.MAX_VALUE;
            // Only starts where the whole span fits; the strict comparison keeps the left-most
            // column on ties. Example on 2 columns with bottoms {300, 120}: a span-1 tile goes to
            // column 1 at top 120, while a span-2 tile goes to column 0 at top 300.
            for (int column = 0; column + span <= columns; column++) {
                int top = 0;
                for (int c = column; c < column + span; c++) {
                    top = Math.max(top, columnBottoms[c]);
                }
                if (top < bestTop) {
                    bestTop = top;
                    bestColumn = column;
                }
            }
            // Columns step by cell + gap, starting after the left padding and the edge gap.
            tileLefts[i] = getPaddingLeft() + gap + bestColumn * (cell + gap);
            tileTops[i] = getPaddingTop() + gap + bestTop;
            // bottom is grid-relative (padding excluded) and includes the gap above the tile;
            // every spanned column moves down to it, so a wide tile blocks all the columns it
            // covers.
            int bottom = bestTop + gap + child.getMeasuredHeight();
            for (int c = bestColumn; c < bestColumn + span; c++) {
                columnBottoms[c] = bottom;
            }
            height = Math.max(height, bottom);
        }
        // The bottom edge gap is added only when something was placed; an empty grid measures to
        // its padding alone.
        if (height > 0) {
            height += gap;
        }
        height += getPaddingTop() + getPaddingBottom();
        // resolveSize lets an EXACTLY parent spec replace the computed size and an AT_MOST spec
        // cap it.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The min stops at children added after the last measure, which have no stored position
        // yet.
        int count = Math.min(getChildCount(), tileLefts.length);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.layout(tileLefts[i], tileTops[i],
                    tileLefts[i] + child.getMeasuredWidth(), tileTops[i] + child.getMeasuredHeight());
        }
        // A tile attaching its fragment changes its size, so this runs after the layout pass.
        removeCallbacks(visibilityCheck);
        post(visibilityCheck);
    }

    /**
     * Tells the tiles in the visible part of the scroll view that they are on screen, and those
     * that have left it that they are not.
     */
    private void updateTilesOnScreen() {
        // Without a scroll view, the window is this view's own height, so every tile inside it
        // counts as on screen.
        int visibleTop = 0;
        int visibleBottom = getHeight();
        if (scrollView != null) {
            // This view's top inside the scroll view's content
            int offset = 0;
            View view = this;
            // Sums getTop up the parent chain until the scroll view; the scroll view's own top is
            // left out because scrollY is measured in its content. With this view 200 px into the
            // content and scrollY 500, the window starts at 300 in this view's coordinates.
            while (view != scrollView && view.getParent() instanceof View) {
                offset += view.getTop();
                view = (View) view.getParent();
            }
            visibleTop = scrollView.getScrollY() - offset;
            visibleBottom = visibleTop + scrollView.getHeight();
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof TileWidgetView)) {
                continue;
            }
            TileWidgetView tile = (TileWidgetView) child;
            // Child bounds are in this view's coordinates, the same as the window; an overlap of
            // one pixel counts, and a tile that is not VISIBLE never counts.
            boolean onScreen = child.getVisibility() == VISIBLE
                    && child.getBottom() > visibleTop && child.getTop() < visibleBottom;
            if (onScreen) {
                // add and remove report whether membership changed, so each tile is told only when
                // it enters or leaves, not on every scroll.
                if (tilesOnScreen.add(tile)) {
                    tile.setVisibleOnScreen(true);
                }
            } else if (tilesOnScreen.remove(tile)) {
                tile.setVisibleOnScreen(false);
            }
        }
    }
}
