/*
 * Builds a new WebView each time the fragment's view is created and loads the url of the column
 * field inherited from ColumnFragment, which must be set by then.
 */
package com.caldanor.dangzheng.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caldanor.dangzheng.tab.ColumnFragment;

/**
 * A column (type "1") that is a web page: shows the column's url.
 */
public class WebViewFragment extends ColumnFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(column.getUrl());
		return webView;
	}
}
