/*
 * Fills the favourites with twelve items, then checks FavoriteActivity's paging of ten per page,
 * which view each row opens, removal from the WangShi view's menu, and the clear action that
 * empties the list and shows the empty hint.
 */
package com.caldanor.dangzheng.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caldanor.dangzheng.PullSupport;
import com.caldanor.dangzheng.news.News;
import com.caldanor.dangzheng.wangshi.WangShiWebViewActivity;
import com.caldanor.dangzheng.webview.NewsWebViewActivity;
import com.caldanor.dangzheng.yinan.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

    @Test
    public void pagesOfTenOpenRightViewAndClearLeavesEmptyHint() throws Exception {
        FavoriteManager favorites = new FavoriteManager();
        for (int i = 1; i <= 12; i++) {
            News n = new News();
            // Only the first id carries the 168_ prefix that sends it to the WangShi view.
            n.setId(i == 1 ? "168_ws03" : "n" + i);
            n.setTitle("收藏" + i);
            n.setUrl("http://127.0.0.1:1/files/" + i + ".html");
            favorites.insertFavorite(n);
        }
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list);
        // A page holds ten: pulling up appends the last two, and pulling down reloads only the
        // first page.
        assertEquals(10, activity.list.size());
        PullSupport.pull(list, false);
        assertEquals(12, activity.list.size());
        PullSupport.pull(list, true);
        assertEquals(10, activity.list.size());

        ListView lv = list.getRefreshableView();
        // The row after the first opens the plain view; the first row, the 168_ item, opens the
        // WangShi view.
        lv.performItemClick(null, lv.getHeaderViewsCount() + 1, 0);
        assertEquals(NewsWebViewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        Intent wangShi = shadowOf(activity).getNextStartedActivity();
        assertEquals(WangShiWebViewActivity.class.getName(), wangShi.getComponent().getClassName());
        // The view opened from the list removes that favourite.
        WangShiWebViewActivity view = Robolectric.buildActivity(WangShiWebViewActivity.class, wangShi).setup().get();
        // Menu item 1 is FAVORITE_ITEM. Its url is stored, so the click deletes, and only that
        // favourite is removed.
        shadowOf(view).clickMenuItem(1);
        assertFalse(favorites.haveThisNews("http://127.0.0.1:1/files/1.html"));
        assertTrue(favorites.haveThisNews("http://127.0.0.1:1/files/2.html"));

        // Menu item 2 clears the favourites: the list empties, the loading view stays up with the
        // empty text, and storage returns an empty first page.
        shadowOf(activity).clickMenuItem(2);
        assertEquals(0, activity.list.size());
        View loading = activity.findViewById(R.id.loading);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals("暂无收藏", ((TextView) loading.findViewById(R.id.textView1)).getText().toString());
        assertTrue(favorites.getFavoriteList(10, 0).isEmpty());
    }
}
