/*
 * Draws a thin progress line in three parts across the view's inner width: an orange reached part,
 * the percentage text right after it, and a thinner gray rest. setProgress stores an accepted
 * value, asks for a redraw and tells the listener. onDraw splits the width by that value, and
 * onMeasure sizes the height from the text size set in the constructor.
 */
package com.calvemex.smarthome.widget.numberprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar with the percentage written at the end of the reached part: reached
 * bar, "NN%", unreached bar. Each accepted progress goes to the OnProgressBarListener.
 */
public class NumberProgressBar extends View {

    private static final int MAX = 100;

    private int progress;
    private OnProgressBarListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float barHeight;
    private float textGap;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        barHeight = 2 * density;
        textGap = 4 * density;
        paint.setTextSize(12 * density);
    }

    public void setOnProgressBarListener(OnProgressBarListener listener) {
        this.listener = listener;
    }

    /** A value outside 0..100 is ignored. */
    public void setProgress(int progress) {
        // Values outside 0..100 change nothing and reach no listener; an unchanged value still
        // redraws and notifies.
        if (progress >= 0 && progress <= MAX) {
            this.progress = progress;
            invalidate();
            if (listener != null) {
                listener.onProgressChange(progress, MAX);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (paint.getTextSize() * 1.5f), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress + "%";
        float textWidth = paint.measureText(text);
        float cy = getHeight() / 2f;
        float left = getPaddingLeft();
        // Width left for the two bars after the text and a gap on each side of it: 300 px wide, no
        // padding, 20 px of text and 4 px gaps give 272.
        float length = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth - 2 * textGap;
        // At 50 the reached part ends at 136, the text starts at 140 and the gray part at 164; at
        // 100 the gray part ends where it starts.
        float reachedEnd = left + length * progress / MAX;
        int reachedColor = Color.rgb(0xFF, 0x88, 0x00);
        paint.setColor(reachedColor);
        canvas.drawRect(left, cy - barHeight / 2, reachedEnd, cy + barHeight / 2, paint);
        // Subtracting half of ascent plus descent centres the glyphs on the bar's middle line.
        canvas.drawText(text, reachedEnd + textGap, cy - (paint.descent() + paint.ascent()) / 2, paint);
        paint.setColor(Color.LTGRAY);
        float unreachedStart = reachedEnd + textWidth + 2 * textGap;
        canvas.drawRect(unreachedStart, cy - barHeight / 4, getWidth() - getPaddingRight(), cy + barHeight / 4, paint);
    }
}
