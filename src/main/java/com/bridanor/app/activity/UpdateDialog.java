/*
 * Update prompt built from the type, version and values extras; it reports the user's choice to
 * the caller with setResult and then closes through GApplication back. Type "600" shows values
 * whole in tv_value0 with one confirm button and no version line, while any other type splits
 * values and fills up to eight text views. Confirm on a type other than "600" sets
 * CONFIRM_RESULT_CODE; cancel and any other click set 1234.
 */
package com.bridanor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridanor.common.base.BaseActivity;
import com.bridanor.common.custom.GApplication;
import com.bridanor.hybrid.R;

public class UpdateDialog extends BaseActivity implements View.OnClickListener {

    /**
     * Set only when confirm is pressed for a type other than "600".
     */
    public static final int CONFIRM_RESULT_CODE = 10;
	private TextView tv_version;
    private TextView tv_value1, tv_value2, tv_value3,
            tv_value4, tv_value5, tv_value6, tv_value7, tv_value8,tv_value0;
	private TextView tv_title;
    private Button btn_save_submit;
    private Button btn_cancel_submit;

    /**
     * Initialized at construction, so it refers to this activity instance.
     */
    private Context context = UpdateDialog.this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_update_new);
    	initView();
    	initListener();

    }

    public void initView() {

        Intent intent = getIntent();
        String type = intent.getStringExtra("type");
        String version = intent.getStringExtra("version");

        String values = intent.getStringExtra("values");
        btn_save_submit = (Button) findViewById(R.id.btn_save_submit);
        btn_cancel_submit = (Button) findViewById(R.id.btn_cancel_submit);
        tv_title = (TextView) findViewById(R.id.tv_title);

        tv_version = (TextView) findViewById(R.id.tv_version);
        // A missing version extra is concatenated as the text null.
        tv_version.setText("最新版本" + version + ",更新内容:");
        tv_value0 = (TextView) findViewById(R.id.tv_value0);
        tv_value1 = (TextView) findViewById(R.id.tv_value1);
        tv_value2 = (TextView) findViewById(R.id.tv_value2);
        tv_value3 = (TextView) findViewById(R.id.tv_value3);
        tv_value4 = (TextView) findViewById(R.id.tv_value4);
        tv_value5 = (TextView) findViewById(R.id.tv_value5);
        tv_value6 = (TextView) findViewById(R.id.tv_value6);
        tv_value7 = (TextView) findViewById(R.id.tv_value7);
        tv_value8 = (TextView) findViewById(R.id.tv_value8);

        // The "600" branch does not split values, so its whole text, separators included, stays in
        // one view.
        if ("600".equals(type)) {
            btn_save_submit.setText("确定");
            btn_cancel_submit.setVisibility(View.GONE);

            tv_value0.setText(values);
            tv_value0.setVisibility(View.VISIBLE);

            tv_title.setText("");
            tv_version.setVisibility(View.GONE);
        } else {
            // split takes a regular expression: "rn" matches the two letters r and n, not a line
            // break, e.g. "fixesrnspeed" gives fixes and speed; trailing empty parts are dropped.
            String[] value = values.split("rn");

            int length = value.length;
            // Only indexes 0 to 7 have a view, tv_value1 to tv_value8; a ninth part or later
            // matches no case and is not shown. Views left without a part keep their layout
            // visibility.
            for (int i = 0; i < length; i++) {
                switch (i) {
                    case 0:
                        tv_value1.setText("" + value[i]);
                        tv_value1.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        tv_value2.setText("" + value[i]);
                        tv_value2.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        tv_value3.setText("" + value[i]);
                        tv_value3.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        tv_value4.setText("" + value[i]);
                        tv_value4.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        tv_value5.setText("" + value[i]);
                        tv_value5.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        tv_value6.setText("" + value[i]);
                        tv_value6.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        tv_value7.setText("" + value[i]);
                        tv_value7.setVisibility(View.VISIBLE);
                        break;
                    case 7:
                        tv_value8.setText("" + value[i]);
                        tv_value8.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }

    }

    public void initListener() {

        // Only these two buttons use this listener, so onClick sees just their ids.
        btn_save_submit.setOnClickListener(this);
        btn_cancel_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // btn_cancel_submit has no case of its own; unless it shares tv_cancel_submit's id it
        // reaches default, which sets the same 1234.
        switch (v.getId()) {
            case R.id.tv_cancel_submit:
            setResult(1234);
            // setResult runs before GApplication back so the code is in place when the screen
            // closes.
            GApplication.getInstance().back();
                break;
            case R.id.btn_save_submit:
                Intent intent = getIntent();
                String type = intent.getStringExtra("type");
                // Confirm returns CONFIRM_RESULT_CODE only for types other than "600". For "600" it
                // returns 1234, the same code as dismissal.
                if (!"600".equals(type)) {
                    setResult(CONFIRM_RESULT_CODE);
                } else {
                    setResult(1234);
                }
                GApplication.getInstance().back();
                break;
            default:
                setResult(1234);
                GApplication.getInstance().back();

        }
    }
}
