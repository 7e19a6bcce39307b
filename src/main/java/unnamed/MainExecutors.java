package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** Executors of the app's threads. */
public final class MainExecutors {
    /** Posts the work to the main looper, read at each call rather than when this class loads. */
    public static final Executor MAIN_THREAD =
            command -> new Handler(Looper.getMainLooper()).post(command);

    private MainExecutors() {}
}
