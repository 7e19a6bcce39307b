/*
 * Wraps a PluginError in a failed, boxed kotlin Result and resumes the suspended caller with it.
 */
package unnamed;

import kotlin.Result;

/** Resumes suspended callers with failures. */
public final class ContinuationErrors {
    private ContinuationErrors() {}

    public static void resumeWithError(final PendingResult pending, final PluginError error) {
        pending.resumeWith(Result.box_impl(Result.constructor_impl(new Result.Failure(error))));
    }
}
