/*
 * Declares an empty abstract subtype that adds nothing to its base handler.
 */
package unnamed;

public abstract class AbstractDispatcher extends BaseHandler {}
