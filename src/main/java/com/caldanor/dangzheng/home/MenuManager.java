/*
 * Reads and writes navigation columns and menu items in the local SQLite tables "column" and
 * "menu_item" through the shared DatabaseHelper. Each method locks on the helper instance, opens
 * the writable database and closes it before releasing the lock, so calls from different threads
 * run one at a time. Nothing here updates existing rows, so refreshing a table means calling the
 * matching delete method before the insert.
 */
package com.caldanor.dangzheng.home;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.caldanor.android.base.DatabaseHelper;

public class MenuManager {

    public MenuManager() {
    }

    public List<Column> getNewsColumns(String parentId) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        List<Column> columns = new ArrayList<Column>();
        synchronized (databaseHelper) {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            // Selects the direct children of parentId in the order the database returns them; no
            // match gives an empty list.
            Cursor cursor = db.query("column", null, "parent_id=?", new String[]{parentId}, null, null, null);
            while (cursor.moveToNext()) {
                Column column = new Column();
                column.setId(cursor.getString(cursor.getColumnIndex("id")));
                column.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                column.setParentId(cursor.getString(cursor.getColumnIndex("parent_id")));
                column.setType(cursor.getString(cursor.getColumnIndex("type")));
                column.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                column.setEarthMark(cursor.getString(cursor.getColumnIndex("earthmark")));
                columns.add(column);
            }
            // Cursor and database are closed while the lock is still held, so no other method
            // reopens the database in between.
            cursor.close();
            db.close();
        }
        return columns;
    }

    public void deleteAllColumn() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        synchronized (databaseHelper) {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            db.delete("column", null, null);
            db.close();
        }
    }

    public void insertColumns(List<Column> columns) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        synchronized (databaseHelper) {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            // Each column is inserted as its own statement, outside any transaction.
            for (Column column : columns) {
                ContentValues values = new ContentValues();
                values.put("parent_id", column.getParentId());
                values.put("id", column.getId());
                values.put("title", column.getTitle());
                values.put("url", column.getUrl());
                values.put("type", column.getType());
                values.put("earthmark", column.getEarthMark());
                db.insert("column", null, values);
            }
            db.close();
        }
    }

    public void insertMenuItems(List<MenuItem> menuItems) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        synchronized (databaseHelper) {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            // Menu items store only id, title, image_url and type; there is no parent column, so
            // deleteAllMenuItems is the only way to remove them.
            for (MenuItem menuItem : menuItems) {
                ContentValues values = new ContentValues();
                values.put("id", menuItem.getId());
                values.put("title", menuItem.getTitle());
                values.put("image_url", menuItem.getImageUrl());
                values.put("type", menuItem.getType());
                db.insert("menu_item", null, values);
            }
            db.close();
        }
    }

    public void deleteAllMenuItems() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        synchronized (databaseHelper) {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            db.delete("menu_item", null, null);
            db.close();
        }
    }
}
