package unnamed;

/** The root of the dispatchers; it declares nothing. */
public abstract class BaseHandler {}
