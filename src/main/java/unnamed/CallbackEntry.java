package unnamed;

/** A registered callback. */
public class CallbackEntry {}
