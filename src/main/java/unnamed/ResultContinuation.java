package unnamed;

/** Continues after a token task, retrying it when the installation id is taken. */
public interface ResultContinuation {
    Object recoverFromFidConflict(PendingTask task);
}
