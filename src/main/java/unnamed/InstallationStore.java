package unnamed;

import java.io.File;

/** The file that keeps this installation's id. */
public class InstallationStore {
    private final File file;

    public InstallationStore(final File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
