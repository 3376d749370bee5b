package com.baidu.mapapi.search;

import android.os.Handler;

import com.baidu.mapapi.BMapManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Stand-in for the Baidu map SDK's MKSearch (its places come from a map service that can't be
 * had). poiSearchInCity looks the keyword up in the data file poi.txt on the class path (lines of
 * city|type|name|address) among the places of that city whose name or type contains it, and
 * answers with the first page; goToPoiPage(n) answers with page n of that search, pages counting
 * from 1. A page holds setPoiPageCapacity places. Answers reach the listener later on the thread
 * that called init, like the SDK's callbacks; an empty page comes as a null result with
 * ERROR_RESULT_NOT_FOUND.
 */
public class MKSearch {
	private static final int TYPE_POI_LIST = 11;
	private static final int ERROR_RESULT_NOT_FOUND = 100;
	private static int pageCapacity = 10;

	private MKSearchListener listener;
	private Handler handler;
	private ArrayList<MKPoiInfo> found = new ArrayList<MKPoiInfo>();

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		handler = new Handler();
		return true;
	}

	public static int setPoiPageCapacity(int num) {
		pageCapacity = num;
		return 0;
	}

	public int poiSearchInCity(String city, String key) {
		found = new ArrayList<MKPoiInfo>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					MKSearch.class.getResourceAsStream("/poi.txt"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split("\\|");
				if (fields.length == 4 && fields[0].equals(city)
						&& (fields[1].contains(key) || fields[2].contains(key))) {
					MKPoiInfo info = new MKPoiInfo();
					info.name = fields[2];
					info.address = fields[3];
					found.add(info);
				}
			}
			reader.close();
		} catch (IOException e) {
			return -1;
		}
		return goToPoiPage(1);
	}

	public int goToPoiPage(int num) {
		int from = Math.min((num - 1) * pageCapacity, found.size());
		int to = Math.min(num * pageCapacity, found.size());
		final ArrayList<MKPoiInfo> page = new ArrayList<MKPoiInfo>(found.subList(from, to));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (page.isEmpty()) {
					listener.onGetPoiResult(null, TYPE_POI_LIST, ERROR_RESULT_NOT_FOUND);
				} else {
					listener.onGetPoiResult(new MKPoiResult(page), TYPE_POI_LIST, 0);
				}
			}
		});
		return 0;
	}
}
