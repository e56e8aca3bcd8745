package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Ad-network stand-in: the native ads manager. It serves no ad: every load reports an error. */
public class o {
    private a_2 listener;

    public o(Context context, String placementId, int count) {
    }

    /** Listens for loaded ads and errors. */
    public interface a_2 {
        void a();

        void a(c_2 error);
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Loads ads: none is to be had, so the listener hears an error. */
    public void a(l.b_2 cacheFlags) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.a(new c_2());
            }
        });
    }

    /** The next loaded ad: there is none. */
    public l a() {
        return null;
    }
}
