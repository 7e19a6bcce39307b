package unnamed;

/** Makes a new instance of the type it was built for. */
public interface InstanceSupplier {
    Object createInstance();
}
