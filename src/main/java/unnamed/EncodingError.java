package unnamed;

/** A value that no encoder could turn into JSON. */
public class EncodingError extends RuntimeException {
    public EncodingError(final String message) {
        super(message);
    }
}
