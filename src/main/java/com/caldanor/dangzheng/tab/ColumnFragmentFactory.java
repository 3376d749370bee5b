/*
 * Maps a column type code string to a new fragment instance, falling back to a default fragment
 * for any code without a branch. The shared instance is created in init from a class name via
 * reflection, so a subclass of this factory can be installed. getInstance returns null until init
 * succeeds, and every caught reflection failure is only printed, leaving any earlier instance in
 * place.
 */
package com.caldanor.dangzheng.tab;

import com.caldanor.dangzheng.forum.DefaultFragment;
import com.caldanor.dangzheng.forum.ForumFragmentNew;
import com.caldanor.dangzheng.forum.MyForumFragment;
import com.caldanor.dangzheng.map.MapMenusFragment;
import com.caldanor.dangzheng.media.MyPictureFragment;
import com.caldanor.dangzheng.media.PictureFragment;
import com.caldanor.dangzheng.news.NewsFragment;
import com.caldanor.dangzheng.notice.NoticeFragment;
import com.caldanor.dangzheng.wangshi.WangShiFragment;
import com.caldanor.dangzheng.webview.WebViewFragment;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

@SuppressWarnings("deprecation")
public class ColumnFragmentFactory {
	private static ColumnFragmentFactory instance;
	public static final String NEWS_FRAGMENT = "0";
	public static final String WEBVIEW_FRAGMENT = "1";
	public static final String FORUM_FRAGMENT = "2";
	public static final String MY_FORUM_FRAGMENT = "3";
	public static final String NOTICE_FRAGMENT = "4";
	public static final String MAP_FRAGMENT = "5";
	/**
	 * Code "6" has no branch in createColumnFragment as written, so it yields a DefaultFragment
	 * unless a subclass overrides the method.
	 */
	public static final String COMMENT_NEWS_FRAGMENT = "6";
	public static final String PICTURE_FRAGMENT = "7";
	public static final String MY_PICTURE_FRAGMENT = "8";
	public static final String WANGSHI_FRAGMENT = "168";

	// Creates the factory instance reflectively from the given class name
	@SuppressWarnings("rawtypes")
	public static void init(String className) {
		Class c;
		try {
			c = Class.forName(className);
			// getConstructor finds only a public no-argument constructor; a class without one ends
			// in NoSuchMethodException.
			Constructor constructor = c.getConstructor();
			constructor.setAccessible(true);
			// If the named class is not this factory or a subclass, the cast throws
			// ClassCastException, which none of these catch blocks handle.
			instance = (ColumnFragmentFactory) constructor.newInstance();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	public static ColumnFragmentFactory getInstance() {
		return instance;
	}

	/**
	 * Returns a fresh fragment on each call. id must be non-null because equals is called on it;
	 * for example, "7" gives a PictureFragment and "9" gives a DefaultFragment.
	 */
	public ColumnFragment createColumnFragment(String id) {
		ColumnFragment cf;
		if (id.equals(NEWS_FRAGMENT)) {
			cf = new NewsFragment();
		} else if (id.equals(WEBVIEW_FRAGMENT)) {
			cf = new WebViewFragment();
		} else if (id.equals(FORUM_FRAGMENT)) {
			cf = new ForumFragmentNew();
		} else if (id.equals(MY_FORUM_FRAGMENT)) {
			cf = new MyForumFragment();
		} else if (id.equals(NOTICE_FRAGMENT)) {
			cf = new NoticeFragment();
		} else if (id.equals(MAP_FRAGMENT)) {
			cf = new MapMenusFragment();
		} else if (id.equals(WANGSHI_FRAGMENT)) {
			cf = new WangShiFragment();
		} else if (id.equals(PICTURE_FRAGMENT)) {
			cf = new PictureFragment();
		} else if (id.equals(MY_PICTURE_FRAGMENT)) {
			cf = new MyPictureFragment();
		} else {
			cf = new DefaultFragment();
		}
		return cf;
	}
}
