package com.baidu.mapapi.search.sug;

/**
 * Stand-in for the baidu map SDK's suggestion callback (no registry serves the SDK).
 */
public interface OnGetSuggestionResultListener {
	void onGetSuggestionResult(SuggestionResult result);
}
