package c;

import okhttp3.Request;

/** Stand-in name for an OkHttp request, with its builder a_2; hands on to okhttp3.Request. */
public class x {
    final Request request;

    x(Request request) {
        this.request = request;
    }

    public static class a_2 {
        private final Request.Builder builder = new Request.Builder();

        public a_2 a(String url) {
            builder.url(url);
            return this;
        }

        public x a() {
            return new x(builder.build());
        }
    }
}
