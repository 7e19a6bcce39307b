package lv.icetec.icetec_android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.CallResult;
import unnamed.DispatchingHandler;
import unnamed.InstallController;
import unnamed.TranslationController;

/**
 * The app's activity. Its method channels answer the app's UI: files, settings and contacts,
 * translation, and app updates. File work runs on one I/O thread.
 */
public class MainActivity extends Activity {
    public final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    /** The answer of the file pick that is open, if one is. */
    public CallResult pendingResult;
    /** The bytes that the open export pick will write. */
    public byte[] pendingExport;

    public final DispatchingHandler appChannel = new DispatchingHandler(0, this);
    public final DispatchingHandler translatorChannel =
            new DispatchingHandler(12, new TranslationController(new Handler(Looper.getMainLooper())));
    public final DispatchingHandler installerChannel =
            new DispatchingHandler(13, new InstallController(this, ioExecutor));

    /** Request 611 answers an opened document's bytes, 610 writes the export into a new one. */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 610 && requestCode != 611) {
            return;
        }
        final var result = pendingResult;
        final var export = pendingExport;
        pendingResult = null;
        pendingExport = null;
        if (result == null) {
            return;
        }
        final var uri = data == null ? null : data.getData();
        if (resultCode != RESULT_OK || uri == null) {
            result.success(null);
            return;
        }
        ioExecutor.execute(() -> {
            try {
                if (requestCode == 611) {
                    try (final var input = getContentResolver().openInputStream(uri)) {
                        result.success(input.readAllBytes());
                    }
                } else {
                    try (final var output = getContentResolver().openOutputStream(uri)) {
                        output.write(export);
                    }
                    result.success(true);
                }
            } catch (final Exception e) {
                result.error("FILE", "Не удалось прочитать или записать файл", null);
            }
        });
    }

    /** The installer comes back here with the screen that asks the user to confirm the update. */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        final Intent confirmation = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (confirmation != null) {
            startActivity(confirmation);
        }
    }

    @Override
    protected void onDestroy() {
        ((TranslationController) translatorChannel.target).close();
        super.onDestroy();
    }
}
