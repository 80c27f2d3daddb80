package app.download;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendingDownloadCall extends ContinuationImpl {
    public DownloadDao dao;
    public DownloadEntity entity;
    public Object result;
    public int label;

    public SuspendingDownloadCall(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Keeps the resumed result, then re-enters DownloadDao.upsertInTransaction with this object
        // as the continuation.
        this.result = result;
        // marks the continuation as resumed
        label |= 0x80000000;
        return DownloadDao.upsertInTransaction(null, null, this);
    }
}
