/*
 * Creates a fresh Translator on each call to create.
 */
package unnamed;

/** Makes translators. */
public final class TranslatorFactory {
    private TranslatorFactory() {}

    public static Translator create(final TranslatorSettings settings) {
        return new Translator();
    }
}
