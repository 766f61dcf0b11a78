/*
 * Shows the chosen string of a list as its own text with a down arrow beside it. A tap builds a
 * fresh drop-down under the view from the same list, and a picked row becomes the shown text
 * before the listener hears of it. attachDataSource must come first, since every later step reads
 * the list it stores.
 */
package com.calvemex.smarthome.widget.nicespinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择框: shows the selected item with a down arrow; a tap opens the list of items under it,
 * and choosing one shows it and calls the OnItemSelectedListener with its index.
 */
public class NiceSpinner extends TextView {

    private List<String> items = new ArrayList<String>();
    private int selectedIndex;
    private AdapterView.OnItemSelectedListener onItemSelectedListener;

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.arrow_down_float, 0);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDropDown();
            }
        });
    }

    public void attachDataSource(List<String> dataset) {
        // Keeps the caller's list itself, so later changes to that list show up in the next
        // drop-down.
        items = dataset;
        setSelectedIndex(0);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public void setSelectedIndex(int position) {
        selectedIndex = position;
        // An empty list shows no text; otherwise position must lie inside the list, e.g. 2 in a
        // three-item list shows its third string.
        setText(items.isEmpty() ? "" : items.get(position));
    }

    private void showDropDown() {
        final ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items));
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Text and index change before the listener runs, so a listener that reads getText
                // sees the new choice.
                setSelectedIndex(position);
                popup.dismiss();
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(parent, view, position, id);
                }
            }
        });
        popup.show();
        // Called after show, once the popup's list exists, so it opens scrolled to the current
        // choice.
        popup.setSelection(selectedIndex);
    }
}
