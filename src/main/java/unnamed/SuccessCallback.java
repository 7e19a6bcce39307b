package unnamed;

/** Receives the value of a task that succeeded. */
public interface SuccessCallback {
    void deliver(Object result);
}
