package app.download;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Reads download rows from a prepared query. kind picks a list result or a single result.
 */
public final class DownloadQueryCallable implements Callable {
    public final int kind;
    public final DownloadDao dao;
    public final x0.c0_2 query;

    // 0: every matching download as a list, otherwise: the first matching download or null
    @Override
    public final Object call() {
        switch (kind) {
            case 0:
                {
                    // Column indexes are resolved by name once before rows are read, so column
                    // order in the query does not matter.
                    Cursor cursor = n6.u_2.P(dao.db, query);
                    ArrayList list;
                    try {
                        int i1 = n2.h_2.i(cursor, "downloadId");
                        int i2 = n2.h_2.i(cursor, "notificationId");
                        int i3 = n2.h_2.i(cursor, "fileName");
                        int i4 = n2.h_2.i(cursor, "fileUrl");
                        int i5 = n2.h_2.i(cursor, "progress");
                        int i6 = n2.h_2.i(cursor, "isPaused");
                        int i7 = n2.h_2.i(cursor, "downloadedBytes");
                        int i8 = n2.h_2.i(cursor, "totalBytes");
                        int i9 = n2.h_2.i(cursor, "downloadSpeed");
                        // The list is sized to the row count up front. An empty result gives an
                        // empty list, never null.
                        list = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            int downloadId = cursor.getInt(i1);
                            int notificationId = cursor.getInt(i2);
                            // Text columns may be NULL and are read as null instead of calling
                            // getString.
                            String fileName = cursor.isNull(i3) ? null : cursor.getString(i3);
                            String fileUrl = cursor.isNull(i4) ? null : cursor.getString(i4);
                            int progress = cursor.getInt(i5);
                            // isPaused is stored as an integer, and any nonzero value means
                            // paused.
                            boolean isPaused = cursor.getInt(i6) != 0;
                            long downloadedBytes = cursor.getLong(i7);
                            long totalBytes = cursor.getLong(i8);
                            String downloadSpeed = cursor.isNull(i9) ? null : cursor.getString(i9);
                            list.add(new DownloadEntity(downloadId, notificationId, fileName, fileUrl, progress, isPaused, downloadedBytes, totalBytes, downloadSpeed));
                        }
                    } finally {
                        // Runs even if reading throws, so the cursor is closed and query.b() is
                        // called on every path.
                        cursor.close();
                        query.b();
                    }
                    return list;
                }
            default:
                {
                    Cursor cursor = n6.u_2.P(dao.db, query);
                    try {
                        int i1 = n2.h_2.i(cursor, "downloadId");
                        int i2 = n2.h_2.i(cursor, "notificationId");
                        int i3 = n2.h_2.i(cursor, "fileName");
                        int i4 = n2.h_2.i(cursor, "fileUrl");
                        int i5 = n2.h_2.i(cursor, "progress");
                        int i6 = n2.h_2.i(cursor, "isPaused");
                        int i7 = n2.h_2.i(cursor, "downloadedBytes");
                        int i8 = n2.h_2.i(cursor, "totalBytes");
                        int i9 = n2.h_2.i(cursor, "downloadSpeed");
                        Object result;
                        // Only the first row is read. Further rows are ignored, and no rows gives
                        // null.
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
                        return result;
                    } finally {
                        // The return value is built before this block runs, so the entity is
                        // complete when the cursor closes.
                        cursor.close();
                        query.b();
                    }
                }
        }
    }

    /**
     * Any kind other than 0 takes the single-row branch.
     */
    public DownloadQueryCallable(DownloadDao dao, x0.c0_2 query, int kind) {
        this.kind = kind;
        this.dao = dao;
        this.query = query;
    }
}
