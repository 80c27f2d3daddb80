package app.download;

public final class SuspendingDownloadCall extends y5.c_2 {
    public DownloadDao dao;
    public DownloadEntity entity;
    public Object result;
    public int label;

    public SuspendingDownloadCall(w5.e_2 continuation) {
        super(continuation);
    }

    @Override
    public final Object l(Object result) {
        // Keeps the resumed result, then re-enters n6.u_2.G with this object as the continuation.
        this.result = result;
        // marks the continuation as resumed
        label |= 0x80000000;
        return n6.u_2.G(null, null, this);
    }
}
