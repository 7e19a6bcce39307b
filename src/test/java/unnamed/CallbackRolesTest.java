/*
 * Tests DispatchingHandler, which acts in a different role according to its number and the target
 * it is given: callbacks for snapshots, tasks and key events, view class checks, object creation,
 * token recovery, callback removal and call delegation. Each test builds the handler with the
 * target its role expects, often a lambda that adds to the received list, then calls that role's
 * method directly and checks what reached the target.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import kotlin.Result;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Runs the callback, task and reflection roles as their callers do. */
@RunWith(RobolectricTestRunner.class)
public class CallbackRolesTest {
    /**
     * Collects every value handed to the lambda targets, in the order received.
     */
    private final List<Object> received = new ArrayList<>();

    /** The value that a resumed caller got, or the exception of its failure. */
    private Object resumed() {
        // A resumed caller gets a kotlin Result holding either the value or a Result.Failure; this
        // unwraps the last one received to the value or to the failure's exception.
        final var value = ((Result) received.get(received.size() - 1)).value;
        return value instanceof Result.Failure ? ((Result.Failure) value).exception : value;
    }

    @Test
    public void snapshotResumesWithPngBytesOrAFailure() {
        final var bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        new DispatchingHandler(0, (PendingResult) received::add).handleSnapshot(bitmap);
        // Any PNG file starts with the byte 0x89 followed by P, N and G, so this shows the bitmap
        // was encoded as PNG; the bitmap is then recycled.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf((byte[]) resumed(), 4));
        assertTrue(bitmap.isRecycled());

        new DispatchingHandler(0, (PendingResult) received::add).handleSnapshot(null);
        // A null bitmap resumes the caller with a PluginError whose code is Snapshot failure.
        assertEquals("Snapshot failure", ((PluginError) resumed()).code);
    }

    @Test
    public void viewMatchesListedClassesAndTheirSubclasses() {
        final var context = RuntimeEnvironment.getApplication();
        final var predicate = new DispatchingHandler(0, new Class<?>[] {ImageView.class, TextView.class});
        // Button is a subclass of TextView, so it matches when TextView is listed but not when
        // only ImageView is, and an empty class array matches nothing.
        assertTrue(predicate.matchesAnyClass(new Button(context)));
        assertFalse(new DispatchingHandler(0, new Class<?>[] {ImageView.class}).matchesAnyClass(new Button(context)));
        assertFalse(new DispatchingHandler(0, new Class<?>[0]).matchesAnyClass(new Button(context)));
    }

    @Test
    public void deliverHandsTheValueToTheSink() {
        // Role 11 passes the delivered value to the sink unchanged.
        new DispatchingHandler(11, (ResultSink) received::add).deliver("token");
        assertEquals(List.of("token"), received);
    }

    @Test
    public void completedTasksResumeLogOrCancel() throws Exception {
        final var done = new PendingTask();
        done.trySetResult(3);
        // With a continuation, a successful task resumes the caller with its value 3, and a failed
        // one with the very exception it holds.
        new DispatchingHandler(4, (TaskContinuation) received::add).onComplete(done);
        assertEquals(3, resumed());
        final var failed = new PendingTask();
        final var error = new IllegalStateException("down");
        failed.trySetException(error);
        new DispatchingHandler(4, (TaskContinuation) received::add).onComplete(failed);
        assertSame(error, resumed());

        // With an Intent as target, completion is logged with the intent's action in the message.
        new DispatchingHandler(22, new Intent("lv.icetec.SYNC")).onComplete(done);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("lv.icetec.SYNC")));

        final var operation = new OperationHandle();
        // With an OperationHandle as target, the task's completion is passed on as a successful
        // completion.
        new DispatchingHandler(23, operation).onComplete(done);
        assertTrue(operation.completion.isSuccessful());

        final var scheduler = Executors.newSingleThreadScheduledExecutor();
        final var future = scheduler.schedule(() -> {}, 1, TimeUnit.HOURS);
        // With a scheduled future as target, completion cancels it, so the hour-long delay never
        // runs.
        new DispatchingHandler(0, future).onComplete(done);
        assertTrue(future.isCancelled());
        scheduler.shutdown();
    }

    /**
     * Has a public no-argument constructor that succeeds.
     */
    public static final class Plain {}

    /**
     * Its constructor always throws, to test how a failed construction is reported.
     */
    public static final class Failing {
        public Failing() {
            throw new IllegalStateException("no");
        }
    }

    /**
     * Has no no-argument constructor, so a plain constructor call cannot make it.
     */
    public static final class NoDefault {
        public NoDefault(final int value) {}
    }

    @Test
    public void instancesAreMadeByConstructorOrAllocator() throws Exception {
        // Role 1 calls the given constructor; a throw is wrapped in a RuntimeException whose
        // message names the constructor and whose cause is the original exception.
        assertTrue(new DispatchingHandler(1, Plain.class.getConstructor()).createInstance() instanceof Plain);
        final var failure = assertThrows(RuntimeException.class,
                () -> new DispatchingHandler(1, Failing.class.getConstructor()).createInstance());
        assertTrue(failure.getMessage().contains("Failing()"));
        assertTrue(failure.getCause() instanceof IllegalStateException);
        // Role 0 given only the class still makes a NoDefault instance, even though the class has
        // no no-argument constructor.
        assertTrue(new DispatchingHandler(0, NoDefault.class).createInstance() instanceof NoDefault);
    }

    @Test
    public void usedInstallationIdIsReplacedWithANewToken() throws Exception {
        // A temporary file name is reserved and the file deleted, so the store starts with no
        // saved installation id.
        final var file = File.createTempFile("fid", null);
        file.delete();
        final var source = new TokenSource(new InstallationsClient(new InstallationStore(file)));
        final var first = source.requestToken();
        final var conflict = new PendingTask();
        conflict.trySetException(new IllegalStateException("FID_ALREADY_USED: taken"));
        // A task that failed with FID_ALREADY_USED is answered with a new request whose token
        // differs from the first, and the store file is written again.
        final var retried = (PendingTask) new DispatchingHandler(0, source).recoverFromFidConflict(conflict);
        assertNotEquals(first.getResult(), retried.getResult());
        assertTrue(file.exists());

        final var other = new PendingTask();
        other.trySetException(new IllegalStateException("SERVICE_NOT_AVAILABLE"));
        // Any other failure, and a successful task, are returned as the same task object.
        assertSame(other, new DispatchingHandler(0, source).recoverFromFidConflict(other));
        assertSame(first, new DispatchingHandler(0, source).recoverFromFidConflict(first));
        Files.delete(file.toPath());
    }

    @Test
    public void removeCallbackDropsTheKeysEntry() {
        final var owner = new CallbackOwner();
        final var key = new CallbackKey();
        final var entry = new CallbackEntry();
        owner.registry.entries.put(key, entry);
        // Both calls return false; with callbackTarget set, the key's entry is removed from that
        // list while the other entry stays.
        assertFalse(new DispatchingHandler(0, owner).removeCallback(key));
        owner.callbackTarget = new ArrayList<>(List.of(entry, new CallbackEntry()));
        assertFalse(new DispatchingHandler(0, owner).removeCallback(key));
        assertEquals(1, owner.callbackTarget.size());
        assertFalse(owner.callbackTarget.contains(entry));
    }

    @Test
    public void keyEventReplyCompletesTheCallbackOnce() throws Exception {
        final var callback = new DispatchingHandler(0, (HandledCallback) received::add);
        // A reply with handled set to true completes the callback with true, while a null reply or
        // one without the key gives false.
        new DispatchingHandler(0, callback).onKeyEventHandled(new JSONObject("{\"handled\": true}"));
        new DispatchingHandler(0, callback).onKeyEventHandled(null);
        new DispatchingHandler(0, callback).onKeyEventHandled(new JSONObject("{}"));
        assertEquals(List.of(true, false, false), received);
    }

    @Test
    public void delegatedCallsReachTheirHandler() throws Exception {
        final var call = new MethodCallInfo("play", null);
        final var result = new CallResultImpl();
        // Roles 14 and 15 pass the very call and result objects to a CallDelegate and a
        // CallController.
        new DispatchingHandler(14, (CallDelegate) (c, r) -> received.add(List.of(c, r))).onMethodCall(call, result);
        new DispatchingHandler(15, (CallController) (c, r) -> received.add(List.of(c, r))).onMethodCall(call, result);
        assertEquals(List.of(List.of(call, result), List.of(call, result)), received);
    }
}
