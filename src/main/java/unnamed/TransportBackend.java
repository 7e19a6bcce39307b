package unnamed;

import java.util.Map;

/** The log upload backend: how long it waits for an answer and how it encodes a batch. */
public class TransportBackend {
    public final int readTimeout;
    public final JsonEncoder encoder =
            new JsonEncoder(
                    new JsonEncoderConfig(
                            Map.of(LogBatch.class, batch -> Map.of("logRequest", ((LogBatch) batch).logRequest())),
                            Map.of(),
                            value -> {
                                throw new EncodingError("Couldn't find encoder for type " + value.getClass().getName());
                            },
                            true));

    public TransportBackend(final int readTimeout) {
        this.readTimeout = readTimeout;
    }
}
