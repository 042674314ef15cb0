package com.netease.house.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the local follow-up record database and creates its single table house.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "house.db";
    /**
     * Raising this calls onUpgrade on existing installs; onCreate runs only for a new database, so
     * a changed schema there never reaches them.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // timer holds epoch milliseconds; INTEGER affinity keeps "order by timer" numeric although
        // OperateDataBase binds the values as strings.
        db.execSQL("create table house(id INTEGER PRIMARY KEY AUTOINCREMENT, timer INTEGER, content TEXT, state INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }
}
