/*
 * Reads and writes rows of the download table, opening a writable database from a fresh
 * DatabaseHelper on each call and closing it before returning. insertDownload adds a row keyed by
 * its unique data value and returns the id that the update methods then use to pick the row. Each
 * update method changes one thing (state, file path, size offset or a named column) and returns
 * the number of rows changed.
 */
package com.dallavel.gplayer.comm.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import top.jaylin.mvparch.Logger;

public class DownloadDao extends BaseDao {

    //插入下载记录（该文件已在下载历史中时返回记录数以避免重复插入，否则返回新行id，出错返回0）
    public static long insertDownload(Context context, String fileName, String data, long fileSize,String type,String webPage) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        try {
            // Checking data first avoids the unique-constraint failure that inserting the same
            // data twice would cause.
            Cursor c = db.query("download", new String[]{"_id"},
                    "data=?", new String[]{data}, null, null, null);
            if (c != null && c.getCount() > 0) {
                int count = c.getCount();
                c.close();
                db.close();
                return count;
            }
            if (c != null) {
                c.close();
            }
            ContentValues cv = new ContentValues();
            cv.put("NAME", fileName);
            cv.put("data", data);
            cv.put("size", fileSize);
            cv.put("state", 0);
            cv.put("type", type);
            cv.put("webPage", webPage);
            cv.put("createTime", System.currentTimeMillis());
            // insert returns the new _id, or -1 when SQLite refuses the row; file_path stays null
            // until updateFilePath sets it.
            long lastId = db.insert("download", null, cv);
            db.close();
            return lastId;
        } catch (Throwable t) {
            Logger.log(t);
        }


        // Reached only after an exception; the database is closed and 0 is returned.
        db.close();
        return 0;
    }
    public static long updateState(Context context, long id, int state){
        // A null context returns -1 without touching the database; otherwise the result is the row
        // count, which is 0 when no row has this id.
        if(context == null){
            return -1;
        }
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        ContentValues cv=new ContentValues();
        cv.put("state",state);
        // Only state 2 also refreshes createTime, so that timestamp moves to the moment the row
        // entered state 2.
        if(state == 2){
            cv.put("createTime", System.currentTimeMillis());
        }
        int row = db.update("download",cv,"_id=?",new String[]{String.valueOf(id)});
        db.close();
        return row;
    }

    /**
     * Sets file_path only when the stored one is empty; a path already in the row is kept, and the
     * method returns early without writing. Closing the helper in finally also closes its database
     * on every exit.
     */
    public static long updateFilePath(Context context,long id,String filePath){
        DatabaseHelper dbHelper = null;
        try {
            dbHelper = DatabaseHelper.getInstance(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor c = db.query("download",new String[]{"file_path"},"_id=?",new String[]{String.valueOf(id)},null,null,null);
            if(c != null && c.getCount() > 0){
                c.moveToFirst();
                String path = c.getString(0);
                c.close();
                if(TextUtils.isEmpty(path)){
                    Logger.log("path not in db");
                }else {
                    Logger.log("path in db");
                    return c.getCount();
                }
            } else if (c != null) {
                c.close();
            }
            ContentValues cv=new ContentValues();
            cv.put("file_path",filePath);
            return db.update("download",cv,"_id=?",new String[]{String.valueOf(id)});
        }catch (Throwable t){
            Logger.log(t);
        }
        finally {
            if(dbHelper != null){
                dbHelper.close();
            }
        }
        return 0;
    }

    public static int updateSizeOffset(Context context, long id, long sizeOffset) {
        if (context == null) {
            return -1;
        }
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("size_offset", sizeOffset);
        int row = db.update("download", cv, "_id=?", new String[]{String.valueOf(id)});
        db.close();
        return row;
    }
    
    public static int updateDownloadColumn(Context context,String column, long id, String value){
        if (context == null) {
            return -1;
        }
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        ContentValues cv = new ContentValues();
        // column goes in as given, so it must name a download column or update throws; the value
        // is stored as text.
        cv.put(column, value);
        int row = db.update("download", cv, "_id=?", new String[]{String.valueOf(id)});
        db.close();
        return row;
    }
}
