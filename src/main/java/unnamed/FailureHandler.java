/*
 * Failure listener of a translation task that ends the job with code TRANSLATION, whatever the
 * exception or kind. finish ignores a job that is no longer active.
 */
package unnamed;

/** Ends a translation job whose model or translation failed. */
public class FailureHandler {
    public final TranslationController controller;
    public final TranslationJob job;
    public final int kind;

    public FailureHandler(final TranslationController controller, final TranslationJob job, final int kind) {
        this.controller = controller;
        this.job = job;
        this.kind = kind;
    }

    public void onFailure(final Exception exception) {
        controller.finish(job, "TRANSLATION");
    }
}
