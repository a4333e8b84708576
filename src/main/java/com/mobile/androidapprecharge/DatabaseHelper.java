/*
 * Creates and opens Notifications.db with a single table, tblNotifications, that holds an
 * autoincrement Id, a required Title, an optional Message and an Adddate. The public constants
 * give the table and column names for queries.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {


    public static final String TABLE_NAME = "tblNotifications";
    public static final String Id = "Id";
    public static final String Title = "Title";
    public static final String Message = "Message";
    public static final String Adddate = "Adddate";
    //initializing values for database like name version number

    static final String DB_NAME = "Notifications.db";
    static final int DB_VERSION = 1;
    /**
     * SQLite gives the DateTime type NUMERIC affinity, so Adddate stores whatever value is
     * inserted.
     */
    private static final String CREATE_TABLE = "create table " + TABLE_NAME + "(" + Id
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + Title + " TEXT NOT NULL, " + Message + " TEXT,"
            + Adddate + " DateTime);";




    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //on creation of table executing the query
        db.execSQL(CREATE_TABLE);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // On any version change the table is dropped and rebuilt, so all stored notifications are
        // lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
