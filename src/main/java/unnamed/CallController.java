package unnamed;

/** A controller that a channel hands its calls to. */
public interface CallController {
    void handle(MethodCallInfo call, CallResult result);
}
