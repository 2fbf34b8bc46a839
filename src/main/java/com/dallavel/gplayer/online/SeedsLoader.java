/*
 * Loads saved seeds from the local SQLite database, ten at a time, newest first by the date
 * column. loadData stores whether this is a refresh, then hands off to the base presenter.
 * doInBackground calls loadSeeds, which reads the offset from the first parameter unless
 * refreshing, and queryPage runs the query. A refresh always reads from offset 0.
 */
package com.dallavel.gplayer.online;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dallavel.gplayer.comm.database.DatabaseHelper;
import com.dallavel.gplayer.comm.database.OnlineSeedDao;
import com.dallavel.gplayer.online.seeds.SeedRegistry;
import com.dallavel.gplayer.online.seeds.SeedRegistry.Seed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import top.jaylin.mvparch.BasePresenter;
import top.jaylin.mvparch.Logger;

public class SeedsLoader extends BasePresenter {

    /**
     * Guards against overlapping loads. A loadSeeds call that arrives while another is running
     * throws instead of querying.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    private boolean refresh;

    public SeedsLoader(SeedsView view) {
        super(view);
    }

    @Override
    public void loadData(boolean forceReload, Object... params) {
        // Stored in a field because loadSeeds and queryPage read it later. It must be set before
        // the base presenter starts the load.
        refresh = forceReload;
        super.loadData(forceReload, params);
    }

    @Override
    protected Object doInBackground(Object... params) {
        return loadSeeds(params);
    }

    protected List<Seed> loadSeeds(Object... params) {
        if (loading.get()) throw new IllegalStateException("Is in loading");
        loading.set(true);
        int page = 0;
        if (!refresh) {
            try {
                // The first parameter must be an Integer offset. Any other type makes the cast
                // throw, which is logged here and leaves page at 0. Without refresh, that yields
                // an empty list.
                if (null != params && params.length > 0)
                    page = (int) params[0];
            } catch (Throwable e) {
                Logger.log(e);
            }
        }
        try {
            return queryPage(page);
        } finally {
            // Clears the flag even if the query throws, so later loads are not blocked.
            loading.set(false);
        }
    }


    private synchronized List<Seed> queryPage(int page) {
        // page is the number of seeds already shown, used as the OFFSET. Without refresh, 0
        // returns an empty list and never opens the database.
        if (refresh || page > 0) {
            // A new helper is opened for each page and closed below, using the view's Context, the
            // database name "data.db" and version 2.
            DatabaseHelper databaseHelper = new DatabaseHelper(((SeedsView) getView()).getContext(), "data.db", null, 2);
            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            StringBuilder sql = new StringBuilder();
            // For page 20 this builds "... ORDER BY <date> DESC  LIMIT 10 OFFSET 20", which
            // returns the 21st to 30th newest rows.
            sql.append("SELECT NAME,data FROM ")
                    .append(OnlineSeedDao.tableName).append(" ORDER BY ")
                    .append(OnlineSeedDao.dateColumn).append(" DESC")
                    .append("  LIMIT 10 OFFSET " + page);
            Cursor cursor = db.rawQuery(sql.toString(), null);
            List<SeedRegistry.Seed> seeds = new ArrayList<>();
            // An empty result skips the loop and returns an empty list. Column 0 (NAME) becomes
            // the title and column 1 (data) the content.
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String title = cursor.getString(0);
                    String content = cursor.getString(1);
                    seeds.add(new SeedRegistry.Seed(title,content));

                } while (cursor.moveToNext());
            }
            if (null != cursor) cursor.close();
            databaseHelper.close();
            return seeds;
        }
        return new ArrayList<>();
    }



}
