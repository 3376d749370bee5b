/*
 * Tests map column navigation and nearby-place search. storeMapColumns saves a map column of type
 * 5 under parent bm, with two type-0 children, through MenuManager. The first test checks that the
 * news tab screen for bm lists the children, that tapping one starts PoiSearchActivity, and that
 * options item 1 opens MapActionBarTabActivity for map with the children as tabs and pages. The
 * second drives the search list's pull-up paging against the NewsServer, including a page past the
 * end, and opens a tapped place in PoiMapActivity.
 */
package com.caldanor.dangzheng.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.TestSupport;
import com.caldanor.dangzheng.home.Column;
import com.caldanor.dangzheng.home.MenuManager;
import com.caldanor.dangzheng.news.NewsActionBarTabActivity;
import com.caldanor.dangzheng.tab.MapActionBarTabActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    private NewsServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startNewsServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Columns under parent "bm": the map column "map" with children 超市 and 银行. */
    public static void storeMapColumns() {
        new MenuManager().insertColumns(Arrays.asList(column("map", "bm", "地图", "5"),
                column("map_cs", "map", "超市", "0"), column("map_yh", "map", "银行", "0")));
    }

    /**
     * Builds a Column with only id, parent id, title and type set, which is all the stored menu
     * needs here.
     */
    public static Column column(String id, String parentId, String title, String type) {
        Column c = new Column();
        c.setId(id);
        c.setParentId(parentId);
        c.setTitle(title);
        c.setType(type);
        return c;
    }

    /** Texts of the TextViews under a view, in layout order. */
    public static List<String> texts(View v) {
        // Depth first in child order: a TextView, including any subclass, contributes its text, a
        // ViewGroup contributes its children's texts, and any other view contributes nothing. For
        // example, a list of two rows holding one TextView each gives [超市, 银行].
        List<String> texts = new ArrayList<String>();
        if (v instanceof TextView) {
            texts.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void mapColumnListsChildrenAndLeadsToSearchAndTabs() throws Exception {
        storeMapColumns();
        NewsActionBarTabActivity news = Robolectric.buildActivity(NewsActionBarTabActivity.class,
                new Intent().putExtra("parent_id", "bm")).setup().get();
        // The first page of the tab pager holds the map column's child list as its first child.
        ViewGroup page = (ViewGroup) ((ViewGroup) news.findViewById(R.id.tab_view_pager)).getChildAt(0);
        ListView children = (ListView) page.getChildAt(0);
        assertEquals(Arrays.asList("超市", "银行"), texts(children));

        // Position 1 is the second row, 银行; tapping any child row is expected to start the search
        // screen.
        children.performItemClick(children.getChildAt(1), 1, 1);
        assertEquals(PoiSearchActivity.class.getName(),
                shadowOf(news).getNextStartedActivity().getComponent().getClassName());

        MenuBuilder menu = new MenuBuilder(news);
        // onPrepareOptionsMenu fills the empty MenuBuilder, so findItem(1) returns the item the
        // activity adds with id 1.
        news.onPrepareOptionsMenu(menu);
        news.onOptionsItemSelected(menu.findItem(1));
        Intent tabsIntent = shadowOf(news).getNextStartedActivity();
        // The tab screen is told which column's children to show through the parent_id extra.
        assertEquals("map", tabsIntent.getStringExtra("parent_id"));
        MapActionBarTabActivity tabs = Robolectric.buildActivity(MapActionBarTabActivity.class, tabsIntent)
                .setup().get();
        assertEquals(Arrays.asList("超市", "银行"), texts(tabs.findViewById(R.id.tab_indicator)));
        assertEquals(Arrays.asList("超市", "银行"), texts(tabs.findViewById(R.id.tab_view_pager)));
    }

    @Test
    public void searchPagesOnPullUpAndOpensTappedPlace() throws Exception {
        // The search screen starts its first query during setup, and the reply arrives
        // asynchronously.
        PoiSearchActivity search = Robolectric.buildActivity(PoiSearchActivity.class).setup().get();
        final PullToRefreshListView pull = (PullToRefreshListView) search.findViewById(R.id.listView);
        final ListView list = pull.getRefreshableView();
        // The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter for its extra
        // views, so the PoiSearchAdapter is unwrapped to count results.
        final PoiSearchAdapter adapter = (PoiSearchAdapter) ((HeaderViewListAdapter) list.getAdapter())
                .getWrappedAdapter();
        // The first page brings 15 results.
        TestSupport.waitFor(() -> adapter.getCount() == 15);

        // The refresh listener is read from the private field mOnRefreshListener so a pull-up can
        // be fired without simulating a gesture.
        PullToRefreshBase.OnRefreshListener<ListView> pullUp = ReflectionHelpers.getField(pull, "mOnRefreshListener");
        pullUp.onRefresh(pull);
        // The second page adds 3 more results, so the total is 15 + 3 = 18, all with addresses
        // starting 济南市.
        TestSupport.waitFor(() -> adapter.getCount() == 18);
        for (int i = 0; i < 18; i++) {
            assertTrue(adapter.getList().get(i).address.startsWith("济南市"));
        }

        // the 济南 supermarkets end on page 2: page 3 is no result, the list stays and can be pulled again
        pull.setRefreshing();
        pullUp.onRefresh(pull);
        TestSupport.waitFor(() -> "抱歉，未找到结果".equals(ShadowToast.getTextOfLatestToast()));
        // The empty page leaves all 18 results in place and clears the refreshing state, so
        // another pull is possible.
        assertEquals(18, adapter.getCount());
        assertFalse(pull.isRefreshing());

        // List positions count header views first, so adding getHeaderViewsCount picks the 17th
        // result (index 16); no row view is passed.
        list.performItemClick(null, list.getHeaderViewsCount() + 16, 16);
        Intent place = shadowOf(search).getNextStartedActivity();
        PoiMapActivity map = Robolectric.buildActivity(PoiMapActivity.class, place).setup().get();
        // The map screen's content holds a single TextView with the place name and address
        // separated by a newline.
        assertEquals(Arrays.asList("七里山路超市\n济南市市中区七里山路21号"),
                texts(map.findViewById(android.R.id.content)));
    }
}
