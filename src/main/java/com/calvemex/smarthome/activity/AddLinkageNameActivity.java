/*
 * Asks for a linkage name and hands it back to the calling activity. Complete puts the typed text,
 * which may be empty, in the result under EXTRA_LINKAGE_NAME with RESULT_OK. The back area
 * finishes without setting a result, so the caller sees RESULT_CANCELED.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;

public class AddLinkageNameActivity extends Activity{
    private EditText et_add_linkage_name;
    private LinearLayout llBack;
    private TextView tvTitle,tvComplete;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_linkage_name);
        initNavigation();
    }

    private void initNavigation(){
        llBack = (LinearLayout) this.findViewById(R.id.linearLayout_back_menuText);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvTitle = (TextView) this.findViewById(R.id.tv_title_menuText);
        tvTitle.setText(getString(R.string.add_linkage_name_activity));

        et_add_linkage_name = (EditText) this.findViewById(R.id.et_add_linkage_name);

        tvComplete = (TextView) this.findViewById(R.id.tv_complete_menuText);
        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new Intent only carries the result extra; the caller must have started this
                // screen for a result to receive it.
                Intent intent = new Intent();
                intent.putExtra(Constants.EXTRA_LINKAGE_NAME,et_add_linkage_name.getText().toString());
                setResult(RESULT_OK,intent);
                finish();
            }
        });

    }
}
