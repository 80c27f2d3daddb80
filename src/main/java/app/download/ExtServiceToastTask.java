/*
 * Coroutine body that shows a short Toast with a fixed non-English message, using
 * DownloadServiceExt3's application context. Unlike DownloadFailedToast it takes no exception, so
 * no error details reach the user. invoke builds a fresh instance for the same service and runs
 * the body at once; the body never suspends.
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

public final class ExtServiceToastTask extends SuspendLambda implements Function2<Object, Object, Object> {

  public final DownloadServiceExt3 service;

  public ExtServiceToastTask(DownloadServiceExt3 downloadService2, Continuation continuation) {
    super(2, continuation);
    service = downloadService2;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
    ResultKt.throwOnFailure(result);
    // Duration 0 is Toast.LENGTH_SHORT, so the message is shown only briefly.
    Toast.makeText(service.getApplicationContext(), "\u062e\u0637\u0627 \u062f\u0631 \u0630\u062e\u06cc\u0631\u0647 \u0633\u0627\u0632\u06cc \u0641\u0627\u06cc\u0644 \u0646\u0647\u0627\u06cc\u06cc", 0).show();
    return Unit.INSTANCE;
  }

  @Override
  public final Continuation create(Object value, Continuation continuation) {
    // Only the service is copied into the new instance; the scope value is unused.
    return new ExtServiceToastTask(service, continuation);
  }

  @Override
  public final Object invoke(Object scope, Object continuation) {
    return ((ExtServiceToastTask)create((CoroutineScope)scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
  }
}
