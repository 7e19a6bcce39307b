package unnamed;

/** An operation whose end is told through its completion task. */
public class OperationHandle {
    public final PendingTask completion = new PendingTask();
}
