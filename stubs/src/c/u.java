package c;

import okhttp3.OkHttpClient;

/** Stand-in name for the OkHttp client: hands every call on to one okhttp3 OkHttpClient. */
public class u {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public e_2 a(x request) {
        return new e_2(CLIENT.newCall(request.request));
    }
}
