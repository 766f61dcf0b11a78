// Stand-in for com.baoyz.swipemenulistview.SwipeMenuListView of the SwipeMenuListView library
// (not served by any registry): a ListView whose rows slide left under a horizontal swipe to show
// the menu the SwipeMenuCreator built for them; a tap on a menu item calls the
// OnMenuItemClickListener with the row's adapter position, the menu and the item's index, and
// closes the menu. Only the members the app calls, plus setAdapter, which wraps each row.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private int touchSlop;
    private float downX;
    private float downY;
    private boolean swiping;
    private RowLayout touchRow;
    private RowLayout openRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                int position = pointToPosition((int) downX, (int) downY);
                View row = getChildAt(position - getFirstVisiblePosition());
                touchRow = row instanceof RowLayout ? (RowLayout) row : null;
                if (openRow != null && openRow != touchRow) {
                    openRow.slideTo(0, true);
                    openRow = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!swiping && touchRow != null && touchRow.menuWidth > 0
                        && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    // The list stops handling this gesture (no click, no scroll).
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    float start = touchRow == openRow ? -touchRow.menuWidth : 0;
                    touchRow.slideTo(Math.max(-touchRow.menuWidth, Math.min(0, start + dx)), false);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    boolean open = touchRow.offset < -touchRow.menuWidth / 2f;
                    touchRow.slideTo(open ? -touchRow.menuWidth : 0, true);
                    openRow = open ? touchRow : null;
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** One row: the adapter's view over its menu, which slides in from the right. */
    private class RowLayout extends FrameLayout {

        View contentView;
        LinearLayout menuView;
        SwipeMenu menu;
        int position;
        int menuWidth;
        float offset;

        RowLayout(View contentView) {
            super(SwipeMenuListView.this.getContext());
            // The real library builds each SwipeMenu with a Context and sets its view type from
            // the adapter before calling the creator; in this stub the menu has neither, so the
            // creator fills every row's menu alike.
            menu = new SwipeMenu();
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            menuView = new LinearLayout(getContext());
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                final int index = i;
                SwipeMenuItem item = menu.getMenuItems().get(i);
                View itemView = item.createView(getContext());
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        slideTo(0, true);
                        openRow = null;
                        if (onMenuItemClickListener != null) {
                            onMenuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                    }
                });
                menuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                menuWidth += item.getWidth();
            }
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
            setContent(contentView);
            slideTo(0, false);
        }

        void setContent(View view) {
            if (contentView != view) {
                if (contentView != null) {
                    removeView(contentView);
                }
                contentView = view;
                int height = view.getLayoutParams() != null ? view.getLayoutParams().height : LayoutParams.WRAP_CONTENT;
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, height));
            }
        }

        /** Moves the content to offset (0 closed, -menuWidth open); the menu follows it. */
        void slideTo(float offset, boolean animate) {
            this.offset = offset;
            if (animate) {
                contentView.animate().translationX(offset).setDuration(200);
                menuView.animate().translationX(menuWidth + offset).setDuration(200);
            } else {
                contentView.animate().cancel();
                menuView.animate().cancel();
                contentView.setTranslationX(offset);
                menuView.setTranslationX(menuWidth + offset);
            }
        }
    }

    /** Passes everything to the app's adapter and wraps each row view in a RowLayout. */
    private class MenuAdapter implements WrapperListAdapter {

        private ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowLayout row;
            if (convertView instanceof RowLayout) {
                row = (RowLayout) convertView;
                row.setContent(adapter.getView(position, row.contentView, parent));
                if (row == openRow) {
                    openRow = null;
                }
                row.slideTo(0, false);
            } else {
                row = new RowLayout(adapter.getView(position, null, parent));
            }
            row.position = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
