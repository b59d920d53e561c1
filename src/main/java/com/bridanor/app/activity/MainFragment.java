/*
 * Shows a WebView page with an optional title bar, a refresh button and a drop-down menu of tab
 * names. setArguments reads the title, URL and the two display flags, and sends an analytics
 * event. onAttach requires the host to implement OnOperateFragemntListener. onCreateView wires
 * every widget through findView, and onActivityCreated loads the URL. The URL is saved under
 * "mainurl" on state save, and it is reused when arguments give none. Choosing a menu entry stores
 * the tab index in GStore's "MainTaborder" and brings MainActivity back to the front, where its
 * onResume selects that tab.
 */
package com.bridanor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridanor.app.Constant;
import com.bridanor.app.activity.group.CharacterParser;
import com.bridanor.common.custom.GApplication;
import com.bridanor.common.custom.GStore;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.util.PreferenceUtil;
import com.bridanor.common.view.OnSingleClickListener;
import com.bridanor.common.webview.WebViewFragment;
import com.bridanor.hybrid.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainFragment extends WebViewFragment {
    private static final String TAG = MainFragment.class.getSimpleName();

    /**
     * Lists the names from R.array.tab_name. Its selection callback returns to MainActivity.
     */
    private SpinerPopWindow mSpinerPopWindow;
    private List<String> nameList = new ArrayList<String>();

    protected LinearLayout ll_common_webview;

    /**
     * Taken from the arguments. When null, onActivityCreated falls back to the saved "mainurl".
     */
    private String url;
    /**
     * Only takes effect when Constant.IS_DISPLAY_HEADER is false: "0" shows the title bar and "1"
     * hides it.
     */
    private String hflag;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null) {
            // title and rflag are inherited fields. findView later uses title as the bar text, and
            // the refresh button reads rflag.
            title = args.getString("title");
            url = args.getString("url");
            hflag = args.getString("hflag");// 是否要展示文字标题栏菜单
            rflag = args.getString("rflag");// 刷新时是否调用页面的 loadPage()

            // A null or empty title becomes "unknown", so both the analytics event and the
            // page-start and page-end calls always get a value.
            if (TextUtils.isEmpty(title)) {
                title = "unknown";
            }

            // we send the pinyin of the title to umeng analytics.
            MobclickAgent.onEvent(GApplication.getInstance().getContext(), CharacterParser.getInstance()
                    .getSelling(title));
        } else {
            GLogUtil.error(TAG, "args is nul");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            // Runs before super.onAttach. A host that lacks the interface fails here with a
            // ClassCastException that carries a message.
            mCallback = (OnOperateFragemntListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnOpenAndBackFragemntListener");
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.common_webview_layout, null);
        findView(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the URL saved by onSaveInstanceState when the arguments carried none.
        if (url == null) {
            url = PreferenceUtil.getInstance(GApplication.getInstance().getContext()).getString(
                    "mainurl");
        }
        loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause, which uses the same title.
        MobclickAgent.onPageStart(title);
    }

    private void findView(View view) {
        // Depends on setArguments having already set title.
        titleTv = (TextView) view.findViewById(R.id.common_title_tv_text);
        titleTv.setText(title);

        // 提示信息
        errPrompt = (TextView) view.findViewById(R.id.errPrompt);
        rl_refresh = (RelativeLayout) view.findViewById(R.id.rl_refresh);
        tv_transparent = (Button) view.findViewById(R.id.tv_transparent);
        imgPrompt = (ImageView) view.findViewById(R.id.img_Prompt);

        friendlyPrompt = (TextView) view.findViewById(R.id.friendlyPrompt);
        // Filled by MainActivity.initPrompt with keys starting at 1. With one entry,
        // Math.random()*1 truncates to 0, so x is 1; in general x falls between 1 and size. If
        // that method has not run yet, the map is null and the default text stays.
        @SuppressWarnings("unchecked")
        HashMap<Integer, String> map = (HashMap<Integer, String>) GStore.getInst()
                .getObject("prompt");
        if (map != null) {
            int x = (int) (Math.random() * map.size()) + 1;
            String prompt = map.get(x);
            friendlyPrompt.setText(prompt);
        }

        imgPrompt = (ImageView) view.findViewById(R.id.img_Prompt);
        // 通过 imgPrompt得到 AnimationDrawable对象
        AnimationDrawable animationDrawable = (AnimationDrawable) imgPrompt
                .getBackground();
        // 开始动画
        animationDrawable.start();

        // 标题及标题下面一分隔
        titleBar = (RelativeLayout) view.findViewById(R.id.common_title_bar);
        // With the global header shown, hflag is ignored. With it hidden, only "0" shows the bar
        // again, and any other value leaves it gone.
        if (!Constant.IS_DISPLAY_HEADER) {
            titleBar.setVisibility(View.GONE);

            // 首页重置判断是否显示标题栏菜单
            if ("0".equals(hflag)) {
                titleBar.setVisibility(View.VISIBLE);
            }

            // 首页重置判断是否显示标题栏菜单
            if ("1".equals(hflag)) {
                titleBar.setVisibility(View.GONE);
            }
        }

        LinearLayout backButton = (LinearLayout) view
                .findViewById(R.id.common_title_btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                // Closing is left to the host activity through the listener checked in onAttach.
                mCallback.onCloseFragemnt();
            }
        });

        String[] names = getResources().getStringArray(R.array.tab_name);
        // Cleared first, so a repeated findView does not duplicate entries.
        nameList.clear();
        for (int i = 0; i < names.length; i++) {
            nameList.add(names[i]);
        }

        mSpinerPopWindow = new SpinerPopWindow(getActivity());
        mSpinerPopWindow.refreshData(nameList, 0);

        btn_menu = (LinearLayout) view.findViewById(R.id.btn_menu);
        if (btn_menu != null) {
            btn_menu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 设置宽度 ,
                    mSpinerPopWindow.setWidth(titleBar.getWidth() * 2 / 5);
                    mSpinerPopWindow.showAsDropDown(btn_menu);
                }
            });
        }

        btn_refresh = (LinearLayout) view.findViewById(R.id.btn_refresh);
        if (btn_refresh != null) {
            btn_refresh.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With rflag "1", the page's own loadPage() script is called through helper;
                    // otherwise the whole page reloads.
                    if (rflag != null && "1".equals(rflag)) {
                        GLogUtil.debug(TAG, "rflag" + rflag);
                        helper.post("loadPage()");
                    } else {
                        mWebView.reload();
                    }
                }
            });
        }


       /*
        * we use this to  post the position of selecting to choose the different fragment
        * 我们通过数组下标向MainActivity传送选择标签的位置，并回到MainActivity
        * this is specific to our app
        */
        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {

            @Override
            public void onItemClick(int pos) {
                if (pos >= 0 && pos <= nameList.size()) {
                    // 保存mainactivity 的tab的标签类型，并将隐藏activity关闭，回到mainActivity
                    GStore.getInst().putObject("MainTaborder", pos);
                    Intent intent = null;
                    intent = new Intent(getActivity(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    GApplication.getInstance().back();
                }
            }
        });

        final WebView webview = (WebView) view.findViewById(R.id.gd_webview);
        ll_common_webview = (LinearLayout) view.findViewById(R.id.ll_common_webview);
        ll_common_webview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // A root height well above the layout height is taken to mean the soft keyboard is
                // open. For example, 1920 minus 1200 gives 720, which is over 100. The result is
                // only logged.
                int heightDiff = ll_common_webview.getRootView().getHeight() - ll_common_webview.getHeight();
                Log.v(TAG, "detailMainRL.getRootView().getHeight() = " + ll_common_webview.getRootView().getHeight());
                Log.v(TAG, "detailMainRL.getHeight() = " + ll_common_webview.getHeight());

                if (heightDiff > 100) {
                    Log.v(TAG, "键盘弹出状态");
                } else {
                    Log.v(TAG, "键盘收起状态");
                }
            }
        });
        // 设置 标题栏，标题栏菜单等等 显示 隐藏，以及webview 设置等
        setWebView(webview);
    }

    @Override
    protected void initWidgetActions(View view) {
        super.initWidgetActions(view);
    }

    @Override
    public void post(String method) {
        GLogUtil.debug(TAG, "post");
        helper.post(method);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 保存当前url，以便重建时恢复。
        PreferenceUtil.getInstance(GApplication.getInstance().getContext()).saveString(
                "mainurl", url);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(title);
    }
}
