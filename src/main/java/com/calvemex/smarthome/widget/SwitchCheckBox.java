package com.calvemex.smarthome.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * 开关: a CheckBox drawn as a sliding switch, a rounded track (orange when checked, grey when
 * not) with a white knob at the right or left end. A tap toggles it like any CheckBox.
 */
public class SwitchCheckBox extends CheckBox {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF track = new RectF();

    public SwitchCheckBox(Context context) {
        this(context, null);
    }

    public SwitchCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonDrawable(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = Math.min(getHeight(), getWidth() / 2f);
        float top = (getHeight() - height) / 2f;
        track.set(0, top, getWidth(), top + height);
        paint.setColor(isChecked() ? Color.rgb(0xFF, 0x88, 0x00) : Color.LTGRAY);
        canvas.drawRoundRect(track, height / 2f, height / 2f, paint);
        float knobRadius = height / 2f - height / 10f;
        float knobX = isChecked() ? getWidth() - height / 2f : height / 2f;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(knobX, top + height / 2f, knobRadius, paint);
    }
}
