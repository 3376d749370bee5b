/*
 * Opens 中国网事 items in the ordinary news view, changing only the id their favourite is stored and
 * removed under.
 */
package com.caldanor.dangzheng.wangshi;

import com.caldanor.dangzheng.webview.NewsWebViewActivity;

/**
 * The news view for 中国网事 items: their favourites are stored under "168_" + the item's id, which
 * is how FavoriteActivity knows to open them here.
 */
public class WangShiWebViewActivity extends NewsWebViewActivity {

	@Override
	protected String getFavoriteId(String id) {
		return "168_" + id;
	}
}
