/*
 * Every method takes the lock of the DatabaseHelper instance, opens the writable database and
 * closes it before giving up the lock, so callers that get the same helper run one at a time.
 * insert deletes both tables, then writes each set followed by its images. query reads the sets in
 * rowid order and, for each set, its images by picture_id in rowid order, rebuilding the Picture
 * objects. Public and own sets share this code and differ only by table names.
 */
package com.caldanor.dangzheng.media;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.caldanor.android.base.DatabaseHelper;

/**
 * Local cache of the public picture sets (tables picture and image) and of the user's own (tables
 * my_picture and my_image). Images point to their set through picture_id. Inserting replaces the
 * stored sets.
 */
public class PictureManager {

	public void insertPicture(List<Picture> pictures) {
		insert("picture", "image", pictures);
	}

	public List<Picture> getLocalCachePictures() {
		return query("picture", "image");
	}

	public void insertMyPicture(List<Picture> pictures) {
		insert("my_picture", "my_image", pictures);
	}

	public List<Picture> getLocalCacheMyPictures() {
		return query("my_picture", "my_image");
	}

	public void deleteMyPicture() {
		DatabaseHelper database = DatabaseHelper.getInstance();
		synchronized (database) {
			SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
			sqLiteDatabase.delete("my_picture", null, null);
			sqLiteDatabase.delete("my_image", null, null);
			// Closed inside the lock, so the next caller opens the database afresh.
			sqLiteDatabase.close();
		}
	}

	private void insert(String pictureTable, String imageTable, List<Picture> pictures) {
		DatabaseHelper database = DatabaseHelper.getInstance();
		synchronized (database) {
			SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
			// Both tables are cleared before any insert, so an empty list leaves the cache empty.
			sqLiteDatabase.delete(pictureTable, null, null);
			sqLiteDatabase.delete(imageTable, null, null);
			for (Picture p : pictures) {
				ContentValues cv = new ContentValues();
				cv.put("id", p.getId());
				cv.put("title", p.getTitle());
				cv.put("description", p.getDescription());
				// checkflag goes into the column shenheflag and check into shenhe; query reads the
				// same names back.
				cv.put("shenheflag", p.getCheckflag());
				cv.put("shenhe", p.getCheck());
				sqLiteDatabase.insert(pictureTable, null, cv);
				// getImages must not be null; an empty list stores the set with no images.
				for (Image image : p.getImages()) {
					ContentValues cv2 = new ContentValues();
					// Links each image to its set by id. If two sets share an id, each of them
					// reads back the images of both.
					cv2.put("picture_id", p.getId());
					cv2.put("small_image_url", image.getSmallImageUrl());
					cv2.put("larger_image_url", image.getLargerImageUrl());
					sqLiteDatabase.insert(imageTable, null, cv2);
				}
			}
			sqLiteDatabase.close();
		}
	}

	private List<Picture> query(String pictureTable, String imageTable) {
		DatabaseHelper database = DatabaseHelper.getInstance();
		List<Picture> list = new ArrayList<Picture>();
		synchronized (database) {
			// The writable database is opened for reading too.
			SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
			// Ordering by rowid returns the sets in the order insert wrote them.
			Cursor c = sqLiteDatabase.query(pictureTable, null, null, null, null, null, "rowid");
			while (c.moveToNext()) {
				Picture p = new Picture();
				p.setId(c.getString(c.getColumnIndex("id")));
				p.setTitle(c.getString(c.getColumnIndex("title")));
				p.setDescription(c.getString(c.getColumnIndex("description")));
				p.setCheckflag(c.getString(c.getColumnIndex("shenheflag")));
				p.setCheck(c.getString(c.getColumnIndex("shenhe")));
				ArrayList<Image> images = new ArrayList<Image>();
				// One image query per set, in that set's insertion order.
				Cursor ic = sqLiteDatabase.query(imageTable, null, "picture_id=?", new String[] { p.getId() }, null, null, "rowid");
				while (ic.moveToNext()) {
					Image image = new Image();
					image.setSmallImageUrl(ic.getString(ic.getColumnIndex("small_image_url")));
					image.setLargerImageUrl(ic.getString(ic.getColumnIndex("larger_image_url")));
					images.add(image);
				}
				ic.close();
				p.setImages(images);
				list.add(p);
			}
			c.close();
			// The cursors and the database are closed before the lock is released, and the list is
			// built fully inside it.
			sqLiteDatabase.close();
		}
		return list;
	}
}
