/*
 * Adds a clear icon to an EditText by swapping the right compound drawable in and out.
 * updateClearIcon decides from focus and text length whether the icon shows. It runs at
 * construction, after each text change and on each focus change, so the icon follows both.
 * onTouchEvent treats a finger lift over the right-hand strip as a tap on the icon only while that
 * drawable is set. The tap empties the text, and the text watcher then hides the icon.
 */
package com.calvemex.smarthome.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框: shows a clear icon at the right end while it has focus and text; a tap on
 * the icon empties the field.
 */
public class ClearableEditText extends EditText {

    /**
     * Sized once in the constructor; its bounds width also sets the width of the touch strip in
     * onTouchEvent.
     */
    private Drawable clearDrawable;

    public ClearableEditText(Context context) {
        this(context, null);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawables uses the bounds as given, so they are set before the icon is ever
        // shown; 16 px text gives a 24 px icon.
        int size = (int) (getTextSize() * 1.5f);
        clearDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    private void updateClearIcon() {
        boolean show = hasFocus() && getText().length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and changes only the right one.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift is checked, so the down goes to super and the field still takes focus. x
        // is measured from the left edge: width 300, right padding 10 and a 24 px icon make the
        // strip run from 266 to 300.
        if (event.getAction() == MotionEvent.ACTION_UP && isEnabled()
                && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
            setText("");
            // Consumes the lift so super does not handle it as well.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
