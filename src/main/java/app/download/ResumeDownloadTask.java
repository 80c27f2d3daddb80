/*
 * Restarts a download as a coroutine body by passing a stored entity's URL and file name to
 * DownloadServiceExt2.startDownload. create binds a copy to a continuation, and invoke runs
 * invokeSuspend at once, since it never suspends.
 */
package app.download;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import shir.film.v1.download.DownloadServiceExt2;

public final class ResumeDownloadTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DownloadServiceExt2 service;
    public final DownloadEntity item;

    public ResumeDownloadTask(DownloadServiceExt2 service, DownloadEntity item, Continuation continuation) {
        super(2, continuation);
        this.service = service;
        this.item = item;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ResumeDownloadTask(service, item, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // The copy carries the same service and entity; invokeSuspend's return value is dropped in
        // favour of Unit.
        ResumeDownloadTask task = (ResumeDownloadTask) create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        task.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed incoming result is rethrown here, so startDownload is not reached.
        ResultKt.throwOnFailure(result);

        String downloadUrl = this.item.fileUrl;
        String fileName = this.item.fileName;
        int identifier = DownloadServiceExt2.DEFAULT_ID;
        // Only the URL and file name go to the service; progress and byte counts in the entity are
        // not passed.
        this.service.startDownload(downloadUrl, fileName);
        return Unit.INSTANCE;
    }
}
