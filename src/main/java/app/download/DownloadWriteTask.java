/*
 * Callable that performs one write for DownloadDao. Kind 0 inserts or replaces the entity through
 * the DAO's insert statement; any other kind deletes the rows with the entity's fileUrl through
 * its delete statement. Both paths take the same steps: refuse the main thread, open a
 * transaction, acquire and bind the shared statement, run it, release it, mark success, then end
 * the transaction. call runs execute and returns Unit, which is how upsertInTransaction hands the
 * write to Room.
 */
package app.download;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import kotlin.Unit;

import java.util.concurrent.Callable;

public final class DownloadWriteTask implements Callable {
  public final int kind;
  public final DownloadDao dao;
  public final DownloadEntity entity;

  public DownloadWriteTask(DownloadDao downloadDao, DownloadEntity downloadEntity, int kind) {
    this.kind = kind;
    this.dao = downloadDao;
    this.entity = downloadEntity;
  }

  public final Unit execute() {
    Unit unit = Unit.INSTANCE;
    int kind = this.kind;
    DownloadEntity entity = this.entity;
    DownloadDao dao = this.dao;
    switch (kind) {
      case 0:
        RoomDatabase roomDatabase = dao.database;
        // Room throws here on the main thread, so this task must run on a background executor.
        roomDatabase.assertNotMainThread();
        roomDatabase.beginTransaction();
        try {
          DownloadStatement downloadStatement = dao.insertStatement;
          SupportSQLiteStatement acquire = downloadStatement.acquire();
          try {
            switch (downloadStatement.kind) {
              case 0:
                downloadStatement.bind(acquire, entity);
                break;
              default:
                downloadStatement.bind(acquire, entity);
                break;
            }
            // If binding or the insert throws, setTransactionSuccessful below is skipped and
            // endTransaction rolls the write back.
            acquire.executeInsert();
          } finally {
            // Released in finally, even on failure, so the shared compiled statement can be handed
            // out again.
            downloadStatement.release(acquire);
          }
          roomDatabase.getOpenHelper().getWritableDatabase().setTransactionSuccessful();
        } finally {
          // When this task runs inside an outer transaction, as it does under upsertInTransaction,
          // this call only closes the nested level, and the row is committed with the outer
          // transaction.
          roomDatabase.endTransaction();
        }
        return unit;
      default:
        RoomDatabase roomDatabase2 = dao.database;
        roomDatabase2.assertNotMainThread();
        roomDatabase2.beginTransaction();
        try {
          DownloadStatement downloadStatement2 = dao.deleteStatement;
          SupportSQLiteStatement acquire2 = downloadStatement2.acquire();
          try {
            switch (downloadStatement2.kind) {
              case 0:
                downloadStatement2.bind(acquire2, entity);
                break;
              default:
                downloadStatement2.bind(acquire2, entity);
                break;
            }
            acquire2.executeUpdateDelete();
          } finally {
            downloadStatement2.release(acquire2);
          }
          roomDatabase2.getOpenHelper().getWritableDatabase().setTransactionSuccessful();
        } finally {
          roomDatabase2.endTransaction();
        }
        return unit;
    }
  }

  @Override // java.util.concurrent.Callable
  public final Object call() {
    int kind = this.kind;
    Unit unit = Unit.INSTANCE;
    switch (kind) {
      case 0:
        execute();
        return unit;
      default:
        execute();
        return unit;
    }
  }
}
