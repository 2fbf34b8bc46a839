/*
 * Opens the SQLite file data.db at schema version 2 and creates its tables. getInstance returns a
 * new helper on every call, so each DAO method works with its own helper and closes the database
 * itself. onCreate builds the recent, onlineSeed and download tables. onUpgrade only creates
 * download when it is missing, whatever the old version, and leaves the other tables as they are.
 */
package com.dallavel.gplayer.comm.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import top.jaylin.mvparch.Logger;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static DatabaseHelper getInstance(Context context) {
        return new DatabaseHelper(context, "data.db", null, 2);
    }
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The unique data and file_path columns make an insert fail when its value is already in
        // another row.
        db.execSQL("CREATE TABLE IF NOT EXISTS recent(_id integer PRIMARY KEY AUTOINCREMENT,NAME text,data text unique,img text,file_path text unique,type text,duration long,play_time long,from_type integer,is_sd_card_file text,music text)");
        db.execSQL(OnlineSeedDao.createTableSql);
        db.execSQL("CREATE TABLE IF NOT EXISTS download(_id integer PRIMARY KEY AUTOINCREMENT,NAME text,data text unique,file_path text unique,type text,webPage text,createTime long,size long,size_offset long,state integer default 0)");
        Logger.log("onCreate database");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.log("onUpgrade dataBase");
        db.execSQL("CREATE TABLE IF NOT EXISTS download(_id integer PRIMARY KEY AUTOINCREMENT,NAME text,data text unique,file_path text unique,type text,webPage text,createTime long,size long,size_offset long,state integer default 0)");

    }

}
