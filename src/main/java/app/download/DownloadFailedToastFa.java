/*
 * Shows a short toast for a failed download, made of a fixed prefix followed by the stored
 * exception's message, using the application context of a DownloadServiceExt3. create binds a copy
 * to a continuation, and invoke runs invokeSuspend straight through because it never suspends.
 */
package app.download;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import android.widget.Toast;

import shir.film.v1.download.DownloadServiceExt3;

public final class DownloadFailedToastFa extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DownloadServiceExt3 service;
    public final Exception error;

    public DownloadFailedToastFa(DownloadServiceExt3 service, Exception error, Continuation continuation) {
        super(2, continuation);
        this.service = service;
        this.error = error;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new DownloadFailedToastFa(service, error, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // The new instance carries the same service and error; invokeSuspend's own return value is
        // dropped for Unit.
        DownloadFailedToastFa task = (DownloadFailedToastFa) create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        task.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows the exception carried by a failed result, so no toast appears then.
        ResultKt.throwOnFailure(result);
        // A null exception message is appended as the text "null"; the 0 is Toast.LENGTH_SHORT.
        Toast
            .makeText(
                service.getApplicationContext(),
                "دانلود ناموفق: " + error.getMessage(),
                (0)
            )
            .show();
        return Unit.INSTANCE;
    }
}
