package unnamed;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;

/** The body of the backend's answer to an upload. */
public class UploadResponse {
    public final long nextRequestWaitMillis;

    private UploadResponse(final long nextRequestWaitMillis) {
        this.nextRequestWaitMillis = nextRequestWaitMillis;
    }

    /** The wait may come as a number or a numeric string, and is 0 when the body has none. */
    public static UploadResponse fromJson(final Reader reader) throws IOException {
        try {
            final var wait = JsonParser.parseReader(reader).getAsJsonObject().get("nextRequestWaitMillis");
            return new UploadResponse(wait == null ? 0 : wait.getAsLong());
        } catch (final RuntimeException e) {
            throw new IOException("Malformed upload response", e);
        }
    }
}
