package unnamed;

import java.util.HashMap;
import java.util.Map;

/** The callbacks registered with an owner, by key. */
public class CallbackRegistry {
    public final Map<CallbackKey, CallbackEntry> entries = new HashMap<>();
}
