package e;

/** Stand-in name for an RxJava 1 Observer. */
public interface b_2<T> {
    void a();

    void a(Throwable e);

    void a(T value);
}
