package unnamed;

/** An error answered to a channel's caller, with a code that the caller reads. */
public class PluginError extends Exception {
    public final String code;
    public final Object details;

    public PluginError(final String code, final String message, final Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }
}
