/*
 * Shows each FeedbackType as one row of a list, with only its title in a text view. The row layout
 * comes from getLayoutId.
 */
package com.bridanor.app.adapter;

import android.content.Context;
import android.widget.TextView;

import com.bridanor.app.model.FeedbackType;
import com.bridanor.hybrid.R;

import java.util.List;

public class ListAdapter4FeedbackType extends GoldenBaseAdapter<FeedbackType> {

	public ListAdapter4FeedbackType(List<FeedbackType> datas, Context context) {
		super(datas, context);
	}

	@Override
	public int getLayoutId() {
		return R.layout.item_feedback_type;
	}
	
	@Override
	public void bindView(ViewHolder viewHolder, int position,
			FeedbackType item) {
		TextView tv = viewHolder.findViewById(R.id.tv_feedback_type);
		// Appending an empty string makes a String, so a null title shows as the text null.
		tv.setText(item.getTitle()+"");
	}

}
