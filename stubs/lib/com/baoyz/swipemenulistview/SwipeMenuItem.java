// Stand-in for com.baoyz.swipemenulistview.SwipeMenuItem of the SwipeMenuListView library (not
// served by any registry): one button of a swipe menu, shown as a text and/or icon on a background.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

public class SwipeMenuItem {

    private Context context;
    private Drawable background;
    private int width;
    private String title;
    private int titleSize;
    private int titleColor;
    private int icon;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(int resId) {
        this.title = context.getString(resId);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setIcon(int resId) {
        this.icon = resId;
    }

    int getWidth() {
        return width;
    }

    /** The view of this item: the title (sp) over the background, the icon above the title. */
    TextView createView(Context viewContext) {
        TextView view = new TextView(viewContext);
        view.setGravity(Gravity.CENTER);
        view.setBackground(background);
        if (title != null) {
            view.setText(title);
            view.setTextSize(titleSize);
            view.setTextColor(titleColor);
        }
        view.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        return view;
    }
}
