package unnamed;

/** The key that a callback is registered under. */
public class CallbackKey {}
