/*
 * Supplies the rows of the title-bar drop-down list: one text row per string. The row at the
 * selected index is marked selected so its layout can style it differently. refreshData swaps in a
 * new list and index, then redraws.
 */
package com.bridanor.app.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridanor.hybrid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉菜单的列表项。
 */
public class SpinerAdapter extends BaseAdapter {

	public interface IOnItemSelectListener {
		void onItemClick(int pos);
	}

	private final Context mContext;
	private List<String> mObjects = new ArrayList<String>();
	private int mSelectItem = 0;

	public SpinerAdapter(Context context) {
		mContext = context;
	}

	public void refreshData(List<String> objects, int selIndex) {
		// The caller's list is kept by reference, so changes the caller makes to it appear on the
		// next redraw.
		mObjects = objects;
		mSelectItem = selIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int pos) {
		return mObjects.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.spiner_item_layout, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.textView);
		text.setText(mObjects.get(pos));
		// Exactly one row is selected when selIndex is in range. An out-of-range index, such as
		// -1, selects none.
		text.setSelected(pos == mSelectItem);
		return convertView;
	}
}
