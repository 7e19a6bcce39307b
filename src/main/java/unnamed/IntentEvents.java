package unnamed;

import android.content.Intent;
import android.util.Log;

/** Logs the work done for intents. */
public final class IntentEvents {
    private IntentEvents() {}

    public static void record(final Intent intent) {
        Log.i("IntentEvents", "Finished work for intent: " + intent.getAction());
    }
}
