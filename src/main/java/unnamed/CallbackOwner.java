package unnamed;

import java.util.List;

/** Owns registered callbacks and the list that the active ones are kept in, when it has one. */
public class CallbackOwner {
    public List<CallbackEntry> callbackTarget;
    public final CallbackRegistry registry = new CallbackRegistry();
}
