/*
 * Creates the app's SQLite database and hands out handles to it through one shared
 * SQLiteOpenHelper. getInstance builds the helper on first call, and onCreate builds the four
 * tables the first time the file is opened. Both getters return the helper's single cached
 * database after adding a reference to it, so closing one handle drops one reference while the
 * helper's own reference keeps the connection open.
 */
package com.sellerex.lectures_bayanat.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens audio_db.db with the tables of DbTables. Every handle it gives out holds a reference of
 * its own, so a screen that closes its handle leaves the handles of the other screens open.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "audio_db.db";
    private static final int DATABASE_VERSION = 1;
    private static DbHelper instance;

    /**
     * synchronized so two threads calling at once cannot build two helpers over the same file;
     * keeping only the application context means the static field never holds an Activity.
     */
    public static synchronized DbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DbHelper(Context context) {
        // No cursor factory, version 1; raising the version makes SQLiteOpenHelper call onUpgrade
        // the next time an existing database is opened.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // files columns follow the DbTables.Files positions 0 to 14.
        db.execSQL("CREATE TABLE " + DbTables.Files.TABLE_NAME + " ("
                + DbTables.Files.FILES_ID + " INTEGER PRIMARY KEY, "
                + DbTables.Files.USER_ID + " INTEGER, "
                + DbTables.Files.TITLE + " TEXT, "
                + DbTables.Files.URL + " TEXT, "
                + DbTables.Files.SIZE + " TEXT, "
                + DbTables.Files.IS_FAVOURITE + " INTEGER DEFAULT 0, "
                + DbTables.Files.TYPE + " TEXT, "
                + DbTables.Files.LENGTH + " TEXT, "
                + DbTables.Files.LANGUAGE + " TEXT, "
                + DbTables.Files.IMAGE + " TEXT, "
                + DbTables.Files.VIEWS + " INTEGER DEFAULT 0, "
                + DbTables.Files.OFFLINE + " INTEGER DEFAULT 0, "
                + DbTables.Files.CREATED_AT + " TEXT, "
                + DbTables.Files.UPDATED_AT + " TEXT, "
                + DbTables.Files.LANGUAGE_CODE + " TEXT, "
                + DbTables.Files.IS_HIDDEN + " INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE " + DbTables.Users.TABLE_NAME + " ("
                + DbTables.Users.USER_ID + " INTEGER PRIMARY KEY, "
                + DbTables.Users.USER_NAME + " TEXT, "
                + DbTables.Users.USER_IMAGE + " TEXT, "
                + DbTables.Users.CREATED_AT + " TEXT, "
                + DbTables.Users.UPDATED_AT + " TEXT, "
                + DbTables.Users.SPEECHES_COUNT + " INTEGER)");
        db.execSQL("CREATE TABLE " + DbTables.Category.TABLE_NAME + " ("
                + DbTables.Category.CATEGORYID + " INTEGER PRIMARY KEY, "
                + DbTables.Category.CATEGORY_TITLE + " TEXT, "
                + DbTables.Category.PARENT_ID + " TEXT)");
        // Links files to categories; it declares no key, so nothing in the schema rejects a
        // repeated file and category pair.
        db.execSQL("CREATE TABLE " + DbTables.CategoryFile.TABLE_NAME + " ("
                + DbTables.CategoryFile.FILE_ID + " INTEGER, "
                + DbTables.CategoryFile.CATEGORY_ID + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase database = super.getWritableDatabase();
        // super returns the same object on every call, so the count is what matters: the helper
        // holds 1, two screens raise it to 3, one closes, 2 remain and the database stays open.
        database.acquireReference();
        return database;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase database = super.getReadableDatabase();
        // Counted the same way as getWritableDatabase, so readable and writable handles are both
        // closed with close().
        database.acquireReference();
        return database;
    }
}
