package unnamed;

/** The client of this installation's id, kept in its store. */
public class InstallationsClient {
    public final InstallationStore store;

    public InstallationsClient(final InstallationStore store) {
        this.store = store;
    }
}
