package unnamed;

/** Work on the event store that runs as one unit. */
public interface GuardedWork {
    Object execute();
}
