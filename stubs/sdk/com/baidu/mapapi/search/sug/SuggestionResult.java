package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the baidu map SDK's suggestion result (no registry serves the SDK): the places
 * suggested for a keyword.
 */
public class SuggestionResult {

	public static class SuggestionInfo {
		public String key;
		public String city;
		public LatLng pt;
	}

	private final List<SuggestionInfo> suggestions = new ArrayList<SuggestionInfo>();

	public List<SuggestionInfo> getAllSuggestions() {
		return suggestions;
	}
}
