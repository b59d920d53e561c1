/*
 * Lets the user pick a place for a route endpoint, from stored search history or from live map
 * suggestions, and returns it to the calling screen. On start the list shows history rows read
 * through SearchHistoryDb. Each text change clears the list and, if the box is not empty, requests
 * suggestions, and onGetSuggestionResult replaces the list with them. Both sources fill the same
 * adapterData list that SearchAdapter reads, and a clear-history footer is shown only while
 * history is listed. Picking an item makes it the newest history row, sets a result chosen by the
 * screen title and leaves.
 */
package com.bridanor.app.activity.map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.bridanor.app.activity.group.ClearEditText;
import com.bridanor.app.activity.map.model.SearchHistory;
import com.bridanor.common.base.BaseActivity;
import com.bridanor.common.base.BaseAsyncTask;
import com.bridanor.common.custom.GApplication;
import com.bridanor.common.util.CommonUtil;
import com.bridanor.hybrid.R;

import java.util.ArrayList;
import java.util.List;

public class SearchKeyActivity extends BaseActivity implements View.OnFocusChangeListener,
OnGetSuggestionResultListener{

	public String TAG = "BuyResKeywordActivity";
	private ClearEditText etSearch;
	private List<SearchHistory> adapterData;
	private SearchAdapter searchAdapter;
	private ListView listview;
	private View btnClearHistory;
	private SearchHistoryDb mHistoryDb;
	/**
	 * Kept open for the activity's whole life so requery can refresh it after history changes;
	 * closed in onDestroy.
	 */
	private Cursor mCursor;
	private List<SearchHistory> wordlist;
	public String title;
	/**
	 * Sent back when the title is the start-point label; EN_RESULT_CODE is sent for the end-point
	 * label.
	 */
	public static final int ST_RESULT_CODE = 101;
	public static final int EN_RESULT_CODE = 102;
	// 搜索输入框提示
	
	private SuggestionSearch mSuggestionSearch = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_keyword_activity);
		initView();
	}

	private void initView() {
		// The title extra sets the bar text and, in toResult, decides which result code is sent
		// back.
		title = getIntent().getStringExtra("title");
		setTitleBackButtonVisible(true);
		setBarTitle(title);
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);
		listview = (ListView) findViewById(R.id.lv_search_buy_res_keyword);
		adapterData = new ArrayList<SearchHistory>();
		searchAdapter = new SearchAdapter(this, adapterData);
		btnClearHistory = getLayoutInflater().inflate(
				R.layout.btn_search_keyword_clear, null);
		// Adding the footer before setAdapter and removing it right after makes the list wrap its
		// adapter, so the footer can be added again later once history exists; older ListView
		// versions reject addFooterView after setAdapter.
		listview.addFooterView(btnClearHistory);
		listview.setAdapter(searchAdapter);
		listview.removeFooterView(btnClearHistory);
		etSearch = (ClearEditText) findViewById(R.id.filter_edit);
		etSearch.setSelection(etSearch.getText().length());
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != null) {
					"".equals(s.toString());
				}
				// Every change, including deleting down to an empty box, runs startQuery.
				startQuery();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				etSearch.postInvalidate();
			}
		});

		etSearch.setOnFocusChangeListener(this);
		setListener();
		initHistoryData();
	}

	private void setListener() {
		btnClearHistory.findViewById(R.id.btn_search_keyword_clear)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// showDialog routes to onCreateDialog with this id, which builds the
						// confirm-clear dialog.
						showDialog(R.id.btn_search_keyword_clear);
					}
				});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final SearchHistory model = adapterData.get(position);
				// Deleting by name and then inserting again removes any duplicates of this place
				// and stores it as a single row with a new, higher id.
				mHistoryDb.delete(model.getAddrname());
				mHistoryDb.insert(model.getAddrname(), model.getAddrcity(),model.getLatitude().toString(),model.getLongitude().toString());
				// Refreshes the long-lived cursor only; the list on screen is not rebuilt from it
				// here.
				mCursor.requery();
				final String keyword = model.getAddrname();
				if (keyword != null) {
					toResult(model);
				}
			}
		});
	}

	private void toResult(SearchHistory model) {
		Intent resultIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("addrname", model.getAddrname());
		bundle.putString("addrcity", model.getAddrcity());
		bundle.putString("latitude", model.getLatitude().toString());
		bundle.putString("longitude", model.getLongitude().toString());
		resultIntent.putExtras(bundle);
		// 起点
		if ("起点".equals(title)) {
			this.setResult(ST_RESULT_CODE, resultIntent);
		}
		// 终点
		if ("终点".equals(title)) {
			this.setResult(EN_RESULT_CODE, resultIntent);
		}
		// When the title matched neither label no result code was set, so the caller gets the
		// default canceled result.
		GApplication.getInstance().back();
	}

	private void initHistoryData(){
		mHistoryDb = new SearchHistoryDb(this);
		mCursor = mHistoryDb.select();
		wordlist = new ArrayList<SearchHistory>();
		
		// A fresh cursor sits before its first row, so moveToNext walks every row from the start.
		if(mCursor != null && !mCursor.isAfterLast()) {
			SearchHistory model;
			while (mCursor.moveToNext()) {
				model = new SearchHistory();
				// Indexes follow the column order in SearchHistoryDb: 1 name, 2 city, 3 latitude,
				// 4 longitude; the stored text is parsed back into doubles.
				model.setAddrname(mCursor.getString(1));
				model.setAddrcity(mCursor.getString(2));
				model.setLatitude(Double.parseDouble(mCursor.getString(3)));
				model.setLongitude(Double.parseDouble(mCursor.getString(4)));
				wordlist.add(model);
			}		
		}
		adapterData.clear();
		searchAdapter.notifyDataSetChanged();
		adapterData.addAll(wordlist);
		
		// The clear-history footer is shown only when at least one history row was loaded.
		if(wordlist.size()>0){
			listview.addFooterView(btnClearHistory);
		}
		searchAdapter.notifyDataSetChanged();
	}
	
	private void startQuery() {
		// Clearing the list and removing the footer first means an emptied box leaves an empty
		// list, because history is not reloaded here.
		adapterData.clear();
		searchAdapter.notifyDataSetChanged();
		listview.removeFooterView(btnClearHistory);
		String sinput = etSearch.getText().toString().trim();
		if(!CommonUtil.isEmpty(etSearch)){
			// Suggestions are requested only for non-empty input, using the trimmed text as
			// keyword and an empty city string; results arrive later in onGetSuggestionResult.
			mSuggestionSearch.requestSuggestion((new SuggestionSearchOption()).keyword(sinput).city(""));
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Holds the same list object as adapterData, so changes made to adapterData elsewhere appear
	 * after notifyDataSetChanged.
	 */
	private class SearchAdapter extends BaseAdapter {

		private Context mContext;
		private List<SearchHistory> list;

		public SearchAdapter(Context context, List<SearchHistory> data) {
			mContext = context;
			list = data;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position is used as the id, so ids change whenever the list contents change.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Each row view is inflated once and then reused; the holder kept in its tag saves
			// repeated view lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.search_keyword_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tvKeyword = (TextView) convertView
						.findViewById(R.id.tv_search_keyword_name);
				viewHolder.tvKeycity = (TextView) convertView.findViewById(R.id.tv_search_keyword_city);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tvKeyword.setText(list.get(position).getAddrname());
			viewHolder.tvKeycity.setText(list.get(position).getAddrcity());
			return convertView;
		}

		public List<SearchHistory> getList() {
			return list;
		}
		public void setList(List<SearchHistory> mlist) {
			list = mlist;
		}

	}

	class ViewHolder {
		TextView tvKeyword;
		TextView tvKeycity;
	}

	@Override
	protected void onDestroy() {
		// Releases the suggestion search first, then the cursor, then the helper whose database
		// the cursor reads.
		mSuggestionSearch.destroy();
		mCursor.close();
		mHistoryDb.close();
		listview = null;
		adapterData = null;
		searchAdapter = null;
		super.onDestroy();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.filter_edit:
			// Whenever the search box gains or loses focus, the caret moves to the end of its
			// text.
			etSearch.setSelection(etSearch.getText().length());
			break;
		}
	}

	private class BuyResKeywordTask extends BaseAsyncTask {

		public BuyResKeywordTask(Context context) {
			super(context);
		}
		@Override
		protected void onCancel() {
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
	}

	@Override
	public Dialog onCreateDialog(int id) {
		if (id == R.id.btn_search_keyword_clear) {
			return new AlertDialog.Builder(this).setTitle("提示").setMessage("确定要清空历史记录吗？")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Empties the table and refreshes the cursor; startQuery then clears
							// the shown list and removes the footer, fetching suggestions only if
							// the box still holds text.
							mHistoryDb.clear();
							mCursor.requery();
							startQuery();
						}
					}).create();
		}
		// Any other dialog id falls back to the default handling.
		return super.onCreateDialog(id);
	}

	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		// A missing result or suggestion list leaves the current list unchanged.
		if ((res == null) || (res.getAllSuggestions() == null)) {
			return;
		}else{
			// Each response replaces whatever the list showed before, whether history rows or
			// earlier suggestions.
			adapterData.clear();
			SearchHistory m;
			for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
		        // Suggestions without a coordinate point are skipped, because a pick needs
		        // latitude and longitude for the history row and the result.
		        if (info.pt != null) {
		        	m = new SearchHistory();
		        	m.setAddrname(info.key);
		        	m.setAddrcity(info.city);
		        	m.setLatitude(Double.valueOf(info.pt.latitude));
		        	m.setLongitude(Double.valueOf(info.pt.longitude));
		        	adapterData.add(m);
		        }
		    }
			searchAdapter.notifyDataSetChanged();
		}
	}
}
