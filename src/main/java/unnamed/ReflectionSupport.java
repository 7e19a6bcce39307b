package unnamed;

import com.google.gson.internal.reflect.ReflectionHelper;

import java.lang.reflect.Constructor;

/** What reflective construction reports its failures with. */
public final class ReflectionSupport {
    /** The filter that limits reflective access; none is set. */
    public static AccessFilterInfo accessFilter;

    private ReflectionSupport() {}

    public static String describe(final Constructor<?> constructor) {
        return ReflectionHelper.constructorToString(constructor);
    }
}
