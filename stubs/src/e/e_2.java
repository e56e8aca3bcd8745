package e;

import rx.Subscriber;

/** Stand-in name for an RxJava 1 Subscriber: hands on to rx.Subscriber. */
public class e_2<T> {
    private final Subscriber<? super T> subscriber;

    e_2(Subscriber<? super T> subscriber) {
        this.subscriber = subscriber;
    }

    public void a(T value) {
        subscriber.onNext(value);
    }

    public void a() {
        subscriber.onCompleted();
    }
}
