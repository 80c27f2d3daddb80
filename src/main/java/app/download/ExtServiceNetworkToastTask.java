/*
 * Coroutine body that shows a short Toast with a fixed non-English message, using
 * DownloadServiceExt3's application context. It does no I/O and never suspends: invoke creates a
 * fresh instance bound to the same service and runs the body once, returning Unit.
 */
package app.download;

import android.widget.Toast;

import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;
import kotlin.Unit;
import shir.film.v1.download.DownloadServiceExt3;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ExtServiceNetworkToastTask extends SuspendLambda implements Function2<Object, Object, Object> {

  public final DownloadServiceExt3 service;

  public ExtServiceNetworkToastTask(DownloadServiceExt3 downloadService2, Continuation continuation) {
    super(2, continuation);
    service = downloadService2;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
    ResultKt.throwOnFailure(result);
    // Duration 0 is Toast.LENGTH_SHORT; the text is a constant, so it carries no details about the
    // caller's state.
    Toast.makeText(service.getApplicationContext(), "\u0627\u062a\u0635\u0627\u0644 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0642\u0637\u0639 \u0634\u062f. \u062f\u0627\u0646\u0644\u0648\u062f \u0628\u0647 \u062d\u0627\u0644\u062a \u0645\u06a9\u062b \u062f\u0631\u0622\u0645\u062f.", 0).show();
    return Unit.INSTANCE;
  }

  @Override
  public final Continuation create(Object value, Continuation continuation) {
    // The scope value is ignored; only the captured service is carried into the new instance.
    return new ExtServiceNetworkToastTask(service, continuation);
  }

  @Override
  public final Object invoke(Object scope, Object continuation) {
    return ((ExtServiceNetworkToastTask)create((CoroutineScope)scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
  }
}
