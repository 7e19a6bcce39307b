package unnamed;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/** Builds collections from arrays. */
public final class CollectionFactory {
    private CollectionFactory() {}

    /** A set of the elements in their order; it holds null only when the array does. */
    @SafeVarargs
    public static <T> Set<T> setOf(final T... elements) {
        return new LinkedHashSet<>(Arrays.asList(elements));
    }
}
