package c;

import java.io.IOException;

import okhttp3.Response;

/** Stand-in name for an OkHttp response and (z.aa) its body: hands on to okhttp3.Response. */
public class z {
    private final Response response;

    z(Response response) {
        this.response = response;
    }

    public aa g() {
        return new aa();
    }

    public class aa {
        /** Reads the body as text. */
        public String d() throws IOException {
            return response.body().string();
        }
    }
}
