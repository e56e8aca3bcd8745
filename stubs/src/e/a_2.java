package e;

import rx.Observable;
import rx.Observer;
import rx.Scheduler;

/** Stand-in name for an RxJava 1 Observable: hands on to rx.Observable. */
public class a_2<T> {
    private final Observable<T> observable;

    private a_2(Observable<T> observable) {
        this.observable = observable;
    }

    /** The on-subscribe action that emits to a subscriber. */
    public interface a_3<T> {
        void a(e_2<? super T> subscriber);
    }

    public static <T> a_2<T> a(final a_3<T> onSubscribe) {
        return new a_2<>(Observable.create(
                (Observable.OnSubscribe<T>) s -> onSubscribe.a(new e_2<T>(s))));
    }

    /** Subscribes on the scheduler. */
    public a_2<T> b(Scheduler scheduler) {
        return new a_2<>(observable.subscribeOn(scheduler));
    }

    /** Observes on the scheduler. */
    public a_2<T> a(Scheduler scheduler) {
        return new a_2<>(observable.observeOn(scheduler));
    }

    public void a(final b_2<T> observer) {
        observable.subscribe(new Observer<T>() {
            @Override
            public void onCompleted() {
                observer.a();
            }

            @Override
            public void onError(Throwable e) {
                observer.a(e);
            }

            @Override
            public void onNext(T t) {
                observer.a(t);
            }
        });
    }
}
