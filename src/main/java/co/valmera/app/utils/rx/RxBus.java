package co.valmera.app.utils.rx;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Hands each event sent to every observer subscribed at that moment.
 */
public class RxBus {
    private final PublishSubject<Object> bus = PublishSubject.create();

    public void send(Object event) {
        bus.onNext(event);
    }

    public Observable<Object> toObservable() {
        return bus;
    }

    public void post(Object event) {
        send(event);
    }

    public Observable<Object> observe() {
        return bus;
    }
}
