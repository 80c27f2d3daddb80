/*
 * Gives subclasses one subscribe entry point that rejects a null observer and then runs
 * subscribeActual. Failures leave it only as a NullPointerException or as a fatal error.
 */
package rx.core;

import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Base source that checks the observer and hands the subscription to {@link #subscribeActual(Observer)}.
 */
public abstract class SafeObservable implements Subscribable {
    public final void subscribe(Observer observer) {
        if (observer == null) {
            throw new NullPointerException("observer is null");
        }
        try {
            subscribeActual(observer);
        } catch (NullPointerException npe1) {
            throw npe1;
        } catch (Throwable ex1) {
            Exceptions.throwIfFatal(ex1);
            RxJavaPlugins.onError(ex1);
            NullPointerException npe2 = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
            npe2.initCause(ex1);
            throw npe2;
        }
    }

    public abstract void subscribeActual(Observer observer);
}
