/*
 * The page view is inflated once in onCreate, and every onCreateView hands back that same view, so
 * the page keeps its widgets when the pager recreates its view. Next only works when the fragment
 * is hosted by AddDeviceStartActivity: it posts CHANGE_FRAGMENT2 to that activity's pager handler,
 * and the handler does the page switch. The back bar finishes the whole activity.
 */
package com.calvemex.smarthome.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.AddDeviceStartActivity;

/**
 * First page of the add-device wizard: tells the user to get the device ready, and Next moves on
 * to the exclusion page. Nothing has been sent to the gateway yet, so back just closes the wizard.
 */
public class AddDeviceStep1Fragment extends Fragment {
    private View mView;
    private LinearLayout llNavigation, llBack;
    private TextView tvTitle;
    private Button nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A reused view may still sit in its old container, and returning a view that already has
        // a parent makes the framework throw, so it is detached first. removeAllViewsInLayout
        // clears every child of that parent, not only this view.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent because onCreate runs before any container exists.
        mView = getActivity().getLayoutInflater().inflate(R.layout.activity_add_device_step1_new, null);
        nextButton = (Button) mView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddDeviceStartActivity activity = (AddDeviceStartActivity) getActivity();
                activity.getHandlerChangePager().sendEmptyMessage(AddDeviceStartActivity.CHANGE_FRAGMENT2);
            }
        });
        initNavigation(mView);
    }

    private void initNavigation(View v) {
        llNavigation = (LinearLayout) v.findViewById(R.id.layout_navigation_add_device_step1);
        llBack = (LinearLayout) v.findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) v.findViewById(R.id.tv_activity_title);
        llNavigation.setBackgroundColor(this.getResources().getColor(R.color.main_orange));
        tvTitle.setText(R.string.add_device);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }
}
