/*
 * Defines the onlineSeed table and inserts seed rows into it without duplicating a data value.
 * DatabaseHelper runs createTableSql from onCreate, so tableName and dateColumn shape both the
 * schema and every insert.
 */
package com.dallavel.gplayer.comm.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import top.jaylin.mvparch.Logger;

public class OnlineSeedDao extends BaseDao {
    public static String tableName = "onlineSeed";

    public static String dateColumn = "date";


    /**
     * Built once at class load: changing tableName or dateColumn later alters inserts but not this
     * SQL.
     */
    public static final String createTableSql = "CREATE TABLE IF NOT EXISTS " + tableName + "(" +
            "_id integer PRIMARY KEY AUTOINCREMENT," +
            "NAME text," +
            "data text unique," +
            "type text," +
            dateColumn + " long" +
            ")";

    public static long insertOnlineSeed(Context context, String name, String data,String type) {
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            // A row with the same data makes the method return the match count instead of
            // inserting. Otherwise it returns the new row id, or -1 if the insert fails, and 0
            // after an exception.
            Cursor c = db.query(tableName, new String[]{"NAME"}, "data=?", new String[]{data}, null, null, null);
            if (c != null  && c.getCount() > 0) {
                int count = c.getCount();
                c.close();
                db.close();
                return count;
            }
            if (c != null) {
                c.close();
            }
            ContentValues cv = new ContentValues();
            cv.put("NAME", name);
            cv.put("data", data);
            cv.put("type", type);
            cv.put(dateColumn, System.currentTimeMillis());
            long lastId = db.insert(tableName, null, cv);
            db.close();
            return lastId;
        } catch (Throwable t) {
            Logger.log(t.toString());
        }

        return 0;
    }
}
