package com.example.administrator.babyfirst.common.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens (and creates on first use) the app's database.
 */
public class MYSQLLiteHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "babyfirst.db";
    private static final int DB_VERSION = 1;

    public MYSQLLiteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The app keeps no rows of its own yet, so the database starts without tables.
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only version.
    }
}
