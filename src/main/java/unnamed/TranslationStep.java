package unnamed;

/**
 * One step of a translation job. Kind 0 follows the model's download and kind 1 a translation,
 * which it adds; then the next text is translated, or the job ends when none is left.
 */
public class TranslationStep {
    public final TranslationController controller;
    public final TranslationJob job;
    public final int kind;

    public TranslationStep(final TranslationController controller, final TranslationJob job, final int kind) {
        this.controller = controller;
        this.job = job;
        this.kind = kind;
    }

    public void accept(final Object value) {
        // A job that was cancelled, timed out or closed has been answered; late steps do nothing.
        if (controller.activeJob != job) {
            return;
        }
        if (kind == 1) {
            job.translations.add((String) value);
        }
        final var next = job.translations.size();
        if (next == job.texts.size()) {
            controller.finish(job, null);
            return;
        }
        final var executor = MainExecutors.MAIN_THREAD;
        job.translator.translate(job.texts.get(next))
                .addOnSuccessListener(executor, new DispatchingHandler(17, new TranslationStep(controller, job, 1)))
                .addOnFailureListener(executor, new FailureHandler(controller, job, 0));
    }
}
