package rx.core;

import io.reactivex.disposables.Disposable;

/**
 * Receives the events of a {@link SafeObservable}.
 */
public interface Observer {
    /**
     * Called when the source completes.
     */
    void onComplete();

    /**
     * Called on subscription by the source.
     * @param d the handle that can be disposed
     */
    void onSubscribe(Disposable d);

    /**
     * Called with the next value.
     * @param t the value
     */
    void onNext(Object t);

    /**
     * Called when the source fails.
     * @param t the exception encountered
     */
    void onError(Throwable t);
}
