package unnamed;

/** A suspended caller, resumed once with a value or a Result.Failure. */
public interface PendingResult {
    void resumeWith(Object result);
}
