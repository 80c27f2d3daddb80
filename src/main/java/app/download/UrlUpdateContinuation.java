/*
 * Keeps DownloadTask2.reportFailure's state across suspension. invokeSuspend stores the result,
 * sets label's top bit as the resume marker, and re-enters reportFailure with null as its first
 * argument.
 */
package app.download;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class UrlUpdateContinuation extends ContinuationImpl {
  public DownloadTask2 task;
  public String url;
  public Object result;
  public int label;
  public final DownloadTask2 this$0;

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    this.label |= Integer.MIN_VALUE;
    return this.this$0.reportFailure(null, this);
  }

  public UrlUpdateContinuation(DownloadTask2 this$0, Continuation continuation) {
    super(continuation);
    this.this$0 = this$0;
  }
}
