package unnamed;

/** The time source of the event store. */
public interface Clock {
    long getTime();
}
