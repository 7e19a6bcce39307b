package unnamed;

import android.util.Log;

/** Log calls with tags that fit Android's limit. */
public final class Logging {
    private Logging() {}

    /** Android refuses tags over 23 characters, so longer ones are cut. */
    public static String tag(final String tag) {
        return tag.length() > 23 ? tag.substring(0, 23) : tag;
    }

    public static void error(final String tag, final String message, final Throwable error) {
        Log.e(tag(tag), message, error);
    }

    public static void debug(final String tag, final String format, final Object arg) {
        final var cut = tag(tag);
        if (Log.isLoggable(cut, Log.DEBUG)) {
            Log.d(cut, String.format(format, arg));
        }
    }
}
