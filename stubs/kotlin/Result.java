// Stand-in for Kotlin's Result, in the form that Java code calls it: the real class's methods
// have names that Java cannot call, so no served package can take its place.
package kotlin;

/** A value, or a Failure holding the Throwable that took its place. */
public final class Result {
    public final Object value;

    private Result(final Object value) {
        this.value = value;
    }

    /** The unboxed form of a result is the value itself. */
    public static Object constructor_impl(final Object value) {
        return value;
    }

    public static Result box_impl(final Object value) {
        return new Result(value);
    }

    /** The value of a result that failed. */
    public static final class Failure {
        public final Throwable exception;

        public Failure(final Throwable exception) {
            this.exception = exception;
        }
    }
}
