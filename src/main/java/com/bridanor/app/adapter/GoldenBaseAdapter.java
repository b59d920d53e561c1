/*
 * Base ListView adapter: a subclass names the row layout and fills a row in bindView, while
 * getView handles inflating and recycling rows. A ViewHolder is attached as the row's tag when the
 * row is first inflated and is reused whenever that row is recycled.
 */
package com.bridanor.app.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：子类给出行布局（getLayoutId）并在 bindView 中填写一行。
 */
public abstract class GoldenBaseAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> datas;

	public GoldenBaseAdapter(List<T> datas, Context context) {
		this.datas = datas;
		this.context = context;
	}

	/** 行布局 */
	public abstract int getLayoutId();

	public abstract void bindView(ViewHolder viewHolder, int position, T item);

	@Override
	public int getCount() {
		// A null list shows as empty, but getItem still indexes datas directly.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			// A recycled row carries the holder set when it was inflated, so this cast holds as
			// long as nothing else replaces the tag.
			holder = (ViewHolder) convertView.getTag();
		}
		bindView(holder, position, getItem(position));
		return convertView;
	}

	/** 一行的控件，按 id 查找一次后保留 */
	public static class ViewHolder {
		private final View itemView;
		private final SparseArray<View> views = new SparseArray<View>();

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}

		@SuppressWarnings("unchecked")
		public <V extends View> V findViewById(int id) {
			// Each id is searched in the row once and then served from the SparseArray. An id
			// absent from the row yields null, which is searched for again on every call.
			View view = views.get(id);
			if (view == null) {
				view = itemView.findViewById(id);
				views.put(id, view);
			}
			return (V) view;
		}
	}
}
