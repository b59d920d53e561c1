/*
 * Describes one entry of the personal menu: an icon resource, a title, an optional URL, a target
 * class and two string flags. getUserClickInfos builds the fixed list of such entries, the kind of
 * list LvAdapter4Me displays. The constructor sets only the icon and the class, so title, url and
 * the flags stay null until their setters run. Because it is Serializable, the Class field is
 * serialized along with the rest, and Class itself is serializable.
 */
package com.bridanor.app.model;

import com.bridanor.app.activity.me.MeActivity;
import com.bridanor.hybrid.R;

import java.io.Serializable;
import java.util.ArrayList;

public class MeClickInfo implements Serializable {
	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 1L;
	private int iconResId;
	private String title;
	private String url;
	/**
	 * The class to open for this entry; every entry built by getUserClickInfos uses MeActivity.
	 */
	private Class<?> toClass;
	private String hflag; //显示标志
	private String rflag; //刷新标志
	public MeClickInfo(int iconResId, Class<?> toClass) {
		this.iconResId = iconResId;
		this.toClass = toClass;
	}
	public int getIconResId() {
		return iconResId;
	}
	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}
	public Class<?> getToClass() {
		return toClass;
	}
	public void setToClass(Class<?> toClass) {
		this.toClass = toClass;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}	
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getHflag() {
		return hflag;
	}
	public void setHflag(String hflag) {
		this.hflag = hflag;
	}
	
	public String getRflag() {
		return rflag;
	}
	public void setRflag(String rflag) {
		this.rflag = rflag;
	}
	/**
	 * Returns a new list of seven entries, each targeting MeActivity with hflag "1" and rflag "0".
	 * List order is what the adapter's position-based margins and dividers apply to.
	 */
	public static ArrayList<MeClickInfo> getUserClickInfos(){
		ArrayList<MeClickInfo> userClickInfos =new ArrayList<MeClickInfo>();
		MeClickInfo userClickInfo = new MeClickInfo(R.drawable.icon_wdbj, MeActivity.class);
		userClickInfo.setTitle("百度");
		userClickInfo.setUrl("https://www.baidu.com/");
		userClickInfo.setHflag("1");
		userClickInfo.setRflag("0");
		userClickInfos.add(userClickInfo);
		
        MeClickInfo userClickInfo1 = new MeClickInfo(R.drawable.icon_wdxj, MeActivity.class);
        userClickInfo1.setTitle("淘宝");
        userClickInfo1.setUrl("https://www.taobao.com/");
        userClickInfo1.setHflag("1");
        userClickInfo1.setRflag("0");
        userClickInfos.add(userClickInfo1);
        
		MeClickInfo userClickInfo2 = new MeClickInfo(R.drawable.icon_syfx, MeActivity.class);
		userClickInfo2.setTitle("百度");
		userClickInfo2.setUrl("https://www.baidu.com/");
		userClickInfo2.setHflag("1");
		userClickInfo2.setRflag("0");
		userClickInfos.add(userClickInfo2);
		
		MeClickInfo userClickInfo3 = new MeClickInfo(R.drawable.icon_wdzl, MeActivity.class);
		userClickInfo3.setTitle("淘宝");
		userClickInfo3.setUrl("https://www.taobao.com/");
		userClickInfo3.setHflag("1");
		userClickInfo3.setRflag("0");
		userClickInfos.add(userClickInfo3);
		
		// This entry sets no URL, so getUrl returns null for it, and any code reading the URL has
		// to allow for that.
		MeClickInfo userClickInfo4 = new MeClickInfo(R.drawable.icon_fx, MeActivity.class);
		userClickInfo4.setTitle("分享微鑫app");
		userClickInfo4.setHflag("1");
		userClickInfo4.setRflag("0");
		userClickInfos.add(userClickInfo4);
		
		MeClickInfo userClickInfo5 = new MeClickInfo(R.drawable.icon_wdzl, MeActivity.class);
		userClickInfo5.setTitle("淘宝");
		userClickInfo5.setUrl("https://www.taobao.com/");
		userClickInfo5.setHflag("1");
		userClickInfo5.setRflag("0");
		userClickInfos.add(userClickInfo5);
		
		MeClickInfo userClickInfo6 = new MeClickInfo(R.drawable.icon_yjfk, MeActivity.class);
		userClickInfo6.setTitle("意见反馈");
		// Unlike the other entries' URLs, this one is a relative path with no scheme.
		userClickInfo6.setUrl("appmy/xtfk.html");
		userClickInfo6.setHflag("1");
		userClickInfo6.setRflag("0");
		userClickInfos.add(userClickInfo6);
		
		return userClickInfos;		
	}
	
}
