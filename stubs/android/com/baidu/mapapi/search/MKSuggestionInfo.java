package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's MKSuggestionInfo: one suggested search word.
 */
public class MKSuggestionInfo {
	public String key;
}
