package com.facebook.ads;

import android.content.Context;

/** Ad-network stand-in: the native ads manager. No ad network is here: it loads and serves no ad. */
public class o {
    public o(Context context, String placementId, int count) {
    }

    /** Hears of loaded ads (a()) and of errors. */
    public interface a_2 {
        void a();

        void a(c_2 error);
    }

    public void a(a_2 listener) {
    }

    /** Loads ads with these cache flags. */
    public void a(l.b_2 cacheFlags) {
    }

    /** The next loaded ad: there is none. */
    public l a() {
        return null;
    }
}
