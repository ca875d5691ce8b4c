// Stand-in for the uk.co.jasonfry android-tools SwipeView (not served): a horizontal pager. Its pages are its own
// child views (in XML, the views inside the SwipeView element), laid side by side, one view width each, and one
// page shows at a time. A horizontal swipe longer than a quarter of the width moves one page on or back; removing
// pages (removeViews) keeps the current page in range. The PageControl set on it shows the page count and the
// current page.
package uk.co.jasonfry.android.tools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeView extends ViewGroup {

    public interface OnPageChangedListener {
        void onPageChanged(int oldPage, int newPage);
    }

    private final int touchSlop;
    private PageControl pageControl;
    private int currentPage;
    private float downX;

    public SwipeView(Context context) {
        this(context, null);
    }

    public SwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPageControl(PageControl pageControl) {
        this.pageControl = pageControl;
        updatePageControl();
    }

    // The current page stays in range: removing it or the pages before it shows the last page left.
    @Override
    public void removeViews(int start, int count) {
        super.removeViews(start, count);
        showPage(currentPage);
    }

    // Each page is as wide as the pager (less its padding); the pager is as tall as its tallest page.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int pageWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int childWidthSpec = MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(),
                    child.getLayoutParams().height);
            child.measure(childWidthSpec, childHeightSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = i * width + getPaddingLeft();
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        scrollTo(currentPage * width, 0);
    }

    // A move past the touch slop becomes a swipe of the pager instead of a touch of the page under the finger.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int width = getWidth();
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                int maxScroll = Math.max(0, getChildCount() - 1) * width;
                scrollTo((int) Math.max(0, Math.min(maxScroll, currentPage * width - dx)), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int page = currentPage;
                if (dx < -width / 4f) {
                    page++;
                } else if (dx > width / 4f) {
                    page--;
                }
                showPage(page);
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void showPage(int page) {
        currentPage = Math.max(0, Math.min(getChildCount() - 1, page));
        scrollTo(currentPage * getWidth(), 0);
        updatePageControl();
    }

    private void updatePageControl() {
        if (pageControl != null) {
            pageControl.setPageCount(getChildCount());
            pageControl.setCurrentPage(currentPage);
        }
    }
}
