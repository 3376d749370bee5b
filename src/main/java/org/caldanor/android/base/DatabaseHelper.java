/*
 * Holds one process-wide helper, built by init from a class name and handed out by getInstance.
 */
package org.caldanor.android.base;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;

/**
 * The app's one SQLiteOpenHelper. The subclass named to init is built by reflection through its
 * (Context) constructor, as ServerAddress.init does.
 */
public abstract class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;

    protected DatabaseHelper(Context context, String name, Integer version) {
        super(context, name, null, version);
    }

    /**
     * Any failure, such as an unknown class, no (Context) constructor or a constructor that
     * throws, is only printed and leaves instance unchanged. getInstance then returns null until
     * an init succeeds.
     */
    protected static void init(Context context, String className) {
        try {
            Constructor<?> constructor = Class.forName(className).getDeclaredConstructor(Context.class);
            constructor.setAccessible(true);
            instance = (DatabaseHelper) constructor.newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static DatabaseHelper getInstance() {
        return instance;
    }
}
