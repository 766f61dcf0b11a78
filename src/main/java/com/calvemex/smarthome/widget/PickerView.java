/*
 * Draws a wrapping wheel from dataList around currentSelected, shifted by moveOffset, the part of
 * a row the finger has dragged. onTouchEvent adds the finger's travel to moveOffset. Each time the
 * offset passes half a row, it moves currentSelected one step and takes one row off the offset, so
 * the offset stays within half a row either way. On lift the offset is dropped, a drag shorter
 * than a quarter row counts as a tap on the row under the finger, and the listener is told.
 * setData and setSelected reset the offset and redraw.
 */
package com.calvemex.smarthome.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 滚动选择器: a wheel of text items. The selected item is drawn large in the middle with its
 * neighbours above and below; dragging turns the wheel (the list wraps round) and a tap on a
 * neighbour selects it. When the finger lifts, onSelect gets the selected text.
 */
public class PickerView extends View {

    public interface onSelectListener {
        void onSelect(String text);
    }

    /** Rows shown above and below the selected one. */
    private static final int SIDE_ROWS = 2;

    /**
     * setData replaces this with the given list; while it is empty, onDraw draws nothing and
     * onTouchEvent ignores touches.
     */
    private ArrayList<String> dataList = new ArrayList<String>();
    /**
     * Index into dataList; every change goes through indexAt or indexOf, so it stays in range.
     */
    private int currentSelected;
    private onSelectListener mSelectListener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Row height (36 dp); it sets the text size, the preferred size and the drag step.
     */
    private float itemHeight;
    private float downY;
    private float lastY;
    /**
     * Vertical shift of all rows in pixels; it stays between minus and plus half a row while
     * dragging and is 0 at rest.
     */
    private float moveOffset;
    /**
     * Set once the finger strays more than a quarter row from downY; on lift it decides between a
     * drag and a tap.
     */
    private boolean moved;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        itemHeight = 36 * getResources().getDisplayMetrics().density;
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    public void setData(ArrayList<String> datas) {
        dataList = datas;
        currentSelected = 0;
        moveOffset = 0;
        invalidate();
    }

    /** Shows the given item as selected; a text not in the list leaves the selection as it is. */
    public void setSelected(String text) {
        int index = dataList.indexOf(text);
        if (index >= 0) {
            currentSelected = index;
            moveOffset = 0;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Preferred size is two rows wide and five rows high (two side rows each way plus the
        // selected one), 72 by 180 px at density 1.
        int width = resolveSize((int) (itemHeight * 2), widthMeasureSpec);
        int height = resolveSize((int) (itemHeight * (SIDE_ROWS * 2 + 1)), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private int indexAt(int step) {
        int size = dataList.size();
        // Wraps both ways; Java's % can be negative, so size is added and the remainder taken
        // again. Size 5, currentSelected 0 and step -1 give (-1 % 5 + 5) % 5 = 4. Callers check
        // for an empty list first, since size 0 would divide by zero.
        return ((currentSelected + step) % size + size) % size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (dataList.isEmpty()) {
            return;
        }
        float centerY = getHeight() / 2f;
        float textSize = itemHeight * 0.6f;
        // One more row than SIDE_ROWS is drawn on each side, so a row sliding in at the edge is
        // already there while the wheel moves.
        for (int step = -SIDE_ROWS - 1; step <= SIDE_ROWS + 1; step++) {
            float y = centerY + step * itemHeight + moveOffset;
            // 0 at the centre and 1 at three rows out: a row one itemHeight away gives 1/3, so it
            // is drawn at 5/6 text size and alpha 170.
            float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (SIDE_ROWS + 1)));
            paint.setTextSize(textSize * (1f - distance * 0.5f));
            // setAlpha comes after setColor because setColor also replaces the alpha.
            paint.setColor(step == 0 ? Color.rgb(0xFF, 0x88, 0x00) : Color.DKGRAY);
            paint.setAlpha((int) (255 * (1f - distance)));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Shifting by half of ascent plus descent centres the glyphs on y, rather than putting
            // the baseline there.
            canvas.drawText(dataList.get(indexAt(step)), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dataList.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                downY = event.getY();
                lastY = downY;
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getY() - downY) > itemHeight / 4) {
                    moved = true;
                }
                // Measured from the previous move, not from downY, so rows already taken off the
                // offset are not counted twice.
                moveOffset += event.getY() - lastY;
                lastY = event.getY();
                // A whole row dragged turns the wheel by one item.
                while (moveOffset > itemHeight / 2) {
                    moveOffset -= itemHeight;
                    // Dragging down brings earlier items into the middle, so the selection steps
                    // back by one.
                    currentSelected = indexAt(-1);
                }
                while (moveOffset < -itemHeight / 2) {
                    moveOffset += itemHeight;
                    currentSelected = indexAt(1);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    // A tap picks the row under the finger: with a 36 px row and the finger 40 px
                    // below centre, round(40 / 36) = 1 selects the next item.
                    currentSelected = indexAt(Math.round((event.getY() - getHeight() / 2f) / itemHeight));
                }
                moveOffset = 0;
                invalidate();
                if (mSelectListener != null) {
                    // Called on every lift, whether or not the selection changed.
                    mSelectListener.onSelect(dataList.get(currentSelected));
                }
                break;
            // A cancel restores the rest position without telling the listener; any steps already
            // taken during the drag stay selected.
            case MotionEvent.ACTION_CANCEL:
                moveOffset = 0;
                invalidate();
                break;
        }
        return true;
    }
}
