/*
 * Wraps a ListView backed by itemList in a focusable PopupWindow that is 150 dp wide and as tall
 * as its items. addItem appends to the list the adapter reads and then notifies it, so items can
 * be added before or while the menu shows. The click listener is set on the ListView itself, so a
 * click does not close the window unless the listener calls dismiss.
 */
package com.calvemex.smarthome.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * 弹出菜单: a list of text items dropped down under a view; a touch outside closes it. The item
 * listener gets the list as parent, so getItemAtPosition gives the item text.
 */
public class PopMenu {

    private ArrayList<String> itemList = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private PopupWindow popupWindow;

    public PopMenu(Context context) {
        // The adapter reads itemList directly; changes reach the view only after
        // notifyDataSetChanged, which addItem calls.
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, itemList);
        listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setBackgroundColor(Color.WHITE);
        int width = (int) (150 * context.getResources().getDisplayMetrics().density);
        // The last argument makes the window focusable, so it takes key input while shown.
        popupWindow = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
    }

    public void addItem(String item) {
        itemList.add(item);
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void showAsDropDown(View parent) {
        popupWindow.showAsDropDown(parent);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
