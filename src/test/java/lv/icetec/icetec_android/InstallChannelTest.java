/*
 * Tests the installer channel of MainActivity under Robolectric. Each test builds and sets up a
 * fresh activity, then sends method calls through the shared call helper of MainActivityTest,
 * which waits on the activity's I/O executor so that answers given from that thread are recorded
 * before they are checked. The tests cover the install permission query, the unknown sources
 * settings screen, the update directory and device facts, SHA-256 checks of a file, and a session
 * install whose confirmation comes back through a new intent.
 */
package lv.icetec.icetec_android;

import static lv.icetec.icetec_android.MainActivityTest.errorCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.CallResultImpl;

/** Drives the install channel as the UI does; the file methods answer from the I/O thread. */
@RunWith(RobolectricTestRunner.class)
public class InstallChannelTest {
    private ActivityController<MainActivity> started;
    private MainActivity activity;

    @Before
    public void start() {
        // setup() drives the activity through create, start and resume so its channels exist
        // before any call; the controller is kept so the install test can send the activity a new
        // intent.
        started = Robolectric.buildActivity(MainActivity.class).setup();
        activity = started.get();
    }

    private CallResultImpl call(final String method, final Object arguments) throws Exception {
        return MainActivityTest.call(activity, activity.installerChannel, method, arguments);
    }

    @Test
    public void canInstallAsksThePackageManager() throws Exception {
        final var packageManager = shadowOf(activity.getPackageManager());
        packageManager.setCanRequestPackageInstalls(true);
        // The shadow package manager's flag is flipped between the two calls, and each answer
        // follows the flag as it stands at that call.
        assertEquals(true, call("canInstall", null).getResult());
        packageManager.setCanRequestPackageInstalls(false);
        assertEquals(false, call("canInstall", null).getResult());
    }

    @Test
    public void permissionOpensTheUnknownSourcesSettings() throws Exception {
        assertTrue(call("permission", null).isSuccessful());
        final var intent = shadowOf(activity).getNextStartedActivity();
        // The data is a package: URI naming this app, so the settings screen is opened for this
        // app's package.
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", intent.getAction());
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
    }

    @Test
    public void fileMethodsAnswerFromTheIoThread() throws Exception {
        final var directory = new File(activity.getCacheDir(), "updates");
        // The directory answer is compared as a canonical path, and the call is expected to have
        // created the updates folder under the cache directory.
        assertEquals(directory.getCanonicalPath(), call("directory", null).getResult());
        assertTrue(directory.isDirectory());
        assertEquals(Map.of("sdk", Build.VERSION.SDK_INT, "abis", Arrays.asList(Build.SUPPORTED_ABIS)),
                call("device", null).getResult());

        final var update = new File(directory, "update.apk");
        Files.writeString(update.toPath(), "abc");
        // The SHA-256 digest of the three ASCII bytes abc written just above, as lowercase hex.
        final var abc = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";
        assertEquals(true, call("verify", Map.of("path", update.getPath(), "sha256", abc)).getResult());
        // Changing only the first hex digit makes verify answer false, while a file that does not
        // exist fails with the INSTALL code rather than answering false.
        assertEquals(false, call("verify", Map.of("path", update.getPath(), "sha256", "0" + abc.substring(1))).getResult());
        assertEquals("INSTALL", errorCode(call("verify", Map.of("path", directory + "/none.apk", "sha256", abc))));
    }

    @Test
    public void installCommitsASessionAndStartsTheConfirmation() throws Exception {
        final var update = new File(activity.getCacheDir(), "update.apk");
        Files.write(update.toPath(), new byte[] {1, 2, 3});
        // The install call succeeds with a null result once the session is committed; the
        // installer's outcome arrives later and separately.
        final var result = call("install", Map.of("path", update.getPath()));
        assertTrue(result.isSuccessful());
        assertNull(result.getResult());
        // The installer's answer comes back to the activity through the committed session's intent.
        final var answer = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), answer.getComponent().getClassName());

        final var confirmation = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // A new intent carrying EXTRA_INTENT makes the activity start the wrapped confirmation
        // intent, which is how the user is asked to confirm the install.
        started.newIntent(new Intent().putExtra(Intent.EXTRA_INTENT, confirmation));
        assertEquals(confirmation.getAction(), shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void unknownMethodIsNotImplemented() throws Exception {
        // A method name the channel does not know fails with UnsupportedOperationException rather
        // than with an error code.
        assertTrue(call("uninstall", null).getException() instanceof UnsupportedOperationException);
    }
}
