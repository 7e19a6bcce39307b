package unnamed;

/** Checks on text. */
public final class TextUtil {
    private TextUtil() {}

    /** True when every character is white space, so an empty text is blank too. */
    public static boolean isBlank(final CharSequence text) {
        for (int index = 0; index < text.length(); index++) {
            if (!Character.isWhitespace(text.charAt(index))) {
                return false;
            }
        }
        return true;
    }
}
