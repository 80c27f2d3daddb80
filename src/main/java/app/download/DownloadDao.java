package app.download;

import android.os.CancellationSignal;

import h.TransactionRunnable;
import java.util.concurrent.RejectedExecutionException;
import n6.CancellableContinuationImpl;
import t5.CoroutineBuildersKt;
import t5.KotlinUtils;
import w3.CoroutinesRoom;
import w5.Continuation;
import w5.ContinuationInterceptor;
import w5.CoroutineContext;
import x0.RoomDatabase;
import x0.RoomSQLiteQuery;
import x0.TransactionBlock;
import x0.TransactionElement;
import x0.TransactionExecutor;
import x5.CoroutineSingletons;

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

  public final Object getAllDownloads(Continuation continuation) {
    // The argument count given to acquire must match the placeholders: 0 here, and 1 for the
    // fileUrl lookup.
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM downloads", 0);
    return CoroutinesRoom.execute(this.database, new CancellationSignal(), new DownloadQuery(this, query, 0), continuation);
  }

  public final Object getDownloadByUrl(String fileUrl, Continuation continuation) {
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM downloads WHERE fileUrl = ? LIMIT 1", 1);
    // A null url binds SQL NULL, and fileUrl = NULL is never true, so no row is returned.
    if (fileUrl == null) {
      query.bindNull(1);
    }
    else {
      query.bindString(fileUrl, 1);
    }
    return CoroutinesRoom.execute(this.database, new CancellationSignal(), new DownloadQuery(this, query, 1), continuation);
  }

  public final Object upsertDownload(DownloadEntity downloadEntity, Continuation continuation) {
    DownloadUpsert upsert = new DownloadUpsert(this, downloadEntity);
    RoomDatabase roomDatabase = this.database;
    TransactionBlock transactionBlock = new TransactionBlock(roomDatabase, upsert, null);
    TransactionElement transactionElement = (TransactionElement) continuation.getContext().get(TransactionElement.Key);
    ContinuationInterceptor transactionDispatcher;
    // If the caller is already inside a Room transaction, the upsert runs on that transaction's
    // dispatcher. This way it joins that transaction instead of opening another one on a different
    // thread.
    if (transactionElement != null) {
      transactionDispatcher = transactionElement.transactionDispatcher;
    }
    else {
      transactionDispatcher = null;
    }
    Object result;
    if (transactionDispatcher != null) {
      result = CoroutineBuildersKt.withContext(transactionDispatcher, transactionBlock, continuation);
    }
    else {
      // No transaction in progress: run the block on the database's transaction executor
      CoroutineContext context = continuation.getContext();
      CancellableContinuationImpl cancellable = new CancellableContinuationImpl(1, KotlinUtils.intercepted(continuation));
      cancellable.initCancellability();
      try {
        TransactionExecutor executor = roomDatabase.internalTransactionExecutor;
        executor.execute(new TransactionRunnable(context, cancellable, roomDatabase, transactionBlock));
      }
      catch (RejectedExecutionException e) {
        // A refused task cancels the continuation with this error, so the caller resumes with a
        // failure instead of waiting forever.
        cancellable.cancel(new IllegalStateException("Unable to acquire a thread to perform the database transaction.", e));
      }
      // This yields the suspended marker until the runnable resumes the continuation with the
      // block's result.
      result = cancellable.getResult();
      CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
    }
    return result;
  }
}
