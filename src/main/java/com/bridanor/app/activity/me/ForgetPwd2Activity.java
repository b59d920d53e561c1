/*
 * Second step of password recovery: reads the phone, sessionId and SMS code that step 1 put in the
 * intent, shows the phone, and takes the new password twice. On complete, the inputs must pass a
 * chain of checks. Only then does loadNewPwd send the phone as userCode, with the new password,
 * sessionId and code, through a NewPwdTask while a progress dialog shows. httpCallBack closes the
 * dialog, finishes on code "1", and shows the server message otherwise.
 */
package com.bridanor.app.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bridanor.app.Constant;
import com.bridanor.app.activity.group.CharacterParser;
import com.bridanor.common.base.BaseActivity;
import com.bridanor.common.base.BaseAsyncTask;
import com.bridanor.common.http.CallBackListener;
import com.bridanor.common.http.HttpParam;
import com.bridanor.common.http.ReturnResult;
import com.bridanor.common.util.CustomProgressDialog;
import com.bridanor.common.util.StringUtil;
import com.bridanor.hybrid.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * @描述:忘记密码步骤第二步
 * 
 */
public class ForgetPwd2Activity extends BaseActivity implements View.OnClickListener {

    private EditText edtInputNewPwd, edtConfirmNewPwd;
    private TextView tvShowPhone, tvComplete;
    private String newPwdStr = "", confirmNewPwdStr = "";
    /**
     * sessionId, sms and phoneStr are filled only from step 1's extras in initView and are sent
     * back unchanged in the reset request.
     */
    private String sessionId = "";
    private String sms = "";
    private String phoneStr = "";

    private NewPwdTask task = null;
    private CustomProgressDialog disDialog = null;
    private String eventId = "unknown";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd_2);
        initView();
    }

    public void initView() {

        if (this.getIntent() != null) {
            sessionId = this.getIntent().getExtras().getString("sessionId");
            sms = this.getIntent().getExtras().getString("sms");
            phoneStr = this.getIntent().getExtras().getString("phoneStr");
        }
        setTitleRightButtonVisible(false);
        setTitleBackButtonVisible(true);

        super.setBarTitle("设置新密码");

        // Analytics event id derived from the title and reused for the "完成" click event.
        eventId = CharacterParser.getInstance().getSelling(getTitle().toString());
        MobclickAgent.onEvent(this, eventId);

        tvShowPhone = (TextView) this.findViewById(R.id.tv_forget_pwd_2_phone);

        // Shows the phone from step 1, since that is the account being reset.
        tvShowPhone.setText("用户名：" + phoneStr);

        edtInputNewPwd = (EditText) this.findViewById(R.id.edt_forget_pwd_input_new_pwd);
        edtConfirmNewPwd = (EditText) this.findViewById(R.id.edt_forget_pwd_confirm_new_pwd);
        tvComplete = (TextView) this.findViewById(R.id.tv_forget_pwd_complete);
        tvComplete.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getTitle().toString());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getTitle().toString());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_forget_pwd_complete:
            newPwdStr = edtInputNewPwd.getText().toString();
            confirmNewPwdStr = edtConfirmNewPwd.getText().toString();
            // Checks run in order and stop at the first failure: new password empty, new too
            // short, confirmation empty, confirmation too short, then mismatch.
            if (StringUtil.isEmpty(newPwdStr)) {
                showToast("请输入新密码");
            } else {
                // Length is measured after trimming: "  abc  " becomes "abc", length 3, and is
                // rejected, while "abc123  " counts as 6 and passes.
                if (newPwdStr.trim().length() < 6) {
                    showToast("请输入不少于6位字符的密码");
                } else {
                    if (StringUtil.isEmpty(confirmNewPwdStr)) {
                        showToast("请再次输入新密码");
                    } else {
                        if (confirmNewPwdStr.trim().length() < 6) {
                            showToast("请输入不少于6位字符的密码");
                        } else {
                            // Equality uses the untrimmed strings, so "abc123" and "abc123 " count
                            // as different.
                            if (!newPwdStr.equals(confirmNewPwdStr)) {
                                showToast("两次输入密码不一致，请确认密码");
                            } else {
                                // The request is sent before the dialog is created; the callback
                                // closes the dialog only if the field is set.
                                loadNewPwd(getIntent());
                                disDialog = CustomProgressDialog.createDialogNew(this);
                                disDialog.show();
                                MobclickAgent.onEvent(this, eventId,"完成");
                            }
                        }
                    }
                }
            }
            break;
        }
    }

    public void loadNewPwd(Intent intent) {
        HttpParam param = new HttpParam();
        task = new NewPwdTask(this);
        task.setCallback(httpCallBack);
        // The phone number goes out as userCode, and the untrimmed new password is sent.
        param.putMapParams("userCode", phoneStr);
        param.putMapParams("password", newPwdStr);
        param.putMapParams("sessionId", sessionId);
        param.putMapParams("sms", sms);
        param.setNeedSEncrypt(false);
        param.setNeedRDecrypt(false);
        param.setFinalUrl(Constant.ECSERVER + Constant.ECCODE + "/user2/resetPwAjax.do");
        task.execute(param);
    }

    private class NewPwdTask extends BaseAsyncTask {

        public NewPwdTask(Context context) {
            super(context);
        }

        @Override
        protected void onCancel() {

        }
    }

    private CallBackListener httpCallBack = new CallBackListener() {

        @Override
        public void callBack(ReturnResult resultData) {

            // The field is cleared after dismissing, so a later callback skips the dismiss.
            if (disDialog != null) {
                disDialog.dismiss();
                disDialog = null;
            }

            task = null;
            String json = resultData.getMdata();
            // Success finishes this screen; step 1 finished itself before starting this one, so
            // the user returns to the screen below step 1.
            if (resultData.getCode().equals("1")) {
                showToast("修改成功");
                finish();
            } else {
                showToast(resultData.getErrmsg());
            }
        }
    };
}
