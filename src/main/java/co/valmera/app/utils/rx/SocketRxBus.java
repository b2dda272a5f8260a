package co.valmera.app.utils.rx;

import co.valmera.app.data.model.chatV2.events.BaseSocketEvent;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * An RxBus for socket events: hands each event sent to every observer subscribed at that moment.
 */
public class SocketRxBus {
    private final PublishSubject<BaseSocketEvent> bus = PublishSubject.create();

    public void send(BaseSocketEvent event) {
        bus.onNext(event);
    }

    public Observable<BaseSocketEvent> toObservable() {
        return bus;
    }
}
