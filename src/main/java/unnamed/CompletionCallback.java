package unnamed;

/** Runs when a task completes, whether it succeeded or not. */
public interface CompletionCallback {
    void onComplete(PendingTask task);
}
