package unnamed;

import android.app.Activity;
import android.os.Build;

import java.util.concurrent.Executor;

/** Installs app updates for an activity, with the file work on its executor. */
public class InstallController {
    public final Activity activity;
    public final Executor executor;

    public InstallController(final Activity activity, final Executor executor) {
        this.activity = activity;
        this.executor = executor;
    }

    /** Before API 26 (O) installing needs no permission of the app's own. */
    public boolean canInstall() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || activity.getPackageManager().canRequestPackageInstalls();
    }
}
