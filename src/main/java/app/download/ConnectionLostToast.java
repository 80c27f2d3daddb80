/*
 * Shows a short toast with a fixed text message, using the application context of the given
 * DownloadServiceExt2, when run as a coroutine body. Coroutine machinery calls create to get a
 * fresh instance bound to a continuation. invoke then runs that instance's invokeSuspend straight
 * through, since it never suspends.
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

public final class ConnectionLostToast extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DownloadServiceExt2 service;

    public ConnectionLostToast(DownloadServiceExt2 service, Continuation continuation) {
        super(2, continuation);
        this.service = service;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ConnectionLostToast(service, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Each call works on a new instance from create; the value invokeSuspend returns is
        // dropped and Unit is returned instead.
        ConnectionLostToast task = (ConnectionLostToast) create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        task.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows the carried exception if the incoming result is a failure, so no toast is shown
        // in that case.
        ResultKt.throwOnFailure(result);
        // Length 0 is Toast.LENGTH_SHORT; Toast.makeText needs a thread with a Looper, such as the
        // main thread.
        Toast
            .makeText(
                this.service.getApplicationContext(),
                "\u0627\u062a\u0635\u0627\u0644 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0642\u0637\u0639 \u0634\u062f. \u062f\u0627\u0646\u0644\u0648\u062f \u0628\u0647 \u062d\u0627\u0644\u062a \u0645\u06a9\u062b \u062f\u0631\u0622\u0645\u062f.",
                (0)
            )
            .show();
        return Unit.INSTANCE;
    }
}
