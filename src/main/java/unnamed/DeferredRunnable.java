/*
 * run switches on kind. Kind 4 ends a translation job, and every other kind goes down the install
 * path. runInstallMethod picks a branch by the call's method name, and each branch answers the
 * result once. Any exception in a branch becomes an INSTALL error. install commits an installer
 * session whose status comes back to the activity's onNewIntent, which starts any confirmation
 * screen the status carries.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;

/**
 * Work posted to run later, chosen by kind. Kind 4 takes a controller, a job and an error code and
 * ends the job; kind 5 takes a call, an InstallController and its result and runs an install
 * method.
 */
public class DeferredRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public DeferredRunnable(final Object first, final Object second, final Object third, final int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 4:
                {
                    ((TranslationController) first).finish((TranslationJob) second, (String) third);
                    break;
                }
            // Every kind but 4 is taken as an install call, so the fields must then be a
            // MethodCallInfo, an InstallController and a CallResult. Otherwise the casts throw
            // outside the try.
            default:
                {
                    runInstallMethod();
                    break;
                }
        }
    }

    private void runInstallMethod() {
        final var call = (MethodCallInfo) first;
        final var activity = ((InstallController) second).activity;
        final var result = (CallResult) third;
        try {
            // A null method name makes the switch throw NullPointerException, which the catch
            // answers as an INSTALL error.
            switch (call.method) {
                case "directory":
                    {
                        final var directory = new File(activity.getCacheDir(), "updates");
                        // mkdirs creates the cache subdirectory when it is absent and leaves an
                        // existing one as it is.
                        directory.mkdirs();
                        result.success(directory.getCanonicalPath());
                        break;
                    }
                case "device":
                    {
                        // SUPPORTED_ABIS lists the device's ABIs in order of preference.
                        result.success(Map.of("sdk", Build.VERSION.SDK_INT, "abis", Arrays.asList(Build.SUPPORTED_ABIS)));
                        break;
                    }
                case "verify":
                    {
                        final var file = new File((String) call.argument("path"));
                        // A missing sha256 argument compares against null and answers false, not
                        // an error. The digest is lower-case, so an upper-case hash also answers
                        // false.
                        result.success(sha256(file).equals(call.argument("sha256")));
                        break;
                    }
                default:
                    {
                        // Any method name not matched above installs. Null is answered once the
                        // session is committed, and the installer's outcome arrives later through
                        // the activity.
                        install(activity, new File((String) call.argument("path")));
                        result.success(null);
                        break;
                    }
            }
        } catch (final Exception e) {
            // A missing path also lands here, because new File(null) throws NullPointerException.
            // The message passed on may be null.
            result.error("INSTALL", e.getMessage(), null);
        }
    }

    /** The SHA-256 of the file in lower-case hex, read in pieces so a large file fits. */
    private static String sha256(final File file) throws IOException, NoSuchAlgorithmException {
        final var digest = MessageDigest.getInstance("SHA-256");
        try (final var input = new DigestInputStream(new FileInputStream(file), digest)) {
            // Reading through the DigestInputStream feeds every byte into the digest, and the
            // bytes themselves are discarded.
            input.transferTo(OutputStream.nullOutputStream());
        }
        // Signum 1 reads the 32 digest bytes as unsigned. %064x pads with zeros, so a digest
        // starting with byte 0x00 still gives 64 hex digits.
        return String.format("%064x", new BigInteger(1, digest.digest()));
    }

    /**
     * Writes the file into a new installer session and commits it. The installer answers through
     * a mutable PendingIntent back to the activity, where it may add a confirmation intent.
     */
    private static void install(final Activity activity, final File file) throws IOException {
        try (final var input = new FileInputStream(file)) {
            final var installer = activity.getPackageManager().getPackageInstaller();
            final var sessionId =
                    installer.createSession(
                            new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            try (final var session = installer.openSession(sessionId)) {
                // Passing the file length as the size lets the installer reserve space. fsync
                // forces the bytes to storage before the commit.
                try (final var output = session.openWrite("update.apk", 0, file.length())) {
                    input.transferTo(output);
                    session.fsync(output);
                }
                // SINGLE_TOP delivers the status to the running activity through onNewIntent when
                // it is on top, instead of starting a second one.
                final var intent =
                        new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The session id is the request code, so each session gets its own PendingIntent.
                // FLAG_MUTABLE lets the installer fill in its status extras.
                session.commit(
                        PendingIntent.getActivity(
                                        activity,
                                        sessionId,
                                        intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE)
                                .getIntentSender());
            }
        }
    }
}
