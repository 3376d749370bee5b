/*
 * Defines the local SQLite schema for cached content: column and menu lists, news lists, pictures
 * with their images, the user's own pictures, and forum posts with images and replies. onCreate
 * builds every table. onUpgrade runs whenever the stored version is lower than the requested one,
 * and then drops and rebuilds only the picture, forum and top_news tables. Every column is stored
 * as text, and child tables refer to their parent through an id column rather than a declared
 * foreign key. Subclasses only name the database file.
 */
package com.caldanor.dangzheng.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.caldanor.android.base.DatabaseHelper;
import org.caldanor.android.util.LogUtil;

public abstract class BaseDatabaseHelper extends DatabaseHelper {
    
    protected BaseDatabaseHelper(Context context, String databaseName, Integer version) {
        super(context, databaseName, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        
        // parent_id sits beside id in the same table, so column rows can reference one another.
        String sql = "create table column(parent_id text,id text,title text,url text,type text,earthmark text)";
        db.execSQL(sql);
        
        sql = "create table menu_item(id text,title text,image_url text,type text)";
        db.execSQL(sql);
        
        // news, top_news and favorite share one column layout, so a row fits any of them
        // unchanged.
        sql = "create table news(column_id text,id text,title text,image_url text,type text,up_count text,down_count text,read_count text,url text,description text)";
        db.execSQL(sql);
        
        sql = "create table top_news(column_id text,id text,title text,image_url text,type text,up_count text,down_count text,read_count text,url text,description text)";
        db.execSQL(sql);
        
        sql = "create table favorite(column_id text,id text,title text,image_url text,type text,up_count text,down_count text,read_count text,url text,description text)";
        
        db.execSQL(sql);
        
        sql = "create table picture(id text,title text,description text,shenheflag text,shenhe text)";
        db.execSQL(sql);
        
        // Image rows attach to a picture through picture_id, and nothing stops several rows from
        // sharing one picture.
        sql = "create table image(picture_id text,small_image_url text,larger_image_url text,type text)";
        db.execSQL(sql);

        //我的拍客播客
        sql = "create table my_picture(id text,title text,description text,shenheflag text,shenhe text)";
        db.execSQL(sql);
        
        sql = "create table my_image(picture_id text,small_image_url text,larger_image_url text,type text)";
        db.execSQL(sql);
        

        //社情民意（问政模块）
        sql = "create table forum(id text,content text,datetime text,author text,title text)";
        db.execSQL(sql);
        
        // forum_image and forum_reply both point back to a forum row through parent_id.
        sql = "create table forum_image(small_image_url text,larger_image_url text,parent_id text)";
        db.execSQL(sql);
        
        sql = "create table forum_reply(id text,content text,author text,datetime text,parent_id text)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.d("SQLITE", "oldVersion:"+oldVersion+"  newVersion:"+newVersion);
        // Equal or lower versions, as on a downgrade, return here without touching any table.
        if(oldVersion < newVersion){
            LogUtil.d("SQLITE", "数据库升级工作执行了");
        }else{
            return;
        }
        // Each listed table is dropped and recreated empty, so its cached rows are lost. column,
        // menu_item, news and favorite are not listed and keep their data across upgrades.
        String drop = "DROP TABLE IF EXISTS 'picture'";
        db.execSQL(drop);
        String create = "create table picture(id text,title text,description text,shenheflag text,shenhe text)";
        db.execSQL(create);
        
        drop = "DROP TABLE IF EXISTS 'image'";
        db.execSQL(drop);
        create = "create table image(picture_id text,small_image_url text,larger_image_url text,type text)";
        db.execSQL(create);

        drop = "DROP TABLE IF EXISTS 'my_picture'";
        db.execSQL(drop);
        create = "create table my_picture(id text,title text,description text,shenheflag text,shenhe text)";
        db.execSQL(create);
        
        
        drop = "DROP TABLE IF EXISTS 'my_image'";
        db.execSQL(drop);
        
        create = "create table my_image(picture_id text,small_image_url text,larger_image_url text,type text)";
        db.execSQL(create);
        
        
        
        //社情民意（问政模块）
        drop = "DROP TABLE IF EXISTS 'forum'";
        db.execSQL(drop);
        create = "create table forum(id text,content text,datetime text,author text,title text)";
        db.execSQL(create);
        
        drop = "DROP TABLE IF EXISTS 'forum_image'";
        db.execSQL(drop);
        create = "create table forum_image(small_image_url text,larger_image_url text,parent_id text)";
        db.execSQL(create);
        
        drop = "DROP TABLE IF EXISTS 'forum_reply'";
        db.execSQL(drop);
        create = "create table forum_reply(id text,content text,author text,datetime text,parent_id text)";
        db.execSQL(create);
        
        // top_news is rebuilt while news keeps its rows.
        drop = "DROP TABLE IF EXISTS 'top_news'";
        db.execSQL(drop);
        create = "create table top_news(column_id text,id text,title text,image_url text,type text,up_count text,down_count text,read_count text,url text,description text)";
        db.execSQL(create);
    }

    @Override
    public abstract String getDatabaseName();
    
}
