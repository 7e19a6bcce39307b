package unnamed;

import java.util.concurrent.Callable;

/** A call made later, chosen by kind; kind 19 downloads a translator's model. */
public class DeferredCall implements Callable<Object> {
    public final int kind;
    public final Object target;
    public final Object argument;

    public DeferredCall(final int kind, final Object target, final Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public Object call() {
        return ((Translator) target).download((DownloadRequirements) argument);
    }
}
