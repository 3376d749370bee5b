/*
 * Backs a list of place search results held as MKPoiInfo. list is null until setList is called,
 * and getCount reads it without a check, so it must be set before the adapter is attached.
 */
package com.caldanor.dangzheng.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.MKPoiInfo;

import java.util.ArrayList;

/**
 * Rows for the place search results: each shows a place's name over its address.
 */
public class PoiSearchAdapter extends BaseAdapter {

	private ArrayList<MKPoiInfo> list;

	private Context context;

	public PoiSearchAdapter(Context context) {
		this.context = context;
	}

	public ArrayList<MKPoiInfo> getList() {
		return list;
	}

	/**
	 * Setting a list does not notify the view; callers call notifyDataSetChanged themselves.
	 */
	public void setList(ArrayList<MKPoiInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable across setList.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused; inflation happens only when none is given.
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, null);
		}
		MKPoiInfo info = list.get(position);
		((TextView)convertView.findViewById(android.R.id.text1)).setText(info.name);
		((TextView)convertView.findViewById(android.R.id.text2)).setText(info.address);
		return convertView;
	}
}
