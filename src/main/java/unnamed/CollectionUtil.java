package unnamed;

import java.util.Collection;

/** Sizes for collections that are about to be copied. */
public final class CollectionUtil {
    private CollectionUtil() {}

    /** The size of a Collection; any other Iterable gets a default capacity of 10. */
    public static int sizeOrDefault(final Iterable<?> iterable) {
        return iterable instanceof Collection ? ((Collection<?>) iterable).size() : 10;
    }
}
