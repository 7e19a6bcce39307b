package unnamed;

import java.util.List;

/** The body of one log upload. */
public record LogBatch(List<?> logRequest) {}
