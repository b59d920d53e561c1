/*
 * Keeps two checkboxes, voice and shock, in step with boolean flags in the private "msg_notify"
 * preferences file. initView loads each flag, treating an absent one as true, and initListener
 * writes back each later change. Because onCreate calls initView before initListener, loading the
 * saved state never triggers a write.
 */
package com.bridanor.app.activity.me;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bridanor.common.base.BaseActivity;
import com.bridanor.hybrid.R;

public class MessageNotifyActivity extends BaseActivity {

    private CheckBox cbVoice, cbShock;

    private SharedPreferences spf = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_notify);
        initView();
        initListener();
    }

    private void initView() {
        setTitleRightButtonVisible(false);
        setTitleBackButtonVisible(true);
        super.setBarTitle("消息通知");

        // MODE_PRIVATE limits the file to this app; the same file name and keys must be used
        // wherever these flags are read.
        spf = getSharedPreferences("msg_notify", Context.MODE_PRIVATE);
        cbVoice = (CheckBox) this.findViewById(R.id.checkbox_msg_notify_voice);
        cbShock = (CheckBox) this.findViewById(R.id.checkbox_msg_notify_shock);

        // The default of true means a fresh install shows both boxes checked without anything
        // stored yet.
        if (spf.getBoolean("msg_notify_voice", true)) {
            cbVoice.setChecked(true);
        } else {
            cbVoice.setChecked(false);
        }

        if (spf.getBoolean("msg_notify_shock", true)) {
            cbShock.setChecked(true);
        } else {
            cbShock.setChecked(false);
        }

    }

    private void initListener() {
        cbVoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Each toggle stores isChecked under its key; commit writes synchronously on
                    // the UI thread before returning.
                    SharedPreferences.Editor editor = spf.edit();
                    editor.putBoolean("msg_notify_voice", true);
                    editor.commit();
                } else {
                    SharedPreferences.Editor editor = spf.edit();
                    editor.putBoolean("msg_notify_voice", false);
                    editor.commit();
                }

            }
        });

        // Same pattern as the voice box, under the msg_notify_shock key.
        cbShock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SharedPreferences.Editor editor = spf.edit();
                    editor.putBoolean("msg_notify_shock", true);
                    editor.commit();
                } else {
                    SharedPreferences.Editor editor = spf.edit();
                    editor.putBoolean("msg_notify_shock", false);
                    editor.commit();
                }

            }
        });
    }
}
