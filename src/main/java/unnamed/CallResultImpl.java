package unnamed;

/**
 * The answer to one call, as the side that made the call sees it: a success completes the task
 * with the value, an error fails it with a PluginError and notImplemented with an
 * UnsupportedOperationException.
 */
public class CallResultImpl extends PendingTask implements CallResult {
    @Override
    public void success(final Object result) {
        trySetResult(result);
    }

    @Override
    public void error(final String code, final String message, final Object details) {
        trySetException(new PluginError(code, message, details));
    }

    @Override
    public void notImplemented() {
        trySetException(new UnsupportedOperationException());
    }
}
