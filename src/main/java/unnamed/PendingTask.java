package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The outcome of work that completes once, with a value or an exception. Listeners run on their
 * executor when it completes, or at once when it already has. Safe to use from any thread.
 */
public class PendingTask {
    private final List<Runnable> listeners = new ArrayList<>();
    private boolean complete;
    private Object result;
    private Exception exception;

    public boolean trySetResult(final Object result) {
        return complete(result, null);
    }

    public boolean trySetException(final Exception exception) {
        return complete(null, exception);
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized Object getResult() {
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public PendingTask addOnSuccessListener(final Executor executor, final SuccessCallback callback) {
        return whenComplete(executor, () -> {
            if (isSuccessful()) {
                callback.deliver(getResult());
            }
        });
    }

    public PendingTask addOnFailureListener(final Executor executor, final FailureHandler handler) {
        return whenComplete(executor, () -> {
            if (getException() != null) {
                handler.onFailure(getException());
            }
        });
    }

    private PendingTask whenComplete(final Executor executor, final Runnable listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(() -> executor.execute(listener));
                return this;
            }
        }
        executor.execute(listener);
        return this;
    }

    private boolean complete(final Object result, final Exception exception) {
        final List<Runnable> waiting;
        synchronized (this) {
            if (complete) {
                return false;
            }
            complete = true;
            this.result = result;
            this.exception = exception;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        // Listeners run outside the lock, so one that reads this task cannot block another thread.
        waiting.forEach(Runnable::run);
        return true;
    }
}
