/*
 * Holds the suspended state of DownloadTask2.downloadWithRetry, keeping its locals across
 * suspension. invokeSuspend stores the result and sets label's top bit, the marker that makes
 * downloadWithRetry resume with this object rather than start over.
 */
package app.download;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AllDownloadsContinuation extends ContinuationImpl {
  public Object download;
  public int attempts;
  public int attempt;
  public Object result;
  public int label;
  public final DownloadTask2 this$0;

  public AllDownloadsContinuation(DownloadTask2 this$0, Continuation continuation) {
    super(continuation);
    this.this$0 = this$0;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    this.label |= Integer.MIN_VALUE;
    return this.this$0.downloadWithRetry(this);
  }
}
