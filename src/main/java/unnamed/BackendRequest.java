package unnamed;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * One upload to the backend, and the schedule of the event contexts waiting to be sent, each with
 * the number of its attempt.
 */
public class BackendRequest {
    public final URL url;
    public final String apiKey;
    public final LogBatch body;
    public final Map<EventContext, Integer> scheduled = new HashMap<>();

    public BackendRequest(final URL url, final String apiKey, final LogBatch body) {
        this.url = url;
        this.apiKey = apiKey;
        this.body = body;
    }

    /** A context that is already scheduled keeps its attempt number unless force is set. */
    public void schedule(final EventContext context, final int attemptNumber, final boolean force) {
        if (force || !scheduled.containsKey(context)) {
            scheduled.put(context, attemptNumber);
        }
    }
}
