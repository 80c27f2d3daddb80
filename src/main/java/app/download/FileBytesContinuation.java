/*
 * Carries DownloadTask2.downloadData's locals across suspension, including a byte buffer and an
 * ObjectRef that holds a shared mutable value. invokeSuspend records the result and sets label's
 * top bit so that downloadData resumes with this object.
 */
package app.download;

import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FileBytesContinuation extends ContinuationImpl {
  public DownloadTask2 task;
  public byte[] buffer;
  public ObjectRef ref;
  public Object result;
  public int label;
  public final DownloadTask2 this$0;

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    this.label |= Integer.MIN_VALUE;
    return this.this$0.downloadData(this);
  }

  public FileBytesContinuation(DownloadTask2 this$0, Continuation continuation) {
    super(continuation);
    this.this$0 = this$0;
  }
}
