/*
 * Opens the app's SQLite database through one helper per application. The first
 * getReadableDatabase or getWritableDatabase call on a fresh install runs onCreate, which builds
 * the QueryText table from the SQL that AbDBDaoImpl.createTableSql generates for that class.
 */
package com.lorrovik.car.main.dao.inside;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.andbase.library.db.orm.dao.AbDBDaoImpl;
import com.lorrovik.car.main.model.QueryText;

/**
 * The app's own database ("inside.db"). It holds the search history table QueryText, read and
 * written through AbDBDaoImpl.
 */
public class DBInsideHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "inside.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file. Raising it sends
     * existing databases through onUpgrade instead of onCreate.
     */
    private static final int DB_VERSION = 1;

    private static DBInsideHelper instance;

    private final Context appContext;

    private DBInsideHelper(Context appContext) {
        super(appContext, DB_NAME, null, DB_VERSION);
        this.appContext = appContext;
    }

    /**
     * One helper per application; a new Application (as each Robolectric test has) gets a new one.
     */
    public static synchronized DBInsideHelper getInstance(Context context) {
        // Keeping only the application context means the static instance never holds on to an
        // Activity passed in by a caller.
        Context app = context.getApplicationContext();
        if (instance == null || instance.appContext != app) {
            instance = new DBInsideHelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when inside.db does not exist yet.
        db.execSQL(AbDBDaoImpl.createTableSql(QueryText.class));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
