/*
 * Column fragment with no data or state; its view is one centered text view built in code, holding
 * a fixed message instead of a layout resource.
 */
package com.caldanor.dangzheng.forum;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldanor.dangzheng.tab.ColumnFragment;

/**
 * Shown for a column type without a fragment of its own: a message that there is nothing to show.
 */
public class DefaultFragment extends ColumnFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView textView = new TextView(getActivity());
		textView.setGravity(Gravity.CENTER);
		textView.setText("该栏目暂无内容");
		return textView;
	}
}
