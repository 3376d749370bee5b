package com.caldanor.dangzheng.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.caldanor.dangzheng.view.NetImageView;

import java.io.File;

import org.caldanor.android.base.DatabaseHelper;
import org.caldanor.android.base.DeviceParamters;

/**
 * Asks before removing the cached lists and the image cache, so the next visit reloads them from
 * the server.
 */
public class ClearData {
	private static final String[] TABLES = { "news", "top_news", "picture", "image", "my_picture",
			"my_image", "forum", "forum_image", "forum_reply" };
	private Context context;

	public ClearData(Context context) {
		this.context = context;
	}

	public void clearDataDialog() {
		new AlertDialog.Builder(context)
				.setTitle("清除缓存")
				.setMessage("确定清除缓存的数据和图片")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						clearData();
					}
				})
				.setNegativeButton("取消", null).show();
	}

	private void clearData() {
		DatabaseHelper db_helper = DatabaseHelper.getInstance();
		synchronized (db_helper) {
			SQLiteDatabase db = db_helper.getWritableDatabase();
			for (String table : TABLES) {
				db.delete(table, null, null);
			}
			db.close();
		}
		File[] files = new File(DeviceParamters.getInstance().getDataFolder()
				+ NetImageView.IMAGE_CACHE_FOLDER).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		Toast.makeText(context, "缓存已清除", Toast.LENGTH_LONG).show();
	}
}
