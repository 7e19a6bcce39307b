package unnamed;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/** A query on the event store, chosen by kind; kind 19 loads every stored event context. */
public class FunctionAdapter {
    public final int kind;

    public FunctionAdapter(final int kind) {
        this.kind = kind;
    }

    public Object apply(final SQLiteDatabase db) {
        final var contexts = new ArrayList<EventContext>();
        try (final var cursor = db.rawQuery("SELECT backend_name FROM transport_contexts", null)) {
            while (cursor.moveToNext()) {
                contexts.add(new EventContext(cursor.getString(0)));
            }
        }
        return contexts;
    }
}
