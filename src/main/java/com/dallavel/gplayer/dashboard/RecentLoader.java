/*
 * Reads the recent table into RecentItem objects for the dashboard view. doInBackground delegates
 * to loadRecentItems, which subclasses may override. The default path queries the database through
 * the view's Context, so getView must return a DashboardContract.
 */
package com.dallavel.gplayer.dashboard;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dallavel.gplayer.comm.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import top.jaylin.mvparch.BasePresenter;

/**
 * Presenter whose doInBackground returns the recent-play list; the params are ignored.
 */
public class RecentLoader extends BasePresenter {

    public RecentLoader(DashboardContract contract) {
        super(contract);
    }

    protected List<RecentItem> loadRecentItems(Object... params) {
        return queryRecentItems();
    }

    @Override
    protected Object doInBackground(Object... params) {
        return loadRecentItems(params);
    }

    List<RecentItem> queryRecentItems() {
        Context context = ((DashboardContract) getView()).getContext();
        DatabaseHelper dbHelper = new DatabaseHelper(context, "data.db", null, 2);
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        // Column order here sets the cursor indexes read below: 0 title, 1 uri, 2 path, 3 mime
        // type, 4 cover, 5 source type, 6 music flag.
        String[] projection = {"NAME", "data", "file_path", "type", "img", "from_type","music"};
        String sortOrder = "play_time" + " DESC";
        // At most 100 rows, newest play_time first.
        String limit = 100 + "";
        Cursor cursor = database.query("recent",
                projection,
                null,
                null,
                null,
                null,
                sortOrder,
                limit);
        List<RecentItem> items = new ArrayList<>();
        // A null or empty cursor yields an empty list.
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                RecentItem item = new RecentItem();
                item.title = cursor.getString(0);
                item.uri = cursor.getString(1);
                item.filePath = cursor.getString(2);
                item.mimeType = cursor.getString(3);
                item.coverPath = cursor.getString(4);
                item.fromType = cursor.getInt(5);
                // The music column is read as text; only "true", in any letter case, gives true.
                item.isMusic= Boolean.parseBoolean(cursor.getString(6));
                items.add(item);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        dbHelper.close();

        return items;
    }
}
