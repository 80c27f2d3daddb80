package app.download;

import shir.film.v1.download.DownloadServiceExt2;

/**
 * Starts a download again in the service from a stored entity.
 */
public final class ResumeDownloadTask extends y5.f_2 implements f6.p_2 {
    public final DownloadServiceExt2 service;
    public final DownloadEntity item;

    public ResumeDownloadTask(DownloadServiceExt2 service, DownloadEntity item, w5.e_2 continuation) {
        super(continuation);
        this.service = service;
        this.item = item;
    }

    @Override
    public final w5.e_2 b(Object value, w5.e_2 continuation) {
        return new ResumeDownloadTask(service, item, continuation);
    }

    @Override
    public final Object g(Object scope, Object continuation) {
        ResumeDownloadTask task = (ResumeDownloadTask) b((n6.t_2) scope, (w5.e_2) continuation);
        s5.j_2 unit = s5.j_2.a;
        task.l(unit);
        return unit;
    }

    @Override
    public final Object l(Object result) {
        x5.a_2 suspended = x5.a_2.COROUTINE_SUSPENDED;
        n6.u_2.b0(result);

        String downloadUrl = this.item.fileUrl;
        String fileName = this.item.fileName;
        int identifier = DownloadServiceExt2.DEFAULT_ID;
        // Only the entity's URL and file name are passed. The stored progress and byte counts are
        // not used here.
        this.service.startDownload(downloadUrl, fileName);
        return s5.j_2.a;
    }
}
