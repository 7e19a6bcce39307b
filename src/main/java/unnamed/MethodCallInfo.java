package unnamed;

import java.util.Map;

/** One call on a channel: the method's name and its arguments. */
public class MethodCallInfo {
    public final String method;
    public final Object arguments;

    public MethodCallInfo(final String method, final Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** One value of a Map argument; a call without arguments has none. */
    public Object argument(final String key) {
        return arguments == null ? null : ((Map<?, ?>) arguments).get(key);
    }
}
