/*
 * Keeps the password in a hidden EditText one pixel wide that holds at most six characters, and
 * mirrors it into six TextView cells. Every text change, from typing, setPassword or
 * clearPassword, runs afterTextChanged. That redraws the cells through showCells and then reports
 * to the listener. The passwordVisible and mask fields, set by setPasswordType and
 * setPasswordVisibility, change only what showCells writes, never the text itself. A click on the
 * row focuses the hidden field and asks for the soft keyboard, since the cells are plain
 * TextViews.
 */
package com.calvemex.smarthome.widget.gridPassword;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 格子密码输入框: a row of six cells, one character each, typed into a hidden field. Each change
 * goes to onTextChanged, and onInputFinish follows once all cells are filled. Cells show a dot
 * ("■" for TEXTWEB) unless the password is visible (TEXTVISIBLE or setPasswordVisibility).
 */
public class GridPasswordView extends LinearLayout implements PasswordView {

    /**
     * onTextChanged fires for every change, clearing included; onInputFinish follows it only when
     * the text reaches six characters.
     */
    public interface OnPasswordChangedListener {
        void onTextChanged(String psw);

        void onInputFinish(String psw);
    }

    /**
     * Sets both the number of cells and the maximum text length.
     */
    private static final int LENGTH = 6;

    private EditText inputView;
    private TextView[] cells = new TextView[LENGTH];
    /**
     * When true, the cells show the real characters instead of mask.
     */
    private boolean passwordVisible;
    /**
     * Character shown in each filled cell while the password is hidden.
     */
    private String mask = "●";
    private OnPasswordChangedListener listener;

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        float density = getResources().getDisplayMetrics().density;
        inputView = new EditText(context);
        // A transparent background and text, with no cursor, keep the real input out of sight, and
        // the cells show it instead.
        inputView.setBackgroundColor(Color.TRANSPARENT);
        inputView.setTextColor(Color.TRANSPARENT);
        inputView.setCursorVisible(false);
        // The LengthFilter also applies to text set in code, so setPassword with eight characters
        // keeps the first six.
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        // A width of 1 keeps the field in the layout, able to take focus and the keyboard, while
        // it takes almost no room.
        addView(inputView, new LayoutParams(1, LayoutParams.MATCH_PARENT));
        for (int i = 0; i < LENGTH; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(20);
            cell.setTextColor(Color.BLACK);
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.WHITE);
            // A border one dp wide around each cell.
            border.setStroke((int) density, Color.GRAY);
            cell.setBackground(border);
            cells[i] = cell;
            // Zero width with weight 1 shares the row equally among the six cells.
            addView(cell, new LayoutParams(0, (int) (48 * density), 1f));
        }
        // Starts as a numeric password shown with dots.
        setPasswordType(PasswordType.NUMBER);
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The cells are refreshed before the listener runs, so it sees them already
                // updated.
                showCells();
                String psw = s.toString();
                if (listener != null) {
                    listener.onTextChanged(psw);
                    // Six is the most the filter allows, so deleting one character and typing it
                    // again reports a second finish.
                    if (psw.length() == LENGTH) {
                        listener.onInputFinish(psw);
                    }
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputView.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    private void showCells() {
        String psw = inputView.getText().toString();
        for (int i = 0; i < LENGTH; i++) {
            // Cells past the text's length are emptied, so deleting a character clears its cell.
            if (i < psw.length()) {
                cells[i].setText(passwordVisible ? String.valueOf(psw.charAt(i)) : mask);
            } else {
                cells[i].setText("");
            }
        }
    }

    @Override
    public void setPasswordType(PasswordType passwordType) {
        // TEXTWEB alone uses the square mask; every other type uses the dot.
        mask = passwordType == PasswordType.TEXTWEB ? "■" : "●";
        // Resets visibility, so an earlier setPasswordVisibility(true) is undone unless the type
        // is TEXTVISIBLE.
        passwordVisible = passwordType == PasswordType.TEXTVISIBLE;
        // The input type chooses the keyboard; the password variations also keep the hidden
        // field's own text masked.
        switch (passwordType) {
            case NUMBER:
                inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                break;
            case TEXT:
                inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case TEXTVISIBLE:
                inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                break;
            case TEXTWEB:
                inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
                break;
        }
        showCells();
    }

    @Override
    public void setPasswordVisibility(boolean enabled) {
        // Changes only the display flag; the input type set by setPasswordType stays as it was.
        passwordVisible = enabled;
        showCells();
    }

    @Override
    public void togglePasswordVisibility() {
        // After setPasswordType(TEXTVISIBLE), the first toggle hides the characters.
        setPasswordVisibility(!passwordVisible);
    }

    @Override
    public void clearPassword() {
        // Runs through the text watcher, so the listener gets onTextChanged with an empty string.
        inputView.setText("");
    }

    @Override
    public void setPassword(String str) {
        // Also reported to the listener, and a value six characters long triggers onInputFinish as
        // well.
        inputView.setText(str);
    }

    @Override
    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public String getPassWord() {
        // Read from the hidden field, so it returns the real text whatever the cells show.
        return inputView.getText().toString();
    }
}
