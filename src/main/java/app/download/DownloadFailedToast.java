/*
 * Coroutine body that shows a short Toast reading "Download failed: " followed by the exception's
 * message, using the DownloadService's application context. It never suspends, so each launch
 * finishes in one step.
 */
package app.download;

import android.widget.Toast;

import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;
import kotlin.Unit;
import shir.film.v1.download.DownloadService;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class DownloadFailedToast extends SuspendLambda implements Function2<Object, Object, Object> {
  public final DownloadService service;
  public final Exception error;

  public DownloadFailedToast(DownloadService downloadService2, Exception e, Continuation continuation) {
    super(2, continuation);
    service = downloadService2;
    error = e;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
    ResultKt.throwOnFailure(result);
    // Duration 0 is Toast.LENGTH_SHORT; a null message prints as "null" after the prefix.
    Toast.makeText(service.getApplicationContext(), "Download failed: " + error.getMessage(), 0).show();
    return Unit.INSTANCE;
  }

  @Override
  public final Continuation create(Object value, Continuation continuation) {
    // Builds a fresh instance carrying the same service and error; the scope value is not kept.
    return new DownloadFailedToast(service, error, continuation);
  }

  @Override
  public final Object invoke(Object scope, Object continuation) {
    // Creates a new instance on each call and runs its body at once, with Unit as the incoming
    // result.
    return ((DownloadFailedToast)create((CoroutineScope)scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
  }
}
