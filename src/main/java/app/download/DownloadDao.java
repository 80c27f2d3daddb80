package app.download;

import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import java.util.List;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

/**
 * Data access for the downloads table. Its statements are built once here and shared by every
 * later call.
 */
public final class DownloadDao {
  public final RoomDatabase database;
  public final DownloadStatement insertStatement;
  public final DownloadStatement deleteStatement;
  public final DownloadStatement deleteByUrlStatement;

  public DownloadDao(RoomDatabase roomDatabase) {
    this.database = roomDatabase;
    this.insertStatement = new DownloadStatement(roomDatabase, 0);
    this.deleteStatement = new DownloadStatement(roomDatabase, 1);
    this.deleteByUrlStatement = new DownloadStatement(roomDatabase, 2, 0);
    new DownloadStatement(roomDatabase, 3, 0);
    new DownloadStatement(roomDatabase, 4, 0);
  }

  public final Object getAllDownloads(Continuation<? super List<DownloadEntity>> continuation) {
    // The argument count given to acquire must match the placeholders: 0 here, and 1 for the
    // fileUrl lookup.
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM downloads", 0);
    return CoroutinesRoom.execute(this.database, false, new CancellationSignal(), new DownloadQueryCallable(this, query, 0), continuation);
  }

  public final Object getDownloadByUrl(String fileUrl, Continuation<? super DownloadEntity> continuation) {
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM downloads WHERE fileUrl = ? LIMIT 1", 1);
    // A null url binds SQL NULL, and fileUrl = NULL is never true, so no row is returned.
    if (fileUrl == null) {
      query.bindNull(1);
    }
    else {
      query.bindString(1, fileUrl);
    }
    return CoroutinesRoom.execute(this.database, false, new CancellationSignal(), new DownloadQueryCallable(this, query, 1), continuation);
  }

  public final Object upsertDownload(DownloadEntity downloadEntity, Continuation<? super Unit> continuation) {
    // upsertInTransaction runs inside a Room transaction (withTransaction).
    // If the caller is already inside a Room transaction, the upsert runs on that transaction's
    // dispatcher. This way it joins that transaction instead of opening another one on a different
    // thread.
    // With no transaction in progress, it runs on the database's transaction executor.
    return RoomDatabaseKt.withTransaction(this.database, new CoroutineInvoker(this, downloadEntity), continuation);
  }

  /**
   * The upsert's body: rows are told apart by fileUrl, so an entity whose URL already has a row is
   * written under that row's downloadId and replaces it. Written as a state machine whose state
   * lives in SuspendingDownloadCall, which re-enters here when a suspended call resumes.
   */
  public static Object upsertInTransaction(DownloadDao dao, DownloadEntity entity, Continuation continuation) {
    SuspendingDownloadCall call;
    if (continuation instanceof SuspendingDownloadCall && (((SuspendingDownloadCall) continuation).label & Integer.MIN_VALUE) != 0) {
      call = (SuspendingDownloadCall) continuation;
      call.label -= Integer.MIN_VALUE;
    } else {
      call = new SuspendingDownloadCall(continuation);
    }
    Object result = call.result;
    switch (call.label) {
      case 0:
        ResultKt.throwOnFailure(result);
        call.dao = dao;
        call.entity = entity;
        call.label = 1;
        result = dao.getDownloadByUrl(entity.fileUrl, call);
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
          return result;
        }
        break;
      case 1:
        dao = call.dao;
        entity = call.entity;
        ResultKt.throwOnFailure(result);
        break;
      case 2:
        ResultKt.throwOnFailure(result);
        return Unit.INSTANCE;
      default:
        throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
    }
    DownloadEntity existing = (DownloadEntity) result;
    // 510 keeps every field of the new entity but its downloadId, which is the stored row's.
    DownloadEntity row = existing == null ? entity : DownloadEntity.copy$default(entity, existing.downloadId, false, 0L, null, 510);
    call.label = 2;
    result = CoroutinesRoom.execute(dao.database, true, new DownloadWriteTask(dao, row, 0), call);
    if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
      return result;
    }
    return Unit.INSTANCE;
  }
}
