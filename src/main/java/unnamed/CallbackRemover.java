package unnamed;

/** Removes the callback registered under a key. */
public interface CallbackRemover {
    boolean removeCallback(CallbackKey key);
}
