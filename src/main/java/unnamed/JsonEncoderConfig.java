package unnamed;

import java.util.Map;
import java.util.function.Function;

/**
 * The rules of a JsonEncoder. An object encoder turns an object into a map, a list or a plain
 * value, which is then written in its place; a value encoder turns it into a string. The fallback
 * takes any object that neither knows.
 */
public class JsonEncoderConfig {
    public final Map<Class<?>, Function<Object, Object>> objectEncoders;
    public final Map<Class<?>, Function<Object, String>> valueEncoders;
    public final Function<Object, Object> fallbackEncoder;
    public final boolean ignoreNullValues;

    public JsonEncoderConfig(
            final Map<Class<?>, Function<Object, Object>> objectEncoders,
            final Map<Class<?>, Function<Object, String>> valueEncoders,
            final Function<Object, Object> fallbackEncoder,
            final boolean ignoreNullValues) {
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.ignoreNullValues = ignoreNullValues;
    }
}
