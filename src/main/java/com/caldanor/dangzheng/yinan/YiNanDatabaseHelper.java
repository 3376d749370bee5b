/*
 * Fixes the database file name yinan.db and schema version 1. getDatabaseName reports the same
 * name, since both use one constant.
 */
package com.caldanor.dangzheng.yinan;

import android.content.Context;

import com.caldanor.dangzheng.base.BaseDatabaseHelper;

public class YiNanDatabaseHelper extends BaseDatabaseHelper {
    private static final String DATABASE_NAME = "yinan.db";

    protected YiNanDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, 1);
    }

    @Override
    public String getDatabaseName() {
        return DATABASE_NAME;
    }
}
