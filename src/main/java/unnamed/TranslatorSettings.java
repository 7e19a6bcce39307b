package unnamed;

/** The options of a translator; the defaults are used. */
public class TranslatorSettings {}
