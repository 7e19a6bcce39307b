package unnamed;

import com.google.gson.internal.UnsafeAllocator;

/** Makes objects without running any of their constructors. */
public final class UnsafeAllocation {
    public static final UnsafeAllocation allocator = new UnsafeAllocation();

    public Object allocate(final Class<?> type) throws Exception {
        return UnsafeAllocator.INSTANCE.newInstance(type);
    }
}
