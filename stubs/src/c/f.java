package c;

import java.io.IOException;

/** Stand-in name for OkHttp's callback. */
public interface f {
    void a(e_2 call, IOException e);

    void a(e_2 call, z response) throws IOException;
}
