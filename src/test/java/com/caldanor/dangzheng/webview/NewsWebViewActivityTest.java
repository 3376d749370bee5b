/*
 * A single Robolectric test for NewsWebViewActivity. Started with a News extra, it must load the
 * news URL into the WebView that is the content view's first child and show the title in the
 * action bar. Menu item 1 must add the favourite with a 收藏成功 toast and then remove it with 已取消收藏.
 */
package com.caldanor.dangzheng.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.caldanor.dangzheng.favorite.FavoriteManager;
import com.caldanor.dangzheng.news.News;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsWebViewActivityTest {

    @Test
    public void showsPageAndTitleAndAddsThenRemovesFavourite() {
        News n = new News();
        n.setId("ynyw03");
        n.setTitle("沂南县重点项目集中开工");
        // The WebView shadow only records the URL it was given, so no server is started for this
        // test.
        n.setUrl("http://127.0.0.1:1/files/ynyw03.html");
        NewsWebViewActivity view = Robolectric.buildActivity(NewsWebViewActivity.class,
                new Intent().putExtra("news", n)).setup().get();
        WebView web = (WebView) ((ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(n.getUrl(), shadowOf(web).getLastLoadedUrl());
        assertEquals(n.getTitle(), view.getSupportActionBar().getTitle());

        FavoriteManager favorites = new FavoriteManager();
        // Unlike the 中国网事 view, this activity stores the plain news id, ynyw03, with no prefix.
        shadowOf(view).clickMenuItem(1);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals("ynyw03", favorites.getFavoriteList(10, 0).get(0).getId());
        assertTrue(favorites.haveThisNews(n.getUrl()));

        shadowOf(view).clickMenuItem(1);
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertFalse(favorites.haveThisNews(n.getUrl()));
    }
}
