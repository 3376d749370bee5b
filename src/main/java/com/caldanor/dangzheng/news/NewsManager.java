package com.caldanor.dangzheng.news;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.caldanor.android.base.DatabaseHelper;

/**
 * Local copy of each column's news (table news), in the order it was stored. Every method locks
 * the shared DatabaseHelper and closes the database before releasing it.
 */
public class NewsManager {

	public List<News> getNewsListByColumnId(String columnId) {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		List<News> list = new ArrayList<News>();
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			Cursor c = db.query("news", null, "column_id=?", new String[] { columnId }, null, null, null);
			while (c.moveToNext()) {
				list.add(toNews(c));
			}
			c.close();
			db.close();
		}
		return list;
	}

	/**
	 * Adds the items under columnId, after those already stored.
	 */
	public void insertNews(List<News> list, String columnId) {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			for (News n : list) {
				ContentValues values = toValues(n);
				values.put("column_id", columnId);
				db.insert("news", null, values);
			}
			db.close();
		}
	}

	public void deleteNewsByColumnId(String columnId) {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			db.delete("news", "column_id=?", new String[] { columnId });
			db.close();
		}
	}

	static ContentValues toValues(News n) {
		ContentValues values = new ContentValues();
		values.put("column_id", n.getColumnId());
		values.put("id", n.getId());
		values.put("title", n.getTitle());
		values.put("image_url", n.getImageUrl());
		values.put("type", n.getType());
		values.put("up_count", n.getUpCount());
		values.put("down_count", n.getDownCount());
		values.put("read_count", n.getReadCount());
		values.put("url", n.getUrl());
		values.put("description", n.getDescription());
		return values;
	}

	static News toNews(Cursor c) {
		News n = new News();
		n.setColumnId(c.getString(c.getColumnIndex("column_id")));
		n.setId(c.getString(c.getColumnIndex("id")));
		n.setTitle(c.getString(c.getColumnIndex("title")));
		n.setImageUrl(c.getString(c.getColumnIndex("image_url")));
		n.setType(c.getString(c.getColumnIndex("type")));
		n.setUpCount(c.getString(c.getColumnIndex("up_count")));
		n.setDownCount(c.getString(c.getColumnIndex("down_count")));
		n.setReadCount(c.getString(c.getColumnIndex("read_count")));
		n.setUrl(c.getString(c.getColumnIndex("url")));
		n.setDescription(c.getString(c.getColumnIndex("description")));
		return n;
	}
}
