package unnamed;

/** Takes the value of a task that succeeded. */
public interface ResultSink {
    void accept(Object value);
}
