/*
 * Displays a fixed short toast message through the application context of a DownloadServiceExt2
 * when used as a coroutine body. create binds a new instance to a continuation, and invoke runs
 * invokeSuspend on it directly because the body has no suspension point.
 */
package app.download;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import android.widget.Toast;

import shir.film.v1.download.DownloadServiceExt2;

public final class ConnectionLostToastCopy extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DownloadServiceExt2 service;

    public ConnectionLostToastCopy(DownloadServiceExt2 service, Continuation continuation) {
        super(2, continuation);
        this.service = service;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ConnectionLostToastCopy(service, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // create copies the stored service into the new instance, which is then cast back to this
        // class to run it.
        Object f = create((CoroutineScope) scope, (Continuation) continuation);
        ConnectionLostToastCopy toast = (ConnectionLostToastCopy) f;
        Unit unit = Unit.INSTANCE;
        toast.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed result is rethrown before the toast is built.
        ResultKt.throwOnFailure(result);
        // The 0 passed as length is Toast.LENGTH_SHORT; this must run on a thread that has a
        // Looper.
        Toast
            .makeText(
                this.service.getApplicationContext(),
                "اتصال اینترنت قطع شد. دانلود به حالت مکث درآمد.",
                (0)
            )
            .show();
        return Unit.INSTANCE;
    }
}
