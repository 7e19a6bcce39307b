package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** The charset that text is turned into bytes with. */
public final class CharsetHolder {
    public static final Charset defaultCharset = StandardCharsets.UTF_8;

    private CharsetHolder() {}
}
