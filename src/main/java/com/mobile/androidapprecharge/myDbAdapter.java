/*
 * Wraps a myDbHelper over the DatabaseHelper table: rows are added with a title, message and date,
 * read back newest Id first, and removed by Id.
 */
package com.mobile.androidapprecharge;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/** The local announcements table that DatabaseHelper creates. */
public class myDbAdapter {
    myDbHelper myhelper;

    public myDbAdapter(Context context) {
        myhelper = new myDbHelper(context);
    }

    public long insertData(String title, String message, String adddate) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.Title, title);
        values.put(DatabaseHelper.Message, message);
        values.put(DatabaseHelper.Adddate, adddate);
        // Returns the new row id, or -1 when SQLite cannot insert.
        return myhelper.getWritableDatabase().insert(DatabaseHelper.TABLE_NAME, null, values);
    }

    public Cursor getData2() {
        // Returns all columns of all rows; the caller owns the Cursor and must close it.
        return myhelper.getReadableDatabase().query(DatabaseHelper.TABLE_NAME, null, null, null, null, null, DatabaseHelper.Id + " DESC");
    }

    public int delete(String id) {
        // Returns how many rows were removed, 0 when no row has that id.
        return myhelper.getWritableDatabase().delete(DatabaseHelper.TABLE_NAME, DatabaseHelper.Id + " = ?", new String[]{id});
    }

    public static class myDbHelper extends DatabaseHelper {
        public myDbHelper(Context context) {
            super(context);
        }
    }
}
