package com.caldanor.dangzheng.notice;

import com.caldanor.dangzheng.news.NewsFragment;

/**
 * A notice column. Notices have no source of their own, so it lists its column's items the way
 * a news column does.
 */
public class NoticeFragment extends NewsFragment {
}
