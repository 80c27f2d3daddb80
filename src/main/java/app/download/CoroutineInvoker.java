package app.download;

/**
 * Adapts a stored dao and entity to a one-argument call.
 */
public final class CoroutineInvoker implements f6.l_2 {
    public final DownloadDao dao;
    public final DownloadEntity entity;

    @Override
    public final Object invoke(Object continuation) {
        w5.e_2 typedContinuation = (w5.e_2) continuation;
        DownloadDao obj = this.dao;
        // The argument must be a w5.e_2. It is passed on with the stored dao and entity.
        return n6.u_2.G(obj, entity, typedContinuation);
    }

    public CoroutineInvoker(DownloadDao dao, DownloadEntity entity) {
        this.dao = dao;
        this.entity = entity;
    }
}
