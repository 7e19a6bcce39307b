package unnamed;

/** Receives the reply to a key event sent to the app. */
public interface ReplyCallback {
    void onKeyEventHandled(Object reply);
}
