/*
 * A ListView with pull-to-refresh and load-more behavior. An invisible TextView header and footer
 * are added in the constructor. onTouchEvent grows the header as the finger drags down from the
 * top and decides on release whether to refresh. onScrollStateChanged asks for more rows when
 * scrolling stops at the bottom. The flags refreshing, loading and loadFull keep these actions
 * from overlapping. The owning screen must call onRefreshComplete or onLoadComplete when its data
 * arrives, and setResultSize after each page; otherwise the matching action stays blocked.
 */
package com.calvemex.smarthome.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的ListView. Pulling the list down from its top and letting go calls onRefresh;
 * scrolling to the last row calls onLoad while the last page was a full one. Row 0 is the
 * refresh header, so list rows start at position 1.
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoad();
    }

    /** Rows the screens ask for per page; a shorter page is the last one. */
    private static final int PAGE_SIZE = 10;

    private OnRefreshListener onRefreshListener;
    private OnLoadListener onLoadListener;
    private TextView header;
    private TextView footer;
    /**
     * 50 dp in pixels, for example 100 px at density 2; it is both the drag needed to trigger a
     * refresh and the header height while refreshing.
     */
    private int refreshHeight;
    private float startY;
    private boolean pulling;
    private int pullHeight;
    private boolean refreshing;
    private boolean loading;
    /**
     * True once a page came back shorter than PAGE_SIZE; while it is true, no further onLoad is
     * issued.
     */
    private boolean loadFull;

    public AutoListView(Context context) {
        this(context, null);
    }

    public AutoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeight = (int) (50 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        // Height 0 hides the header until it is pulled; it is added unselectable so taps on it do
        // nothing.
        header.setHeight(0);
        addHeaderView(header, null, false);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setHeight(0);
        // Also starts at height 0, so the footer stays hidden until setOnLoadListener gives it
        // refreshHeight.
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        onLoadListener = listener;
        // Setting a load listener is what makes the footer visible.
        footer.setHeight(refreshHeight);
        footer.setText(loadFull ? "No more" : "Load more");
    }

    public void addHeader(View view) {
        addHeaderView(view);
    }

    /** Size of the page just loaded; a page shorter than a full one means there is no more. */
    public void setResultSize(int resultSize) {
        // For example, 10 results leave loadFull false, while 7 results, or 0, mark the end.
        loadFull = resultSize < PAGE_SIZE;
        footer.setText(loadFull ? "No more" : "Load more");
    }

    public void onRefreshComplete() {
        // Clears the flag that blocks both a new pull and loading, then collapses the header.
        refreshing = false;
        header.setHeight(0);
    }

    public void onLoadComplete() {
        // Only clears the loading flag; the text depends on the last setResultSize call.
        loading = false;
        footer.setText(loadFull ? "No more" : "Load more");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                // A pull can start only when the header row is the first visible row and no
                // refresh is running.
                pulling = !refreshing && getFirstVisiblePosition() == 0;
                pullHeight = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pulling) {
                    // Half the finger distance, so a 240 px drag gives a 120 px header, which is
                    // at least 100 px and shows "Release to refresh"; dragging above the start
                    // point clamps to 0.
                    pullHeight = (int) Math.max(0, (ev.getY() - startY) / 2);
                    header.setHeight(pullHeight);
                    header.setText(pullHeight >= refreshHeight ? "Release to refresh" : "Pull to refresh");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    // With no refresh listener, a long pull just collapses the header and nothing
                    // is triggered.
                    if (pullHeight >= refreshHeight && onRefreshListener != null) {
                        refreshing = true;
                        header.setHeight(refreshHeight);
                        header.setText("Refreshing...");
                        onRefreshListener.onRefresh();
                    } else {
                        header.setHeight(0);
                    }
                }
                break;
        }
        // Every event still goes to ListView, so normal scrolling keeps working during a pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only after scrolling stops with the last position in view; getCount includes the
        // header and footer, so count - 1 is the footer, for example 11 when there are 10 rows.
        if (scrollState == SCROLL_STATE_IDLE && onLoadListener != null && !loading && !loadFull
                && !refreshing && view.getLastVisiblePosition() == view.getCount() - 1) {
            // Set before onLoad is called, so more idle events cannot trigger a second load until
            // onLoadComplete.
            loading = true;
            footer.setText("Loading...");
            onLoadListener.onLoad();
        }
    }

    /**
     * Left empty; loading is decided only when the scroll state changes.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
