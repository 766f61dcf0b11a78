/*
 * Keeps two fractions, low and high, between 0 and 1, and maps them to values using the range of
 * mType. onDraw turns the fractions into x positions on a bar inset by the thumb radius at both
 * ends and labels each thumb with its value. onTouchEvent turns the finger's x back into a
 * fraction the same way. A touch picks one thumb on down and moves it to the finger on down and on
 * every move, clamped so it never passes the other thumb.
 */
package com.calvemex.smarthome.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 双滑块范围条: a bar with two thumbs choosing a low and a high value. Type 0 (default) runs from
 * 0 to 100 (humidity %), type 1 from 0 to 50 (temperature). Dragging a thumb reports both values.
 */
public class SeekBarPressure extends View {

    /**
     * Calls arrive in order: onProgressBefore on down, onProgressChanged on down and on every
     * move, and onProgressAfter on lift or cancel.
     */
    public interface OnSeekBarChangeListener {
        void onProgressBefore();

        void onProgressChanged(SeekBarPressure seekBar, double progress_low, double progress_high);

        void onProgressAfter();
    }

    /**
     * Top of each range, indexed by mType.
     */
    private static final double[] MAX_OF_TYPE = {100, 50};

    private OnSeekBarChangeListener mListener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index into MAX_OF_TYPE; 0 unless setmType is called.
     */
    private int mType;
    /** Thumb positions as fractions of the bar, low <= high. */
    private float low = 0.2f;
    private float high = 0.8f;
    /**
     * Which thumb the current gesture moves, chosen on ACTION_DOWN.
     */
    private boolean draggingLow;
    private float thumbRadius;

    public SeekBarPressure(Context context) {
        this(context, null);
    }

    public SeekBarPressure(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        paint.setStrokeWidth(4 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * density);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    public void setmType(int type) {
        mType = type;
        // Values are not rescaled: the thumbs keep their fractions, so low 0.2 reads 20 on type 0
        // and 10 on type 1.
        invalidate();
    }

    private double valueOf(float fraction) {
        // Fraction 0.37 on type 1 gives 18.5, which the labels in onDraw truncate to 18.
        return fraction * MAX_OF_TYPE[mType];
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width fills what is offered; the preferred height of five thumb radii leaves room for
        // the thumbs and the labels above them.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (thumbRadius * 5), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = thumbRadius;
        // The track ends one radius in from each edge, so a thumb at 0 or 1 is drawn whole.
        float length = getWidth() - 2 * thumbRadius;
        // The bar sits 1.5 radii above the bottom, and the labels go 1.5 radii above it.
        float cy = getHeight() - thumbRadius * 1.5f;
        float xLow = left + low * length;
        float xHigh = left + high * length;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(left, cy, left + length, cy, paint);
        paint.setColor(Color.rgb(0xFF, 0x88, 0x00));
        // The part between the thumbs is drawn over the grey track in the accent colour.
        canvas.drawLine(xLow, cy, xHigh, cy, paint);
        canvas.drawCircle(xLow, cy, thumbRadius, paint);
        canvas.drawCircle(xHigh, cy, thumbRadius, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawText("" + (int) valueOf(low), xLow, cy - thumbRadius * 1.5f, paint);
        canvas.drawText("" + (int) valueOf(high), xHigh, cy - thumbRadius * 1.5f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float length = getWidth() - 2 * thumbRadius;
        // The same mapping as onDraw, inverted and clamped: width 220 and radius 10 give length
        // 200, so x 110 is fraction 0.5 and x 0 clamps to 0.
        float fraction = Math.max(0f, Math.min(1f, (event.getX() - thumbRadius) / length));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Takes the nearer thumb. When both are equally near, low is taken only if the
                // finger is left of it. With both thumbs at 0.5, a touch at 0.3 moves low and a
                // touch at 0.7 moves high.
                draggingLow = Math.abs(fraction - low) < Math.abs(fraction - high)
                        || (fraction < low);
                if (mListener != null) {
                    mListener.onProgressBefore();
                }
                // fall through: the touched thumb jumps to the finger
            case MotionEvent.ACTION_MOVE:
                if (draggingLow) {
                    // Clamping to the other thumb keeps low <= high, so the thumbs can meet but
                    // never cross.
                    low = Math.min(fraction, high);
                } else {
                    high = Math.max(fraction, low);
                }
                invalidate();
                if (mListener != null) {
                    // Reported on every move, even when neither value changed.
                    mListener.onProgressChanged(this, valueOf(low), valueOf(high));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) {
                    mListener.onProgressAfter();
                }
                break;
        }
        return true;
    }
}
