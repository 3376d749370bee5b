/*
 * Reads and writes news favorites in the favorite table of the shared DatabaseHelper database.
 * Each method gets the database, runs one insert, query or delete, and closes it again. Every
 * method except haveThisNews does this inside a block synchronized on the helper instance. Table
 * columns map to News fields by name.
 */
package com.caldanor.dangzheng.favorite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caldanor.dangzheng.news.News;

import java.util.ArrayList;
import java.util.List;

import org.caldanor.android.base.DatabaseHelper;
import org.caldanor.android.util.LogUtil;

/**
 * 收藏管理
 */
public class FavoriteManager {
	
	
	public void insertFavorite(News n){
		DatabaseHelper db_helper = DatabaseHelper.getInstance();
		// Locking on the singleton helper makes this open, use and close sequence wait for the
		// other synchronized methods, so one of them cannot close the database while another is
		// still using it.
		synchronized (db_helper) {
			SQLiteDatabase db = db_helper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("id", n.getId());
			cv.put("title", n.getTitle());
			cv.put("image_url", n.getImageUrl());
			cv.put("type", n.getType());
			cv.put("up_count", n.getUpCount());
			cv.put("down_count", n.getDownCount());
			cv.put("read_count", n.getReadCount());
			cv.put("url", n.getUrl());
			cv.put("description", n.getDescription());
			db.insert("favorite", null, cv);
			LogUtil.d("FavoriteManager", "插入完成");
			db.close();
		}
	}
	
	
	/**
	 * The caller passes page*pagesize as the offset.
	 * At most pagesize rows come back, and none once the offset is past the end.
	 */
	public List<News> getFavoriteList(int pagesize,int offset){
		DatabaseHelper db_helper = DatabaseHelper.getInstance();
		
		List<News> list = new ArrayList<News> ();
		
		synchronized (db_helper) {
			SQLiteDatabase db = db_helper.getWritableDatabase();
			// Both numbers are concatenated into the SQL as ints. With no ORDER BY clause, rows
			// come back in whatever order SQLite returns them.
			String sql = "select  *   from favorite  limit  "+pagesize+"   offset "+offset ;
			Cursor c = db.rawQuery(sql, null);
			LogUtil.d("FavoriteManager", "sql:"+sql);
			// Each row becomes a new News, with every column looked up by name.
			while(c.moveToNext()){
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
				list.add(n);
			}
			// The cursor is closed before its database.
			c.close();
			db.close();
		}
		
		
		return list;
	}
	
	
	public void deleteFavoriteById(String id){
		DatabaseHelper db_helper = DatabaseHelper.getInstance();
		synchronized (db_helper) {
			SQLiteDatabase db = db_helper.getWritableDatabase();
			// Removes every row carrying this id, so duplicate entries go together.
			db.delete("favorite", "id=?", new String[]{id});
			db.close();
		}
	}
	

	/**
	 * delete all
	 */
	public void deleteFavorites(){
		DatabaseHelper db_helper = DatabaseHelper.getInstance();
		synchronized (db_helper) {
			SQLiteDatabase db = db_helper.getWritableDatabase();
			// A null where clause deletes all rows in the table.
			db.delete("favorite", null, null);
			db.close();
		}
	}
 
	
	
	public boolean haveThisNews(String url){
		DatabaseHelper db_helper = DatabaseHelper.getInstance();
		SQLiteDatabase db = db_helper.getWritableDatabase();
		Cursor c = db.query("favorite", null, "url=?", new String[] {url}, null, null, null);
		// True when at least one row has this url.
		boolean  flage = c.moveToNext();
		c.close();
		db.close();
		return flage;
	}
}
