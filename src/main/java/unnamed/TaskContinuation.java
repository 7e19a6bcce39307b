package unnamed;

/** A suspended caller waiting on a task, resumed once with its value or a Result.Failure. */
public interface TaskContinuation {
    void resumeWith(Object result);
}
