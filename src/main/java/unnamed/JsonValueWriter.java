/*
 * Writes one value tree as JSON. add checks the value's type in a fixed order and writes null,
 * strings, numbers and booleans directly. It recurses into maps as objects and iterables as
 * arrays, and hands other objects to the encoders. Call finish after the last add so buffered
 * output reaches the writer.
 */
package unnamed;

import android.util.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;
import java.util.function.Function;

/** Writes values as JSON to a writer, using a JsonEncoderConfig's encoders for other objects. */
public class JsonValueWriter {
    public final Writer writer;
    private final JsonWriter json;
    private final Map<Class<?>, Function<Object, Object>> objectEncoders;
    private final Map<Class<?>, Function<Object, String>> valueEncoders;
    private final Function<Object, Object> fallbackEncoder;
    private final boolean ignoreNullValues;

    public JsonValueWriter(
            final Writer writer,
            final Map<Class<?>, Function<Object, Object>> objectEncoders,
            final Map<Class<?>, Function<Object, String>> valueEncoders,
            final Function<Object, Object> fallbackEncoder,
            final boolean ignoreNullValues) {
        this.writer = writer;
        this.json = new JsonWriter(writer);
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.ignoreNullValues = ignoreNullValues;
    }

    public void add(final Object value) throws IOException {
        if (value == null) {
            json.nullValue();
        } else if (value instanceof String) {
            json.value((String) value);
        } else if (value instanceof Number) {
            json.value((Number) value);
        } else if (value instanceof Boolean) {
            json.value((Boolean) value);
        } else if (value instanceof Map) {
            json.beginObject();
            for (final var entry : ((Map<?, ?>) value).entrySet()) {
                // A null entry is skipped only when ignoreNullValues is set; otherwise it is
                // written as a JSON null. Null elements of an iterable are always written.
                if (entry.getValue() != null || !ignoreNullValues) {
                    // String.valueOf turns a key 1 into the name "1" and a null key into "null".
                    json.name(String.valueOf(entry.getKey()));
                    add(entry.getValue());
                }
            }
            json.endObject();
        } else if (value instanceof Iterable) {
            json.beginArray();
            for (final var element : (Iterable<?>) value) {
                add(element);
            }
            json.endArray();
        } else if (valueEncoders.containsKey(value.getClass())) {
            json.value(valueEncoders.get(value.getClass()).apply(value));
        } else {
            // The encoder's output goes back through add, so a map it returns is written as a JSON
            // object.
            add(objectEncoders.getOrDefault(value.getClass(), fallbackEncoder).apply(value));
        }
    }

    public void finish() throws IOException {
        // flush also flushes the underlying writer but leaves it open.
        json.flush();
    }
}
