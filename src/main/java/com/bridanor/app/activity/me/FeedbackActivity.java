/*
 * Builds a feedback form whose type row opens and closes an inline list of FeedbackType entries;
 * picking an entry copies its title into the type label and closes the list again. Submit reads
 * the label, phone and content, and requires only the content to be non-empty. It then sends the
 * three values as map parameters through a FeedbackTask and shows a progress dialog. The shared
 * httpCallBack closes that dialog, then finishes the screen on result code "1" or shows the
 * server's error message otherwise.
 */
package com.bridanor.app.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridanor.app.Constant;
import com.bridanor.app.adapter.ListAdapter4FeedbackType;
import com.bridanor.app.model.FeedbackType;
import com.bridanor.common.base.BaseActivity;
import com.bridanor.common.base.BaseAsyncTask;
import com.bridanor.common.http.CallBackListener;
import com.bridanor.common.http.HttpParam;
import com.bridanor.common.http.ReturnResult;
import com.bridanor.common.util.CustomProgressDialog;
import com.bridanor.common.util.StringUtil;
import com.bridanor.hybrid.R;

import java.util.ArrayList;

/**
 * Feedback screen with a type picker row, a phone field and a content field. Taps on the type row
 * and on the submit button both go through onClick; a filled form is posted to the server.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private EditText edtPhone, edtContent;

    private TextView tvType, tvSubmit;

    private ListView mListView;

    private RelativeLayout rlType, rlTypeList;

    /**
     * The same list instance backs the adapter and the item click handler, so the position the
     * ListView reports indexes straight into it.
     */
    private ArrayList<FeedbackType> feedbackTypes;

    private ListAdapter4FeedbackType adapter = null;

    private CustomProgressDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
        // Listeners are attached after initView because they use the views that initView looks up.
        iniListener();
    }

    public void initView() {
        setTitleRightButtonVisible(false);
        setTitleBackButtonVisible(true);
        super.setBarTitle("意见反馈");
        feedbackTypes = FeedbackType.getFeedbackTypes();
        rlType = (RelativeLayout) this.findViewById(R.id.feedback_type_view);
        rlTypeList = (RelativeLayout) this.findViewById(R.id.feedback_type_list);
        edtPhone = (EditText) this.findViewById(R.id.feedback_phone_edt);
        edtContent = (EditText) this.findViewById(R.id.feedback_content_edt);
        tvType = (TextView) this.findViewById(R.id.feedback_type);
        tvSubmit = (TextView) this.findViewById(R.id.tv_feedback_submit);

        mListView = (ListView) this.findViewById(R.id.feedback_type_listview);
        adapter = new ListAdapter4FeedbackType(feedbackTypes, this);
        mListView.setAdapter(adapter);
    }

    public void iniListener() {
        rlType.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the title is kept, and only as label text; submit later reads it back from
                // the label.
                tvType.setText(feedbackTypes.get(position).getTitle());
                setFeedbackTypeListState();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_type_view:
                setFeedbackTypeListState();
                break;
            case R.id.tv_feedback_submit:
                // The type comes from the label, so it is whatever the layout shows until an entry
                // is picked; phone is sent even when empty.
                String typeStr = tvType.getText().toString();
                String phoneStr = edtPhone.getText().toString();
                String contentStr = edtContent.getText().toString();
                if (StringUtil.isEmpty(contentStr)) {
                    showToast("请输入反馈内容");
                } else {
                    loadFeedback(typeStr, phoneStr, contentStr);
                    // The dialog is kept in a field so the callback can close it when the response
                    // arrives.
                    dialog = CustomProgressDialog.createDialogNew(this);
                    dialog.show();
                }
                break;
        }
    }

    /** 提交意见反馈 */
    private void loadFeedback(String type, String phone, String content) {
        HttpParam param = new HttpParam();
        FeedbackTask task = new FeedbackTask(this);
        task.setCallback(httpCallBack);
        param.putMapParams("type", type);
        param.putMapParams("phone", phone);
        param.putMapParams("content", content);
        // The endpoint is built from the server and code prefixes in Constant plus a fixed path.
        param.setFinalUrl(Constant.ECSERVER + Constant.ECCODE + "/user2/feedbackAjax.do");
        task.execute(param);
    }

    private class FeedbackTask extends BaseAsyncTask {

        public FeedbackTask(Context context) {
            super(context);
        }

        @Override
        protected void onCancel() {
        }
    }

    private CallBackListener httpCallBack = new CallBackListener() {

        @Override
        public void callBack(ReturnResult resultData) {
            // Clearing the field after dismiss means any later callback skips the dismiss.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            // Calling equals on the literal means a null code falls to the error branch instead of
            // throwing.
            if ("1".equals(resultData.getCode())) {
                showToast("提交成功");
                finish();
            } else {
                showToast(resultData.getErrmsg());
            }
        }
    };

    /** 显示或收起类型列表 */
    private void setFeedbackTypeListState() {
        // VISIBLE becomes GONE and any other state becomes VISIBLE; both the type row click and an
        // item pick use this toggle.
        rlTypeList.setVisibility(rlTypeList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

}
