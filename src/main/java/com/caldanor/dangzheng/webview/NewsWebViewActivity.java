/*
 * Reads a News from the intent, rewrites its id through getFavoriteId, and loads its url into a
 * WebView built in code. The favourite toggle checks for a stored favourite by url but deletes by
 * the rewritten id, so the id a subclass produces must match the one the favourite was stored
 * under.
 */
package com.caldanor.dangzheng.webview;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.caldanor.dangzheng.activity.ActionBarActivity;
import com.caldanor.dangzheng.base.Resource;
import com.caldanor.dangzheng.favorite.FavoriteManager;
import com.caldanor.dangzheng.news.News;

/**
 * Shows the page of the news item in the extra "news" under its title. The action bar item adds
 * the item to the favourites, or removes it when a favourite with its url is already stored.
 */
public class NewsWebViewActivity extends ActionBarActivity {

	private static final int FAVORITE_ITEM = 1;

	private News news;

	private FavoriteManager favoriteManager = new FavoriteManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry a News under news; without it the calls below throw a
		// NullPointerException.
		news = (News) getIntent().getSerializableExtra("news");
		// The item is stored and removed under this id.
		news.setId(getFavoriteId(news.getId()));

		getSupportActionBar().setLogo(Resource.getInstance().getAppLogoImageId());
		getSupportActionBar().setTitle(news.getTitle());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		WebView webView = new WebView(this);
		// Links open in this view, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(news.getUrl());
		setContentView(webView);
	}

	/**
	 * The id a favourite of the item with this id is stored under.
	 */
	protected String getFavoriteId(String id) {
		return id;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		if (item.getItemId() == FAVORITE_ITEM) {
			// A favourite with this url is stored, so this click removes it. Otherwise it is
			// inserted under the rewritten id.
			if (favoriteManager.haveThisNews(news.getUrl())) {
				favoriteManager.deleteFavoriteById(news.getId());
				Toast.makeText(getApplicationContext(), "已取消收藏", Toast.LENGTH_SHORT).show();
			} else {
				favoriteManager.insertFavorite(news);
				Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
			}
			// Has the menu built again, so onCreateOptionsMenu reads the new state and the title
			// switches between 收藏 and 取消收藏.
			supportInvalidateOptionsMenu();
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The title reflects whether a favourite with this url is stored now. FAVORITE_ITEM is the
		// id onMenuItemSelected tests for.
		String title = favoriteManager.haveThisNews(news.getUrl()) ? "取消收藏" : "收藏";
		menu.add(Menu.NONE, FAVORITE_ITEM, 0, title).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return super.onCreateOptionsMenu(menu);
	}
}
