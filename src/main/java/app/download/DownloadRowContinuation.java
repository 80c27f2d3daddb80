/*
 * Keeps DownloadTask2.finalizeDownload's state across suspension. On resume, invokeSuspend saves
 * the result and sets label's top bit so that finalizeDownload reuses this object instead of
 * starting over.
 */
package app.download;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DownloadRowContinuation extends ContinuationImpl {
  public DownloadTask2 task;
  public Object result;
  public int label;
  public final DownloadTask2 this$0;

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    this.label |= Integer.MIN_VALUE;
    return this.this$0.finalizeDownload(this);
  }

  public DownloadRowContinuation(DownloadTask2 this$0, Continuation continuation) {
    super(continuation);
    this.this$0 = this$0;
  }
}
