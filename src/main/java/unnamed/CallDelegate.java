package unnamed;

/** A handler that a channel hands its calls to. */
public interface CallDelegate {
    void handle(MethodCallInfo call, CallResult result);
}
