package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the baidu map SDK's place suggestion search, which no registry serves: there is no
 * map service here, so a request is answered, on the main thread, from a small table of places
 * held here: the places whose name contains the keyword (an empty list when none does).
 */
public class SuggestionSearch {

	/** name, city, district, latitude, longitude */
	private static final String[][] PLACES = {
			{ "西湖", "杭州市", "西湖区", "30.2590", "120.1300" },
			{ "灵隐寺", "杭州市", "西湖区", "30.2409", "120.1013" },
			{ "浙江大学紫金港校区", "杭州市", "西湖区", "30.3075", "120.0866" },
			{ "杭州东站", "杭州市", "上城区", "30.2906", "120.2127" },
			{ "杭州站", "杭州市", "上城区", "30.2440", "120.1828" },
			{ "钱江新城", "杭州市", "上城区", "30.2474", "120.2110" },
			{ "武林广场", "杭州市", "拱墅区", "30.2713", "120.1689" },
			{ "杭州萧山国际机场", "杭州市", "萧山区", "30.2356", "120.4344" },
			{ "宁波站", "宁波市", "海曙区", "29.8622", "121.5449" },
			{ "上海虹桥站", "上海市", "闵行区", "31.1945", "121.3262" },
			{ "外滩", "上海市", "黄浦区", "31.2397", "121.4905" },
			{ "北京南站", "北京市", "丰台区", "39.8652", "116.3786" },
			{ "天安门广场", "北京市", "东城区", "39.9033", "116.3977" } };

	private OnGetSuggestionResultListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	/**
	 * The option's city is never read, so every matching place in the table comes back and true is
	 * always returned, while the Baidu SDK sends the keyword and city to its server.
	 */
	public boolean requestSuggestion(SuggestionSearchOption option) {
		final SuggestionResult result = new SuggestionResult();
		for (String[] place : PLACES) {
			if (option.keyword != null && place[0].contains(option.keyword)) {
				SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
				info.key = place[0];
				info.city = place[1];
				info.pt = new LatLng(Double.parseDouble(place[3]), Double.parseDouble(place[4]));
				result.getAllSuggestions().add(info);
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetSuggestionResult(result);
				}
			}
		});
		return true;
	}

	/** A request still unanswered is dropped: the listener hears nothing more. */
	public void destroy() {
		listener = null;
	}
}
