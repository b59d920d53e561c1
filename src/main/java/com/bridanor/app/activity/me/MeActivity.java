/*
 * Shows the user's entry list, taken from MeClickInfo.getUserClickInfos, through LvAdapter4Me.
 * Tapping a row that has a url opens ModuleActivity with that page; rows without a url do nothing.
 */
package com.bridanor.app.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bridanor.app.activity.ModuleActivity;
import com.bridanor.app.adapter.LvAdapter4Me;
import com.bridanor.app.model.MeClickInfo;
import com.bridanor.common.base.BaseActivity;
import com.bridanor.common.util.CommonUtil;
import com.bridanor.hybrid.R;

import java.util.List;

/**
 * "我的"：入口列表，有地址的一行在模块页面中打开。
 */
public class MeActivity extends BaseActivity {

	/**
	 * Kept as a field so the click handler reads the same list the adapter shows, with the row
	 * position used directly as the index.
	 */
	private List<MeClickInfo> infos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me);
		setTitleBackButtonVisible(true);
		super.setBarTitle("我的");
		infos = MeClickInfo.getUserClickInfos();
		ListView listView = (ListView) findViewById(R.id.lv_me);
		listView.setAdapter(new LvAdapter4Me(infos, this));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MeClickInfo info = infos.get(position);
				if (info.getUrl() == null) {
					return;
				}
				Intent intent = new Intent(MeActivity.this, ModuleActivity.class);
				// The url is turned into a local page address by CommonUtil.getLocalPage. The
				// title, hflag and rflag are passed through unchanged for ModuleActivity.
				intent.putExtra("url", CommonUtil.getLocalPage(info.getUrl()));
				intent.putExtra("title", info.getTitle());
				intent.putExtra("hflag", info.getHflag());
				intent.putExtra("rflag", info.getRflag());
				startActivity(intent);
			}
		});
	}
}
