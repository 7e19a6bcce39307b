package unnamed;

/** Holds the event store for work that runs on it. */
public class StoreHolder {
    public final EventStore store;

    public StoreHolder(final EventStore store) {
        this.store = store;
    }
}
