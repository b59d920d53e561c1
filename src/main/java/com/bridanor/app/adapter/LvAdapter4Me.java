/*
 * Lays out the rows of the personal menu. Each MeClickInfo supplies a title and an icon, and the
 * row position decides the top gap and whether the divider line shows.
 */
package com.bridanor.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridanor.app.model.MeClickInfo;
import com.bridanor.common.util.DisplayUtil;
import com.bridanor.hybrid.R;

import java.util.List;

public class LvAdapter4Me extends GoldenBaseAdapter<MeClickInfo> {

	public LvAdapter4Me(List<MeClickInfo> datas, Context context) {
		super(datas, context);
	}

	@Override
	public int getLayoutId() {
		return R.layout.item_lv_me;
	}
	
	@Override
	public void bindView(ViewHolder viewHolder, int position, MeClickInfo item) {
		TextView text4Name = viewHolder.findViewById(R.id.tv_item_me_name);
		text4Name.setText(item.getTitle());
		ImageView image4Icon = viewHolder.findViewById(R.id.img_item_me_icon);
		image4Icon.setImageResource(item.getIconResId());
		View lineView = viewHolder.findViewById(R.id.tv_item_me_line);
		View view = viewHolder.findViewById(R.id.rl_item_me);
		// The cast only works when this view's parent is a LinearLayout; other layout params throw
		// ClassCastException.
		LinearLayout.LayoutParams viewLayoutParams = (android.widget.LinearLayout.LayoutParams) view.getLayoutParams();
		// With seven items, getCount() - 5 is 2, so rows 0 and 2 get a 10dp gap. The else branch
		// resets reused views to no gap.
		if(position == (getCount() - 5) || position == 0){
			viewLayoutParams.topMargin = DisplayUtil.dip2px(context,10);
		}else{
			viewLayoutParams.topMargin = 0;
		}
		view.setLayoutParams(viewLayoutParams);
		// Row 1 and the last row hide the line. Other rows set it visible again, since a reused
		// view may still have it hidden.
		if (position == (getCount() - 1) || position == getCount() 
				|| position == 1) {
			lineView.setVisibility(View.GONE);
		}else{
			lineView.setVisibility(View.VISIBLE);
		}
	}

}
