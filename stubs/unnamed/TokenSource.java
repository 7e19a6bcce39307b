// Stand-in for the messaging client, whose token server cannot be had here: the token is made
// from the installation id that this client keeps in its store's file.
package unnamed;

import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

/** Hands out the messaging token of this installation. */
public class TokenSource {
    public final InstallationsClient installations;

    public TokenSource(final InstallationsClient installations) {
        this.installations = installations;
    }

    /** A missing id file gets a new random id, so a deleted file gives a new token. */
    public PendingTask requestToken() {
        final var task = new PendingTask();
        final var file = installations.store.getFile().toPath();
        try {
            if (!Files.exists(file)) {
                Files.writeString(file, UUID.randomUUID().toString());
            }
            task.trySetResult("token-" + Files.readString(file));
        } catch (final IOException e) {
            task.trySetException(e);
        }
        return task;
    }
}
