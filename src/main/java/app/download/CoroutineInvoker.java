package app.download;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

/**
 * Adapts a stored dao and entity to a one-argument call.
 */
public final class CoroutineInvoker implements Function1 {
    public final DownloadDao dao;
    public final DownloadEntity entity;

    @Override
    public final Object invoke(Object continuation) {
        Continuation typedContinuation = (Continuation) continuation;
        DownloadDao obj = this.dao;
        // The argument must be a Continuation. It is passed on with the stored dao and entity.
        return DownloadDao.upsertInTransaction(obj, entity, typedContinuation);
    }

    public CoroutineInvoker(DownloadDao dao, DownloadEntity entity) {
        this.dao = dao;
        this.entity = entity;
    }
}
