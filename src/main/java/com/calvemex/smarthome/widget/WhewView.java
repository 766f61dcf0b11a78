package com.calvemex.smarthome.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 咻咻波纹: rings spreading out from the centre while a command is on its way to a device;
 * start() sets them going, stop() clears them when the device answers. The type picks the colour:
 * 0 moving (curtain), 1 pause, 2 switch.
 */
public class WhewView extends View {

    private static final int[] COLORS = {Color.rgb(0x3F, 0xA9, 0xF5), Color.rgb(0xFF, 0xB3, 0x00), Color.rgb(0xFF, 0x88, 0x00)};
    private static final int RINGS = 3;
    private static final long PERIOD = 1500;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mType;
    private boolean running;
    private long startTime;

    public WhewView(Context context) {
        super(context);
    }

    public WhewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmType(int type) {
        mType = type;
    }

    public void start() {
        running = true;
        startTime = System.currentTimeMillis();
        invalidate();
    }

    public void stop() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!running) {
            return;
        }
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        long elapsed = System.currentTimeMillis() - startTime;
        paint.setColor(COLORS[mType % COLORS.length]);
        for (int i = 0; i < RINGS; i++) {
            float phase = ((elapsed + i * PERIOD / RINGS) % PERIOD) / (float) PERIOD;
            paint.setAlpha((int) (160 * (1f - phase)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * phase, paint);
        }
        postInvalidateDelayed(30);
    }
}
