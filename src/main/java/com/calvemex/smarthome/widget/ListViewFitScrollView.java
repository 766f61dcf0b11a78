package com.calvemex.smarthome.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView placed inside a ScrollView: it measures to the full height of all its rows, so the
 * outer ScrollView does the scrolling.
 */
public class ListViewFitScrollView extends ListView {

    public ListViewFitScrollView(Context context) {
        super(context);
    }

    public ListViewFitScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
