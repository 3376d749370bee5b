/*
 * Caches forum posts in local SQLite tables: forum for the posts, forum_image and forum_reply for
 * child rows joined by parent_id. Each method locks the DatabaseHelper singleton, so these methods
 * never overlap with one another. Each one also closes the database before releasing the lock.
 */
package com.caldanor.dangzheng.forum;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.caldanor.android.base.DatabaseHelper;

public class ForumManager {
	/**
	 * Writes each post, then its images and replies tagged with the post's id as parent_id. The
	 * status fields checkflag and check are not stored.
	 */
	public void insertForums(List<Forum> forumList){
		DatabaseHelper database = DatabaseHelper.getInstance();
		synchronized (database) {
			SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
			for (Forum f : forumList) {
				ContentValues cv = new ContentValues();
				cv.put("id", f.getId());
				cv.put("content", f.getContent());
				cv.put("datetime", f.getDatetime());
				cv.put("author", f.getAuthor());
				cv.put("title", f.getTitle());
				sqLiteDatabase.insert("forum", null, cv);
				// getImages and getReplys must both be non-null for every Forum passed in.
				for(Image image : f.getImages()){
					ContentValues cv2 = new ContentValues();
					cv2.put("small_image_url", image.getSmall_image_url());
					cv2.put("larger_image_url", image.getLarger_image_url());
					cv2.put("parent_id", f.getId());
					sqLiteDatabase.insert("forum_image", null, cv2);
				}
				for(Reply reply : f.getReplys()){
					ContentValues cv3 = new ContentValues();
					cv3.put("id", reply.getId());
					cv3.put("content", reply.getContent());
					cv3.put("datetime", reply.getDatetime());
					cv3.put("author", reply.getAuthor());
					cv3.put("parent_id", f.getId());
					sqLiteDatabase.insert("forum_reply", null, cv3);
				}
				
			}
			sqLiteDatabase.close();	
		}
	}
	
	/**
	 * Rebuilds every cached post with no filter or ordering. Each post runs two extra queries for
	 * its images and replies. Posts read back carry no status, because insertForums does not store
	 * one.
	 */
	public List<Forum> getForums() {
		DatabaseHelper database = DatabaseHelper.getInstance();
		List<Forum> list = new ArrayList<Forum>();
		synchronized (database) {
			SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
			Cursor c = sqLiteDatabase.query("forum", null, null, null, null, null, null);
			while (c.moveToNext()) {
				Forum n = new Forum();
				n.setId(c.getString(c.getColumnIndex("id")));
				n.setContent(c.getString(c.getColumnIndex("content")));
				n.setDatetime(c.getString(c.getColumnIndex("datetime")));
				n.setAuthor(c.getString(c.getColumnIndex("author")));
				n.setTitle(c.getString(c.getColumnIndex("title")));
				ArrayList<Image> images = new ArrayList<Image>();
				// Selects child rows whose parent_id equals this post's id, the same link
				// insertForums writes.
				Cursor ic = sqLiteDatabase.query("forum_image", null, "parent_id=?", new String[]{n.getId()}, null, null, null);
				while (ic.moveToNext()) {
					Image image = new Image();
					image.setSmall_image_url(ic.getString(ic.getColumnIndex("small_image_url")));
					image.setLarger_image_url(ic.getString(ic.getColumnIndex("larger_image_url")));
					images.add(image);
				}
				ic.close();
				n.setImages(images);
				ArrayList<Reply> replys = new ArrayList<Reply>();
				Cursor rc = sqLiteDatabase.query("forum_reply", null, "parent_id=?", new String[]{n.getId()}, null, null, null);
				while (rc.moveToNext()) {
					Reply reply = new Reply();
					reply.setId(rc.getString(rc.getColumnIndex("id")));
					reply.setContent(rc.getString(rc.getColumnIndex("content")));
					reply.setAuthor(rc.getString(rc.getColumnIndex("author")));
					reply.setDatetime(rc.getString(rc.getColumnIndex("datetime")));
					replys.add(reply);
				}
				rc.close();
				n.setReplys(replys);
				list.add(n);
			}
			c.close();
			sqLiteDatabase.close();
			// The list is complete before the database is closed, so it can still be returned
			// after the close.
			return list;
		}
	}
	
	/**
	 * A null where clause deletes every row, so all three tables are emptied.
	 */
	public void deleteForums(){
		DatabaseHelper database = DatabaseHelper.getInstance();
		synchronized (database) {
			SQLiteDatabase sqlitdatabase = database.getWritableDatabase();
			sqlitdatabase.delete("forum", null, new String[]{});
			sqlitdatabase.delete("forum_image", null, new String[]{});
			sqlitdatabase.delete("forum_reply", null, new String[]{});
			sqlitdatabase.close();	
		}
	}
}
