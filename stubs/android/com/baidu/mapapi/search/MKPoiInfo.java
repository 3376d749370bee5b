package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's MKPoiInfo: one place found by MKSearch.
 */
public class MKPoiInfo {
	/**
	 * Only name and address here; the SDK's class also carries the place's point, uid and other
	 * fields.
	 */
	public String name;
	public String address;
}
