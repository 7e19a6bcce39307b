/*
 * Opens events.db at schema version 1 and creates three tables on first open, seeding the one
 * global state row with the clock's time. Work on the database goes through inTransaction, which
 * commits only when the function returns normally.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The SQLite store of the events waiting to be uploaded. */
public class EventStore extends SQLiteOpenHelper {
    public final Clock clock;

    public EventStore(final Context context, final Clock clock) {
        super(context, "events.db", null, 1);
        this.clock = clock;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE transport_contexts (backend_name TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE log_event_dropped (log_source TEXT, reason INTEGER, events_dropped_count INTEGER)");
        db.execSQL("CREATE TABLE global_log_event_state (last_metrics_upload_ms BIGINT)");
        // onCreate runs only when the database file is first created, so this row holds the time
        // the store was set up.
        db.execSQL("INSERT INTO global_log_event_state VALUES (?)", new Object[] {clock.getTime()});
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {}

    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    /** Runs the function in one transaction, which is rolled back when it throws. */
    public Object inTransaction(final FunctionAdapter function) {
        final var db = getDatabase();
        db.beginTransaction();
        try {
            final var result = function.apply(db);
            // Without this mark endTransaction rolls back, so an exception from apply undoes all
            // its writes.
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }
}
