package rx.core;

/**
 * A source that an Observer subscribes to.
 */
public interface Subscribable {
    void subscribe(Observer observer);
}
