package com.caldanor.dangzheng.news;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.home.Column;
import com.caldanor.dangzheng.map.MapTest;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseNewsActivityTest {
    /** An app's column screen as it would hand in its columns. */
    public static class TwoColumnNews extends BaseNewsActivity {
        @Override
        protected List<Column> provideNewsColumn() {
            return Arrays.asList(MapTest.column("map", "bm", "地图", "5"), MapTest.column("other", "bm", "其他", "9"));
        }
    }

    @Test
    public void oneTitledTabPerColumnShowingItsFragment() {
        MapTest.storeMapColumns();
        TwoColumnNews news = Robolectric.buildActivity(TwoColumnNews.class).setup().get();
        assertEquals(Arrays.asList("地图", "其他"), MapTest.texts(news.findViewById(R.id.base_news_tab_indicator)));
        ViewPager pager = (ViewPager) news.findViewById(R.id.base_news_pager);
        assertEquals(2, pager.getChildCount());
        assertEquals(Arrays.asList("超市", "银行"), MapTest.texts(pager.getChildAt(0)));
        pager.setCurrentItem(1);
        assertEquals(Arrays.asList("该栏目暂无内容"), MapTest.texts(pager.getChildAt(1)));
    }
}
