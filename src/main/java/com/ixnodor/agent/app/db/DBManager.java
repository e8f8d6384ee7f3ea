package com.ixnodor.agent.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixnodor.agent.app.log.CLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The agent's record store: one SQLite table of records waiting for upload.
 */
public class DBManager {
    private static final String DB_NAME = "ixnodor_agent.db";
    private static final String TABLE = "events";
    private static volatile SQLiteOpenHelper helper;

    public static synchronized void initDB(Context context) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " type TEXT NOT NULL, event TEXT NOT NULL, timestamp INTEGER NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized void insert(String json, String type, long time) {
        if (helper == null || json == null || type == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("type", type);
            values.put("event", json);
            values.put("timestamp", time);
            helper.getWritableDatabase().insert(TABLE, null, values);
        } catch (Exception e) {
            CLog.e("DB insert Exception = ", e);
        }
    }

    public static synchronized int getEventsCount() {
        if (helper == null) {
            return 0;
        }
        try (Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            CLog.e("DB count Exception = ", e);
        }
        return 0;
    }

    /**
     * The oldest n records, in the order they were stored.
     */
    public static synchronized List<MEvent> getEvents(int n) {
        List<MEvent> events = new ArrayList<MEvent>();
        if (helper == null) {
            return events;
        }
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE,
                new String[]{"_id", "type", "event", "timestamp"}, null, null, null, null,
                "_id ASC", String.valueOf(n))) {
            while (cursor.moveToNext()) {
                events.add(new MEvent(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3)));
            }
        } catch (Exception e) {
            CLog.e("DB query Exception = ", e);
        }
        return events;
    }

    public static synchronized void deleteCommentsByIds(List<Long> ids) {
        if (helper == null || ids == null) {
            return;
        }
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            for (Long id : ids) {
                db.delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
            }
        } catch (Exception e) {
            CLog.e("DB delete Exception = ", e);
        }
    }

    /**
     * Deletes every record older than time.
     */
    public static synchronized void deleteCommentsByTime(long time) {
        delete("timestamp < ?", new String[]{String.valueOf(time)});
    }

    /**
     * Deletes the records of one type older than time.
     */
    public static synchronized void deleteCommentsByTime(long time, String type) {
        delete("timestamp < ? AND type = ?", new String[]{String.valueOf(time), type});
    }

    private static void delete(String where, String[] args) {
        if (helper == null) {
            return;
        }
        try {
            helper.getWritableDatabase().delete(TABLE, where, args);
        } catch (Exception e) {
            CLog.e("DB delete Exception = ", e);
        }
    }
}
