package com.calvemex.smarthome.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * One item of a CircleLayout ring; it shows its background picture, and the CircleLayout places
 * it and reports taps on it.
 */
public class ItemView extends View {

    public ItemView(Context context) {
        super(context);
    }

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
