/*
 * Tests the translator channel of MainActivity, whose target is a TranslationController that runs
 * at most one translation job at a time. A translate call with an id and a list of texts creates a
 * job whose model answers reach the main looper, so tests idle that looper to let the job
 * translate text by text. The tests check the ordered result, removal of the job's timeout
 * callback from the controller's handler, cancellation by id, refusal of a second job and of calls
 * after the activity is destroyed, argument limits, and an early timeout.
 */
package lv.icetec.icetec_android;

import static lv.icetec.icetec_android.MainActivityTest.call;
import static lv.icetec.icetec_android.MainActivityTest.errorCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.CallResultImpl;
import unnamed.TranslationController;

/** Drives the translation channel as the UI does; the model's answers come through the main looper. */
@RunWith(RobolectricTestRunner.class)
public class TranslationChannelTest {
    private ActivityController<MainActivity> started;
    private MainActivity activity;
    private TranslationController controller;

    @Before
    public void start() {
        started = Robolectric.buildActivity(MainActivity.class).setup();
        activity = started.get();
        // The channel's target is cast so the tests can inspect the controller's active job and
        // its handler.
        controller = (TranslationController) activity.translatorChannel.target;
    }

    private CallResultImpl call(final String method, final Object arguments) throws Exception {
        return MainActivityTest.call(activity, activity.translatorChannel, method, arguments);
    }

    private CallResultImpl translate(final String id, final List<String> texts) throws Exception {
        return call("translate", Map.of("id", id, "texts", texts));
    }

    @Test
    public void translateAnswersEveryTextInOrder() throws Exception {
        final var result = translate("a", List.of("one", "two", "three"));
        final var job = controller.activeJob;
        // Idling the main looper runs each queued listener in turn, so all three texts are
        // translated before the result is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("one", "two", "three"), result.getResult());
        assertNull(controller.activeJob);
        // Finishing a job also removes its timeout from the handler, so the timeout cannot later
        // answer a call that is already finished.
        assertFalse(controller.handler.hasCallbacks(job.timeout));
    }

    @Test
    public void cancelEndsOnlyTheJobWithItsId() throws Exception {
        final var result = translate("a", List.of("one"));
        // Cancelling with an id other than the active one still succeeds but leaves the running
        // job in place.
        assertTrue(call("cancel", Map.of("id", "b")).isSuccessful());
        assertNotNull(controller.activeJob);

        final var cancel = call("cancel", Map.of("id", "a"));
        assertTrue(cancel.isSuccessful());
        assertNull(cancel.getResult());
        // The cancelled job's own call is answered with the CANCELLED error, while the cancel call
        // itself succeeds with null.
        assertEquals("CANCELLED", errorCode(result));
        assertNull(controller.activeJob);
    }

    @Test
    public void oneJobAtATimeAndNoneOnceClosed() throws Exception {
        translate("a", List.of("one"));
        // A second translate while a job is active fails with BUSY, and after destroy a translate
        // fails with CLOSED.
        assertEquals("BUSY", errorCode(translate("b", List.of("two"))));
        started.destroy();
        assertEquals("CLOSED", errorCode(translate("c", List.of("three"))));
    }

    @Test
    public void badArgumentsAreRefused() throws Exception {
        // Twenty texts of 8,001 characters each, 160,020 characters in all, form the last refused
        // case.
        final var texts = Collections.nCopies(20, "x".repeat(8_001));
        // The refused cases are a missing id, an empty text list, 513 texts, a blank text, one
        // text of 12,001 characters, and the twenty long texts.
        for (final var arguments : List.of(
                Map.of("texts", List.of("one")),
                Map.of("id", "a", "texts", List.of()),
                Map.of("id", "a", "texts", Collections.nCopies(513, "x")),
                Map.of("id", "a", "texts", List.of("one", " \t")),
                Map.of("id", "a", "texts", List.of("x".repeat(12_001))),
                Map.of("id", "a", "texts", texts))) {
            assertEquals("ARGUMENTS", errorCode(call("translate", arguments)));
        }
        // No refused call leaves a job behind.
        assertNull(controller.activeJob);
    }

    @Test
    public void timeoutBeforeTheModelEndsTheJob() throws Exception {
        final var result = translate("a", List.of("one"));
        final var job = controller.activeJob;
        assertTrue(controller.handler.hasCallbacks(job.timeout));
        // Running the timeout by hand ends the job with MODEL_TIMEOUT before the model answers;
        // the later idle delivers the model's answer, but the job is no longer active, so
        // TranslationStep adds no translation.
        job.timeout.run();
        assertEquals("MODEL_TIMEOUT", errorCode(result));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(job.translations.isEmpty());
        assertNull(controller.activeJob);
    }

    @Test
    public void unknownMethodIsNotImplemented() throws Exception {
        // A method name the translator channel does not know fails with
        // UnsupportedOperationException.
        assertTrue(call("detect", null).getException() instanceof UnsupportedOperationException);
    }
}
