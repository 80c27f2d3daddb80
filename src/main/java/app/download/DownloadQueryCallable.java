/*
 * Runs a prepared Room query against the DAO's database and turns rows into DownloadEntity
 * objects, either all of them as an ArrayList or just the first. Both branches map the same nine
 * columns by name. Both also close the cursor and release the query when done, so one instance
 * serves a single call. The kind chosen at construction fixes which shape call() returns.
 */
package app.download;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class DownloadQueryCallable implements Callable {
    public final int kind;
    public final DownloadDao dao;
    public final RoomSQLiteQuery query;

    // 0: every matching download as a list, otherwise: the first matching download or null
    @Override
    public final Object call() {
        switch (kind) {
            case 0:
                {
                    // The false argument keeps Room from copying the cursor into memory, and the
                    // null means no cancellation signal is used.
                    Cursor cursor = DBUtil.query(dao.database, query, false, null);
                    ArrayList list;
                    try {
                        // Column positions are looked up once by name before any row is read; each
                        // lookup throws IllegalArgumentException if the result lacks that column,
                        // so the query must select all nine.
                        int i1 = CursorUtil.getColumnIndexOrThrow(cursor, "downloadId");
                        int i2 = CursorUtil.getColumnIndexOrThrow(cursor, "notificationId");
                        int i3 = CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
                        int i4 = CursorUtil.getColumnIndexOrThrow(cursor, "fileUrl");
                        int i5 = CursorUtil.getColumnIndexOrThrow(cursor, "progress");
                        int i6 = CursorUtil.getColumnIndexOrThrow(cursor, "isPaused");
                        int i7 = CursorUtil.getColumnIndexOrThrow(cursor, "downloadedBytes");
                        int i8 = CursorUtil.getColumnIndexOrThrow(cursor, "totalBytes");
                        int i9 = CursorUtil.getColumnIndexOrThrow(cursor, "downloadSpeed");
                        // getCount() sizes the list up front; an empty result gives an empty list,
                        // not null.
                        list = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            int downloadId = cursor.getInt(i1);
                            int notificationId = cursor.getInt(i2);
                            // Text columns may hold SQL NULL, which is checked before getString
                            // and kept as null.
                            String fileName = cursor.isNull(i3) ? null : cursor.getString(i3);
                            String fileUrl = cursor.isNull(i4) ? null : cursor.getString(i4);
                            int progress = cursor.getInt(i5);
                            // isPaused is stored as an integer: 0 reads as false, any other value
                            // as true.
                            boolean isPaused = cursor.getInt(i6) != 0;
                            long downloadedBytes = cursor.getLong(i7);
                            long totalBytes = cursor.getLong(i8);
                            String downloadSpeed = cursor.isNull(i9) ? null : cursor.getString(i9);
                            list.add(new DownloadEntity(downloadId, notificationId, fileName, fileUrl, progress, isPaused, downloadedBytes, totalBytes, downloadSpeed));
                        }
                    } finally {
                        // Runs even if reading throws, so the cursor is closed and query.release() is
                        // called on every path.
                        cursor.close();
                        // release() hands the query object back to Room, so this instance should
                        // run only once.
                        query.release();
                    }
                    return list;
                }
            default:
                {
                    Cursor cursor = DBUtil.query(dao.database, query, false, null);
                    try {
                        int i1 = CursorUtil.getColumnIndexOrThrow(cursor, "downloadId");
                        int i2 = CursorUtil.getColumnIndexOrThrow(cursor, "notificationId");
                        int i3 = CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
                        int i4 = CursorUtil.getColumnIndexOrThrow(cursor, "fileUrl");
                        int i5 = CursorUtil.getColumnIndexOrThrow(cursor, "progress");
                        int i6 = CursorUtil.getColumnIndexOrThrow(cursor, "isPaused");
                        int i7 = CursorUtil.getColumnIndexOrThrow(cursor, "downloadedBytes");
                        int i8 = CursorUtil.getColumnIndexOrThrow(cursor, "totalBytes");
                        int i9 = CursorUtil.getColumnIndexOrThrow(cursor, "downloadSpeed");
                        Object result;
                        // Only the first row is read; moveToFirst returns false on an empty
                        // result, which yields null.
                        if (cursor.moveToFirst()) {
                            int downloadId = cursor.getInt(i1);
                            int notificationId = cursor.getInt(i2);
                            String fileName = cursor.isNull(i3) ? null : cursor.getString(i3);
                            String fileUrl = cursor.isNull(i4) ? null : cursor.getString(i4);
                            int progress = cursor.getInt(i5);
                            boolean isPaused = cursor.getInt(i6) != 0;
                            long downloadedBytes = cursor.getLong(i7);
                            long totalBytes = cursor.getLong(i8);
                            String downloadSpeed = cursor.isNull(i9) ? null : cursor.getString(i9);
                            result = new DownloadEntity(downloadId, notificationId, fileName, fileUrl, progress, isPaused, downloadedBytes, totalBytes, downloadSpeed);
                        } else {
                            result = null;
                        }
                        // Returning inside try still runs the finally block, so the cursor is
                        // closed after the entity is built.
                        return result;
                    } finally {
                        cursor.close();
                        query.release();
                    }
                }
        }
    }

    /**
     * The query belongs to this callable from here on, since call() releases it.
     */
    public DownloadQueryCallable(DownloadDao dao, RoomSQLiteQuery query, int kind) {
        this.kind = kind;
        this.dao = dao;
        this.query = query;
    }
}
