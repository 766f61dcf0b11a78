// Stand-in for org.adw.library.widgets.discreteseekbar.DiscreteSeekBar of the DiscreteSeekBar
// library (not served by any registry): a seek bar from 0 to 100 in whole steps, with the value
// shown above the thumb while it is dragged. Only the members the app calls.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DiscreteSeekBar extends View {

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    /**
     * The range is fixed at 0 to 100 and no dsb_ XML attribute is read, unlike the library's
     * DiscreteSeekBar, which takes its minimum, maximum and starting value from attributes and
     * also offers setMin and setMax.
     */
    private static final int MAX = 100;

    private int progress;
    private boolean dragging;
    private OnProgressChangeListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float thumbRadius;

    public DiscreteSeekBar(Context context) {
        this(context, null);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 8 * density;
        paint.setStrokeWidth(3 * density);
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int value) {
        setProgress(value, false);
    }

    private void setProgress(int value, boolean fromUser) {
        value = Math.max(0, Math.min(MAX, value));
        if (value != progress) {
            progress = value;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(this, value, fromUser);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (thumbRadius * 6), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft() + thumbRadius;
        float length = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
        float cy = getHeight() - thumbRadius * 2;
        float x = left + length * progress / MAX;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(left, cy, left + length, cy, paint);
        paint.setColor(Color.rgb(0x00, 0x96, 0x88));
        canvas.drawLine(left, cy, x, cy, paint);
        canvas.drawCircle(x, cy, dragging ? thumbRadius * 1.5f : thumbRadius, paint);
        if (dragging) {
            canvas.drawText(String.valueOf(progress), x, cy - thumbRadius * 2.2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are handled even while the view is disabled, unlike the library, whose
        // onTouchEvent returns false at once when the view is not enabled.
        float left = getPaddingLeft() + thumbRadius;
        float length = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
        int value = Math.round((event.getX() - left) / length * MAX);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                dragging = true;
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                setProgress(value, true);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                setProgress(value, true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                invalidate();
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
        }
        return true;
    }
}
