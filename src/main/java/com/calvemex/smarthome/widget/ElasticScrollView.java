/*
 * Stacks a header TextView above a ScrollView in a vertical LinearLayout, and the header's height
 * acts as the pull indicator. onInterceptTouchEvent records where a touch starts. It takes over
 * the gesture once the finger moves down more than the touch slop while the inner ScrollView is at
 * scroll 0. From then on, onTouchEvent sets the header to half the finger's travel, and on lift or
 * cancel it either starts a refresh or collapses the header. While refreshing is set, further
 * pulls have no effect until the owner calls onRefreshComplete.
 */
package com.calvemex.smarthome.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 下拉刷新的滚动视图: a refresh header above a ScrollView that holds the content given to
 * addChild. Pulling down while the content is at its top and letting go calls onRefresh;
 * onRefreshComplete hides the header again.
 */
public class ElasticScrollView extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * When null, a pull past the threshold only collapses the header, and refreshing never becomes
     * true.
     */
    private OnRefreshListener refreshListener;
    private TextView header;
    private ScrollView scrollView;
    /**
     * Pull height in pixels (50 dp) the header must reach for a refresh; it is also the header's
     * height while refreshing.
     */
    private int refreshHeight;
    private int touchSlop;
    /**
     * Set on ACTION_DOWN in onInterceptTouchEvent; onTouchEvent measures the drag from it.
     */
    private float startY;
    /**
     * Reset on every new down, so a value left from an earlier gesture cannot trigger a refresh.
     */
    private int pullHeight;
    private boolean refreshing;

    public ElasticScrollView(Context context) {
        this(context, null);
    }

    public ElasticScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshHeight = (int) (50 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        // Hidden until a pull starts.
        header.setHeight(0);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        scrollView = new ScrollView(context);
        // Zero height with weight 1 lets the ScrollView fill whatever the header leaves.
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public void addChild(View child) {
        // A ScrollView takes one direct child, so a second call throws.
        scrollView.addView(child);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * Called by the owner when the work started in onRefresh is done; until then, new pulls are
     * ignored.
     */
    public void onRefreshComplete() {
        refreshing = false;
        header.setHeight(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                pullHeight = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Takes over a downward drag while the content is at its top.
                return !refreshing && scrollView.getScrollY() == 0 && ev.getY() - startY > touchSlop;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (!refreshing) {
                    // Halving adds resistance: at density 2 the threshold is 100 px, so the finger
                    // must travel 200 px past startY. Upward drags clamp to zero.
                    pullHeight = (int) Math.max(0, (ev.getY() - startY) / 2);
                    header.setHeight(pullHeight);
                    header.setText(pullHeight >= refreshHeight ? "Release to refresh" : "Pull to refresh");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!refreshing) {
                    // Releasing short of the threshold, or with no listener, falls to the else
                    // branch and collapses the header.
                    if (pullHeight >= refreshHeight && refreshListener != null) {
                        refreshing = true;
                        header.setHeight(refreshHeight);
                        header.setText("Refreshing...");
                        refreshListener.onRefresh();
                    } else {
                        header.setHeight(0);
                    }
                }
                break;
        }
        // Always consumes, so the rest of a gesture that has been taken over stays here.
        return true;
    }
}
