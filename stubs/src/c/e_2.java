package c;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** Stand-in name for an OkHttp call: hands on to okhttp3.Call. */
public class e_2 {
    private final Call call;

    e_2(Call call) {
        this.call = call;
    }

    /** Executes the call. */
    public z a() throws IOException {
        return new z(call.execute());
    }

    /** Enqueues the call; the callback runs on OkHttp's thread. */
    public void a(final f callback) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                callback.a(e_2.this, e);
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                callback.a(e_2.this, new z(response));
            }
        });
    }
}
