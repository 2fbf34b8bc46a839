/*
 * Checks the app's SQLite schema and its two DAOs through raw queries. query is shared with the
 * other tests: it reads from the DatabaseHelper singleton, joins each row's columns with commas
 * and ends each row with a semicolon. The tests check the column lists of both tables, and that a
 * version-1 file holding only the seed table gains the download table. They also check that an
 * insert skips a URL already stored and that each update changes one column.
 */
package com.dallavel.gplayer.comm.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The rows of a query as "a,b;c,d;". */
    public static String query(Context context, String sql, String... args) {
        StringBuilder sb = new StringBuilder();
        // Every column is read as a string. A SQL NULL comes back as null, which
        // StringBuilder.append writes as "null". No rows at all gives the empty string, which
        // other tests use to show a row is gone.
        Cursor c = DatabaseHelper.getInstance(context).getReadableDatabase().rawQuery(sql, args);
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                sb.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "," : ";");
            }
        }
        c.close();
        return sb.toString();
    }

    @Test
    public void helperCreatesTheTablesAndAnUpgradeAddsTheDownloadTable() {
        String download = "_id;NAME;data;file_path;type;webPage;createTime;size;size_offset;state;";
        assertEquals(download, query(app, "SELECT name FROM pragma_table_info('download')"));
        assertEquals("_id;NAME;data;type;date;", query(app, "SELECT name FROM pragma_table_info(?)", OnlineSeedDao.tableName));
        // The file is deleted and rebuilt at version 1 with only the seed table. The next query,
        // opened through the helper, must then find the full download table.
        app.deleteDatabase("data.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("data.db"), null);
        old.execSQL(OnlineSeedDao.createTableSql);
        old.setVersion(1);
        old.close();
        assertEquals(download, query(app, "SELECT name FROM pragma_table_info('download')"));
    }

    @Test
    public void aDownloadIsStoredOnceThenUpdatedAndRead() {
        long id = DownloadDao.insertDownload(app, "a.mp4", "http://127.0.0.1/a.mp4", 1000, "video/mp4", "http://127.0.0.1/");
        // A second insert with the same data URL returns 1, and the query shows the first row's
        // name, size and webPage unchanged.
        assertEquals(1, DownloadDao.insertDownload(app, "b.mp4", "http://127.0.0.1/a.mp4", 5, "video/mp4", null));
        assertEquals("a.mp4,1000,video/mp4,http://127.0.0.1/,0;",
                query(app, "SELECT NAME, size, type, webPage, state FROM download"));

        assertEquals(1, DownloadDao.updateFilePath(app, id, "/d/a.mp4"));
        // A file path, once set, is kept: the query below still reads /d/a.mp4.
        DownloadDao.updateFilePath(app, id, "/d/other.mp4");
        assertEquals(1, DownloadDao.updateSizeOffset(app, id, 400));
        assertEquals(1, DownloadDao.updateState(app, id, 1));
        assertEquals(1, DownloadDao.updateDownloadColumn(app, "NAME", id, "c.mp4"));
        assertEquals("c.mp4,/d/a.mp4,400,1;", query(app, "SELECT NAME, file_path, size_offset, state FROM download WHERE _id = ?", String.valueOf(id)));
        // createTime is zeroed first, so the positive value read afterwards shows that moving to
        // state 2 writes the current time.
        DownloadDao.updateDownloadColumn(app, "createTime", id, "0");
        DownloadDao.updateState(app, id, 2);
        assertTrue(Long.parseLong(query(app, "SELECT createTime FROM download WHERE state = 2").replace(";", "")) > 0);
    }

    @Test
    public void aSeedInsertedTwiceStaysOneRow() {
        long id = OnlineSeedDao.insertOnlineSeed(app, "clip.mp4", "http://127.0.0.1/clip.mp4", "mp4");
        assertTrue(id > 0);
        // The repeated URL returns 1 again, and the stored name stays clip.mp4.
        assertEquals(1, OnlineSeedDao.insertOnlineSeed(app, "again.mp4", "http://127.0.0.1/clip.mp4", "mp4"));
        assertEquals("clip.mp4,mp4;", query(app, "SELECT NAME, type FROM onlineSeed"));
    }
}
