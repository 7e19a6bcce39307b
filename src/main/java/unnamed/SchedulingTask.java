package unnamed;

/** Work that schedules the uploads of the stored event contexts. */
public class SchedulingTask {
    public final EventStore store;
    public final BackendRequest scheduler;

    public SchedulingTask(final EventStore store, final BackendRequest scheduler) {
        this.store = store;
        this.scheduler = scheduler;
    }
}
