package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/** Runs work on an executor and hands back a task for its outcome. */
public class TaskQueue {
    public PendingTask submit(final Executor executor, final Callable<?> work) {
        final var task = new PendingTask();
        executor.execute(() -> {
            try {
                task.trySetResult(work.call());
            } catch (final Exception e) {
                task.trySetException(e);
            }
        });
        return task;
    }
}
