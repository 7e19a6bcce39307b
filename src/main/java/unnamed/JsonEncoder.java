package unnamed;

/** Turns objects into JSON by the rules of its config. */
public class JsonEncoder {
    public final JsonEncoderConfig config;

    public JsonEncoder(final JsonEncoderConfig config) {
        this.config = config;
    }
}
