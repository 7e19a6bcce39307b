package unnamed;

/** Told whether the app handled a key event. */
public interface HandledCallback {
    void complete(boolean handled);
}
