package unnamed;

import android.os.Handler;

/** Runs one translation job at a time and answers it when it ends. */
public class TranslationController {
    public final Handler handler;
    public TranslationJob activeJob;
    public boolean closed;

    public TranslationController(final Handler handler) {
        this.handler = handler;
    }

    /**
     * Ends the job with its translations, or with the error code when there is one. A job that is
     * no longer active has been answered already, so it is left alone.
     */
    public void finish(final TranslationJob job, final String error) {
        if (job != activeJob) {
            return;
        }
        activeJob = null;
        handler.removeCallbacks(job.timeout);
        if (error == null) {
            job.result.success(job.translations);
        } else {
            job.result.error(error, "Translation failed", null);
        }
    }

    public void close() {
        closed = true;
        if (activeJob != null) {
            finish(activeJob, "CLOSED");
        }
    }
}
