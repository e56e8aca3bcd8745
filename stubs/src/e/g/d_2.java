package e.g;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/** Stand-in name for RxJava 1's Schedulers. */
public class d_2 {
    /** The io scheduler. */
    public static Scheduler b() {
        return Schedulers.io();
    }
}
