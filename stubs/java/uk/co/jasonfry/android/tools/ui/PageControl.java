// Stand-in for the uk.co.jasonfry android-tools PageControl (not served): a row of page dots, the current page's
// drawn with the active drawable and the others with the inactive one, each dot indicatorSize pixels square and one
// dot apart. The SwipeView it is set on tells it the page count and the current page.
package uk.co.jasonfry.android.tools.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class PageControl extends View {

    private int indicatorSize;
    private Drawable activeDrawable;
    private Drawable inactiveDrawable;
    private int pageCount;
    private int currentPage;

    public PageControl(Context context) {
        this(context, null);
    }

    public PageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicatorSize = (int) (7 * context.getResources().getDisplayMetrics().density);
    }

    public void setIndicatorSize(int indicatorSize) {
        this.indicatorSize = indicatorSize;
        requestLayout();
        invalidate();
    }

    public void setActiveDrawable(Drawable activeDrawable) {
        this.activeDrawable = activeDrawable;
        invalidate();
    }

    public void setInactiveDrawable(Drawable inactiveDrawable) {
        this.inactiveDrawable = inactiveDrawable;
        invalidate();
    }

    void setPageCount(int pageCount) {
        if (this.pageCount != pageCount) {
            this.pageCount = pageCount;
            requestLayout();
            invalidate();
        }
    }

    void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        invalidate();
    }

    private int rowWidth() {
        return pageCount > 0 ? (2 * pageCount - 1) * indicatorSize : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(rowWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(indicatorSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    // The row is centred in the view.
    @Override
    protected void onDraw(Canvas canvas) {
        int left = (getWidth() - rowWidth()) / 2;
        int top = (getHeight() - indicatorSize) / 2;
        for (int i = 0; i < pageCount; i++) {
            Drawable dot = i == currentPage ? activeDrawable : inactiveDrawable;
            if (dot != null) {
                int x = left + 2 * i * indicatorSize;
                dot.setBounds(x, top, x + indicatorSize, top + indicatorSize);
                dot.draw(canvas);
            }
        }
    }
}
