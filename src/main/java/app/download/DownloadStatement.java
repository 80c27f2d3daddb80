/*
 * A Room shared statement whose SQL is picked by kind: 0 inserts or replaces a full row, 1 and 2
 * delete rows matching a fileUrl, 3 empties the table, and any other value updates isPaused for a
 * fileUrl. bind fills the parameters from a DownloadEntity to suit kind 0 or the URL-only deletes.
 * SharedSQLiteStatement compiles the SQL once and hands it out through acquire and release.
 */
package app.download;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class DownloadStatement extends SharedSQLiteStatement {
    public final int kind;

    public DownloadStatement(RoomDatabase roomDatabase, int kind) {
        super(roomDatabase);
        this.kind = kind;
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        // Room calls this when it compiles the statement, so kind must already be set; both
        // constructors set it.
        int kind = this.kind;
        if (kind == 0) {
            // A row that conflicts on a unique or primary key is replaced instead of making the
            // insert fail.
            return "INSERT OR REPLACE INTO `downloads` (`downloadId`,`notificationId`,`fileName`,`fileUrl`,`progress`,`isPaused`,`downloadedBytes`,`totalBytes`,`downloadSpeed`) VALUES (?,?,?,?,?,?,?,?,?)";
        }
        if (kind == 1) {
            return "DELETE FROM `downloads` WHERE `fileUrl` = ?";
        }
        if (kind == 2) {
            return "DELETE from downloads where fileUrl =?";
        }
        if (kind == 3) {
            return "DELETE FROM downloads";
        }
        return "UPDATE downloads SET isPaused = ? WHERE fileUrl = ?";
    }

    public final void bind(SupportSQLiteStatement supportSQLiteStatement, DownloadEntity downloadEntity) {
        // Parameter indexes 1 to 9 follow the column order of the kind 0 INSERT, so changing
        // either list means changing both.
        if (this.kind == 0) {
            supportSQLiteStatement.bindLong(1, downloadEntity.downloadId);
            supportSQLiteStatement.bindLong(2, downloadEntity.notificationId);
            String fileName = downloadEntity.fileName;
            if (fileName == null) {
                supportSQLiteStatement.bindNull(3);
            } else {
                supportSQLiteStatement.bindString(3, fileName);
            }
            String fileUrl = downloadEntity.fileUrl;
            if (fileUrl == null) {
                supportSQLiteStatement.bindNull(4);
            } else {
                supportSQLiteStatement.bindString(4, fileUrl);
            }
            supportSQLiteStatement.bindLong(5, downloadEntity.progress);
            // SQLite has no boolean type, so the pause flag is stored as 1 or 0.
            supportSQLiteStatement.bindLong(6, downloadEntity.isPaused ? 1L : 0L);
            supportSQLiteStatement.bindLong(7, downloadEntity.downloadedBytes);
            supportSQLiteStatement.bindLong(8, downloadEntity.totalBytes);
            String downloadSpeed = downloadEntity.downloadSpeed;
            if (downloadSpeed == null) {
                supportSQLiteStatement.bindNull(9);
            } else {
                supportSQLiteStatement.bindString(9, downloadSpeed);
            }
        } else {
            // Every other kind binds only fileUrl, to parameter 1, which matches the single
            // placeholder of the delete-by-URL queries.
            String fileUrl = downloadEntity.fileUrl;
            if (fileUrl == null) {
                supportSQLiteStatement.bindNull(1);
            } else {
                supportSQLiteStatement.bindString(1, fileUrl);
            }
        }
    }

    public DownloadStatement(RoomDatabase roomDatabase, int kind, int flags) {
        super(roomDatabase);
        this.kind = kind;
    }
}
