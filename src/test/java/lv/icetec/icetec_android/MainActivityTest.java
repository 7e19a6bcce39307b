/*
 * Tests the app channel of MainActivity under Robolectric and provides the call and errorCode
 * helpers that the other channel tests reuse. The call helper builds a MethodCallInfo, hands it
 * with a fresh CallResultImpl to a channel's onMethodCall, then waits for an empty task on the
 * activity's I/O executor before returning the result. The tests cover the cache path,
 * notification settings, contact links, locale and data storage, document export and import
 * answered through onActivityResult, and the rule that only one file pick may be pending at a
 * time.
 */
package lv.icetec.icetec_android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.CallResultImpl;
import unnamed.DispatchingHandler;
import unnamed.MethodCallInfo;
import unnamed.PluginError;

/** Starts the app and drives its app channel as the UI does. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void start() {
        // Each test gets a newly created, started and resumed activity, so no stored locale, data
        // or pending pick carries over.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Calls the channel and waits for the I/O thread, which answers the file calls. */
    static CallResultImpl call(final MainActivity activity, final DispatchingHandler channel, final String method,
                               final Object arguments) throws Exception {
        final var result = new CallResultImpl();
        channel.onMethodCall(new MethodCallInfo(method, arguments), result);
        // The empty task is submitted after the call, so waiting for it lets file work the call
        // queued earlier finish first when the executor runs tasks in order.
        activity.ioExecutor.submit(() -> {}).get();
        return result;
    }

    static String errorCode(final CallResultImpl result) {
        // Meant only for failed results holding a PluginError; any other exception, or a
        // successful result, makes the cast throw.
        return ((PluginError) result.getException()).code;
    }

    private CallResultImpl call(final String method, final Object arguments) throws Exception {
        return call(activity, activity.appChannel, method, arguments);
    }

    @Test
    public void cacheDirectoryAnswersTheCachePath() throws Exception {
        assertEquals(activity.getCacheDir().getCanonicalPath(), call("cacheDirectory", null).getResult());
    }

    @Test
    public void notificationSettingsOpensTheAppsSettings() throws Exception {
        final var result = call("notificationSettings", null);
        final var started = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", started.getAction());
        assertEquals(activity.getPackageName(), started.getStringExtra("android.provider.extra.APP_PACKAGE"));
        assertTrue(result.isSuccessful());
    }

    @Test
    public void openContactDialsOrMailsAndRefusesOtherUris() throws Exception {
        // A tel: URI is opened with ACTION_DIAL and a mailto: URI with ACTION_SENDTO, each with
        // the URI kept as the intent's data.
        assertTrue(call("openContact", "tel:+37120000000").isSuccessful());
        final var dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+37120000000", dial.getDataString());
        call("openContact", "mailto:a@b.lv");
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());

        // A web link, a tel: URI of 604 characters and a null argument are each refused with the
        // CONTACT code, and the final check shows that none of them started an activity.
        for (final var uri : new String[] {"https://x.lv", "tel:" + "1".repeat(600), null}) {
            assertEquals("CONTACT", errorCode(call("openContact", uri)));
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void localeIsKeptBetweenCalls() throws Exception {
        // A new activity has no stored locale, so the first read answers null.
        assertNull(call("readLocale", null).getResult());
        assertTrue(call("writeLocale", "lv").isSuccessful());
        assertEquals("lv", call("readLocale", null).getResult());
    }

    @Test
    public void dataIsKeptApartFromTheLocale() throws Exception {
        assertNull(call("read", null).getResult());
        // The locale is written before the data, and read still answers the data string rather
        // than lv, so the two are stored apart.
        call("writeLocale", "lv");
        call("write", "{\"score\": 3}");
        assertEquals("{\"score\": 3}", call("read", null).getResult());
    }

    @Test
    public void exportWritesTheBytesIntoTheCreatedDocument() throws Exception {
        // Export starts a create-document picker with request code 610, the given MIME type and
        // the file name as title, and its own result stays unanswered until the picker replies.
        final var result = call("export", Map.of("bytes", new byte[] {1, 2, 3}, "mime", "text/csv", "name", "a.csv"));
        final var started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(610, started.requestCode);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, started.intent.getAction());
        assertEquals("text/csv", started.intent.getType());
        assertEquals("a.csv", started.intent.getStringExtra(Intent.EXTRA_TITLE));

        final var document = Uri.parse("content://documents/a.csv");
        final var written = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(document, written);
        // onActivityResult is called directly with request code 610 and the chosen URI, as the
        // system does after a pick; the bytes are written on the I/O thread, so the test waits on
        // the executor again.
        activity.onActivityResult(610, Activity.RESULT_OK, new Intent().setData(document));
        activity.ioExecutor.submit(() -> {}).get();
        assertEquals(true, result.getResult());
        assertArrayEquals(new byte[] {1, 2, 3}, written.toByteArray());
        // Once answered, the pending result is cleared so another pick can start.
        assertNull(activity.pendingResult);
    }

    @Test
    public void importAnswersThePickedDocumentsBytes() throws Exception {
        final var result = call("import", null);
        final var started = shadowOf(activity).getNextStartedActivityForResult();
        // Import uses request code 611 and ACTION_OPEN_DOCUMENT, and its answer is the whole
        // content of the picked document as a byte array.
        assertEquals(611, started.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.getAction());

        final var document = Uri.parse("content://documents/b.json");
        shadowOf(activity.getContentResolver()).registerInputStream(document, new ByteArrayInputStream(new byte[] {7}));
        activity.onActivityResult(611, Activity.RESULT_OK, new Intent().setData(document));
        activity.ioExecutor.submit(() -> {}).get();
        assertArrayEquals(new byte[] {7}, (byte[]) result.getResult());
    }

    @Test
    public void filePickRules() throws Exception {
        final var open = call("import", null);
        // While the import is pending any export fails with BUSY; cancelling the picker answers
        // the import with a null success rather than an error.
        assertEquals("BUSY", errorCode(call("export", Map.of("text", "x"))));
        activity.onActivityResult(611, Activity.RESULT_CANCELED, null);
        assertTrue(open.isSuccessful());
        assertNull(open.getResult());

        // Export with neither bytes nor text, or with 20,000,001 bytes, fails with FILE and leaves
        // nothing pending, so a text export afterwards starts without error.
        assertEquals("FILE", errorCode(call("export", Map.of("mime", "text/plain"))));
        assertEquals("FILE", errorCode(call("export", Map.of("bytes", new byte[20_000_001]))));
        assertNull(activity.pendingResult);
        assertNull(activity.pendingExport);
        assertNull(call("export", Map.of("text", "x")).getException());
    }

    @Test
    public void unknownMethodIsNotImplemented() throws Exception {
        // A method name the app channel does not know fails with UnsupportedOperationException.
        assertTrue(call("vibrate", null).getException() instanceof UnsupportedOperationException);
    }
}
