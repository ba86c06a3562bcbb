package com.cynebex.icomfort.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows its children side by side, one full-size page at a time. A horizontal drag moves the
 * pages; on release, a fling or a drag past half a page settles on the next or previous page,
 * otherwise the page springs back. Listeners hear every scroll position and the settled page.
 */
public class HorizontalPager extends ViewGroup {

    /**
     * onViewScrollFinished gets the index of the page that has settled, also after
     * setCurrentPage; onScroll gets each new horizontal scroll offset.
     */
    public interface OnScrollListener {
        void onViewScrollFinished(int currentPage);

        void onScroll(int scrollX);
    }

    private static final int SNAP_DURATION = 300;
    private final List<OnScrollListener> listeners = new ArrayList<OnScrollListener>();
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private int currentPage = 0;
    private float lastX, downX, downY;
    private boolean dragging;

    public HorizontalPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        listeners.add(listener);
    }

    /**
     * Shows the page at once, without animation. It is reported as settled from the message
     * queue, as a finished scroll is, so the caller's own changes come first.
     */
    public void setCurrentPage(int page) {
        scroller.forceFinished(true);
        currentPage = Math.max(0, Math.min(page, getChildCount() - 1));
        scrollTo(currentPage * getWidth(), 0);
        final int settledPage = currentPage;
        post(new Runnable() {
            @Override
            public void run() {
                reportSettled(settledPage);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(i * width, 0, (i + 1) * width, b - t);
        }
        if (scroller.isFinished() && !dragging) {
            scrollTo(currentPage * width, 0);
        }
    }

    /**
     * Takes over the touch only once it has moved sideways more than the touch slop, so taps and
     * vertical drags still reach the page's own views.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = event.getY();
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - downX);
                if (dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
                    dragging = true;
                    lastX = event.getX();
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
                int x = (int) (getScrollX() + lastX - event.getX());
                scrollTo(Math.max(0, Math.min(x, maxX)), 0);
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                int page = getWidth() == 0 ? currentPage : (getScrollX() + getWidth() / 2) / getWidth();
                if (velocity > minFlingVelocity && page >= currentPage) {
                    page = currentPage - 1;
                } else if (velocity < -minFlingVelocity && page <= currentPage) {
                    page = currentPage + 1;
                }
                snapToPage(page);
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                break;
            default:
                break;
        }
        return true;
    }

    private void snapToPage(int page) {
        currentPage = Math.max(0, Math.min(page, getChildCount() - 1));
        int dx = currentPage * getWidth() - getScrollX();
        scroller.startScroll(getScrollX(), 0, dx, 0, SNAP_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            if (scroller.isFinished()) {
                scrollTo(currentPage * getWidth(), 0);
                reportSettled(currentPage);
            } else {
                scrollTo(scroller.getCurrX(), 0);
                postInvalidate();
            }
        }
    }

    private void reportSettled(int page) {
        for (OnScrollListener listener : listeners) {
            listener.onViewScrollFinished(page);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (OnScrollListener listener : listeners) {
            listener.onScroll(l);
        }
    }
}
