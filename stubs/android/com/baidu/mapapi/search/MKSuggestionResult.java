package com.baidu.mapapi.search;

import java.util.ArrayList;

/**
 * Stand-in for the Baidu map SDK's MKSuggestionResult: the suggested search words. The stand-in
 * search makes no suggestions, so none is ever filled.
 */
public class MKSuggestionResult {
	private ArrayList<MKSuggestionInfo> suggestions;

	public ArrayList<MKSuggestionInfo> getAllSuggestions() {
		return suggestions;
	}
}
