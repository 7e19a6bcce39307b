package unnamed;

import java.io.IOException;

/** Answers the method calls of one channel. */
public interface MethodCallReceiver {
    void onMethodCall(MethodCallInfo call, CallResult result) throws IOException;
}
