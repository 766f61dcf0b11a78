/*
 * Places children on a circle around the layout's centre. onMeasure caps each child at a quarter
 * of the smaller side. onLayout uses the largest measured child to set the ring radius, so no
 * child crosses the edge, then spaces the children 360/count degrees apart starting from angle.
 * The angle field is the only state that rotateButtons and onLayout share, and changing it just
 * asks for a new layout. Each child gets its click listener when it is added, and the listener
 * reads the child's index at tap time.
 */
package com.calvemex.smarthome.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 圆形菜单: lays its children out evenly on a ring (the first at the top, clockwise). A tap on a
 * child reports it to the listener; rotateButtons turns the ring by the given degrees.
 */
public class CircleLayout extends ViewGroup {

    /**
     * Receives the tapped child, its current index among the children, its view id widened to
     * long, and its content description as text, or null when it has none.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(View view, int position, long id, String name);
    }

    /**
     * While null, taps on children report nothing.
     */
    private OnItemSelectedListener mOnItemSelectedListener;
    /** Angle of the first child, in degrees, clockwise from three o'clock. */
    private float angle = -90f;

    public CircleLayout(Context context) {
        super(context);
    }

    public CircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    /**
     * Adds to the start angle instead of setting it, so calls add up: two calls of 45 turn the
     * ring by 90 degrees.
     */
    public void rotateButtons(float degrees) {
        angle += degrees;
        requestLayout();
    }

    @Override
    public void onViewAdded(final View child) {
        super.onViewAdded(child);
        // Replaces any click listener the child had before it was added; a listener set on the
        // child afterwards replaces this one, and its taps are then no longer reported.
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemSelectedListener != null) {
                    CharSequence name = v.getContentDescription();
                    mOnItemSelectedListener.onItemSelected(v, indexOfChild(v), v.getId(), name == null ? null : name.toString());
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize takes the spec size for both AT_MOST and EXACTLY, so the layout fills
        // whatever its parent offers.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // An item gets at most a quarter of the ring's diameter.
        int itemSpec = MeasureSpec.makeMeasureSpec(Math.min(width, height) / 4, MeasureSpec.AT_MOST);
        // AT_MOST lets a child be smaller than the cap; a 400 by 300 layout caps each child at 75
        // px each way.
        measureChildren(itemSpec, itemSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int width = r - l;
        int height = b - t;
        int childSize = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // The largest side of any child sets the margin, so children of different sizes all
            // stay inside.
            childSize = Math.max(childSize, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
        }
        // Radius of the ring of child centres: width 400, height 300 and largest child 60 give
        // (300 - 60) / 2 = 120, so the outermost child edge reaches 150, half the smaller side.
        float radius = (Math.min(width, height) - childSize) / 2f;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // With angle -90 and four children, the offsets are -90, 0, 90 and 180 degrees: top,
            // right, bottom, left.
            double rad = Math.toRadians(angle + i * 360f / count);
            // Screen y grows downward, so rising angles go clockwise and a positive rotateButtons
            // turns the ring clockwise.
            int cx = (int) (width / 2f + radius * Math.cos(rad));
            int cy = (int) (height / 2f + radius * Math.sin(rad));
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Centres the measured box on (cx, cy); right and bottom are built as left + w and top
            // + h so odd sizes keep their full width and height.
            child.layout(cx - w / 2, cy - h / 2, cx - w / 2 + w, cy - h / 2 + h);
        }
    }
}
