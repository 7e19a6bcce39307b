package unnamed;

import java.util.Objects;

/** Null-safe equality. */
public final class Equality {
    private Equality() {}

    public static boolean areEqual(final Object first, final Object second) {
        return Objects.equals(first, second);
    }
}
