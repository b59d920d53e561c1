/*
 * Wraps a focusable popup around a ListView backed by SpinerAdapter. Callers set the item listener
 * and fill the rows with refreshData before showing it. A row click closes the popup and then
 * reports the row position to the listener.
 */
package com.bridanor.app.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bridanor.hybrid.R;

import java.util.List;

/**
 * 标题栏的下拉菜单（切换到主界面的某个标签）。
 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	private final SpinerAdapter mAdapter;
	private SpinerAdapter.IOnItemSelectListener mItemSelectListener;

	public SpinerPopWindow(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.spiner_window_layout, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focus, together with the transparent non-null background set next, lets the popup take
		// key input and close on an outside touch.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		ListView listView = (ListView) view.findViewById(R.id.listview);
		mAdapter = new SpinerAdapter(context);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
	}

	public void setItemListener(SpinerAdapter.IOnItemSelectListener listener) {
		mItemSelectListener = listener;
	}

	public void refreshData(List<String> list, int selIndex) {
		mAdapter.refreshData(list, selIndex);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The popup is closed before the listener runs, so the listener can open another window or
		// switch screens without this popup in the way.
		dismiss();
		if (mItemSelectListener != null) {
			mItemSelectListener.onItemClick(pos);
		}
	}
}
