// Stand-in for the on-device translation model, which cannot be had here: the model is always at
// hand, and each text comes back as it is.
package unnamed;

/** Translates texts one at a time on its worker. */
public class Translator {
    public final TaskQueue worker = new TaskQueue();

    /** The model is at hand, so the download succeeds at once whatever the conditions. */
    public Object download(final DownloadRequirements conditions) {
        return null;
    }

    public PendingTask translate(final String text) {
        return worker.submit(DirectExecutor.INSTANCE, () -> text);
    }
}
