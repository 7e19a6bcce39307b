/*
 * Tests two event store jobs run through DispatchingHandler's execute, as the transport's workers
 * run them. The store reads its clock from the time field, so a test sets that field to fix the
 * time a job sees.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the event store's jobs as the transport's workers do. */
@RunWith(RobolectricTestRunner.class)
public class EventStoreTest {
    private long time = 5;
    private EventStore store;

    @Before
    public void open() {
        store = new EventStore(RuntimeEnvironment.getApplication(), () -> time);
    }

    @After
    public void close() {
        store.close();
    }

    @Test
    public void clearDroppedEventsEmptiesTheTableAndStampsTheUpload() {
        final var db = store.getDatabase();
        // Dropped-event rows are inserted with plain SQL so the job has rows to clear.
        db.execSQL("INSERT INTO log_event_dropped VALUES ('app', 1, 3), ('sdk', 2, 4)");
        time = 99;
        // Role 19 empties the dropped-events table and stamps the last metrics upload with the
        // clock's time, 99 here.
        new DispatchingHandler(19, new StoreHolder(store)).execute();
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "log_event_dropped"));
        assertEquals(99, DatabaseUtils.longForQuery(db, "SELECT last_metrics_upload_ms FROM global_log_event_state", null));
    }

    @Test
    public void storedContextsAreScheduledOnce() {
        store.getDatabase().execSQL("INSERT INTO transport_contexts VALUES ('logs'), ('metrics')");
        final var scheduler = new BackendRequest(null, null, null);
        // metrics is already scheduled with 3, so after the job the stored logs context is present
        // with 1 while metrics keeps its earlier 3.
        scheduler.schedule(new EventContext("metrics"), 3, false);
        new DispatchingHandler(0, new SchedulingTask(store, scheduler)).execute();
        assertEquals(Map.of(new EventContext("logs"), 1, new EventContext("metrics"), 3), scheduler.scheduled);
    }
}
