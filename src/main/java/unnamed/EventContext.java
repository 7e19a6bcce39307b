package unnamed;

/** The backend that stored events are sent to. */
public record EventContext(String backendName) {}
