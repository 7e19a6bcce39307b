package unnamed;

import java.util.concurrent.Executor;

/** Runs the work at once on the thread that hands it in. */
public enum DirectExecutor implements Executor {
    INSTANCE;

    @Override
    public void execute(final Runnable command) {
        command.run();
    }
}
