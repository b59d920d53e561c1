/*
 * Fills each saved-login row with the user's photo and phone number. It reads the item from its
 * own reference to the list passed to the constructor, not from the item argument. An empty or
 * null image URL falls back to a bundled logo. Otherwise the bitmap comes from
 * LoginUserInfo.getCacheImg.
 */
package com.bridanor.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.TextView;

import com.bridanor.app.model.LoginUserInfo;
import com.bridanor.common.view.RoundImageView;
import com.bridanor.hybrid.R;

import java.util.ArrayList;
import java.util.List;

public class LvAdapter4LoginUser extends GoldenBaseAdapter<LoginUserInfo>{
	private List<LoginUserInfo> list = new ArrayList<LoginUserInfo>();
	private Context mContext;
	public LvAdapter4LoginUser(List<LoginUserInfo> datas, Context context) {
		super(datas, context);
		list = datas;
		mContext = context;
	}

	@Override
	public int getLayoutId() {
		return R.layout.item_lv_loign_user;
	}
	
	@Override
	public void bindView(ViewHolder viewHolder, int position,
			LoginUserInfo item) {
		RoundImageView img = viewHolder.findViewById(R.id.img_item_login_user_photo);
		TextView tv = viewHolder.findViewById(R.id.tv_item_login_user_phone);
		String imgUrl = list.get(position).getImgUrl();
		// Both branches set the image, so a row view reused for another user does not keep the
		// previous photo.
		if (!TextUtils.isEmpty(imgUrl)) {
			Bitmap bitmap = LoginUserInfo.getCacheImg(imgUrl, mContext);
			img.setImageBitmap(bitmap);			
		}else{
			img.setImageResource(R.drawable.login_logo);
		}
		tv.setText(list.get(position).getPhone()+"");
		
	}
}
