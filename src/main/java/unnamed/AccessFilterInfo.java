package unnamed;

/** A filter on reflective access; it carries nothing. */
public class AccessFilterInfo {}
