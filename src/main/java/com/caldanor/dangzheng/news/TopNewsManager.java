package com.caldanor.dangzheng.news;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.caldanor.android.base.DatabaseHelper;

/**
 * Local copy of the home screen's top news (table top_news), shown before the server answers.
 */
public class TopNewsManager {

	public List<News> getNewsList() {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		List<News> list = new ArrayList<News>();
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			Cursor c = db.query("top_news", null, null, null, null, null, null);
			while (c.moveToNext()) {
				list.add(NewsManager.toNews(c));
			}
			c.close();
			db.close();
		}
		return list;
	}

	public void deleteNews() {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			db.delete("top_news", null, null);
			db.close();
		}
	}

	public void insertNews(List<News> list) {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			for (News n : list) {
				db.insert("top_news", null, NewsManager.toValues(n));
			}
			db.close();
		}
	}
}
