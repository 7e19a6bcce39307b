package unnamed;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import lv.icetec.icetec_android.MainActivity;

/**
 * A file call of the app channel, run on the activity's I/O executor. Mode 0 keeps the chosen
 * locale and mode 1 the app's data, each in one file; read methods answer its text, or null when
 * nothing was written yet, and write methods store the String argument.
 */
public class ActivityTask implements Runnable {
    public final MainActivity activity;
    public final MethodCallInfo call;
    public final CallResult result;
    public final int mode;

    public ActivityTask(final MainActivity activity, final MethodCallInfo call, final CallResult result, final int mode) {
        this.activity = activity;
        this.call = call;
        this.result = result;
        this.mode = mode;
    }

    @Override
    public void run() {
        final var file = new File(activity.getFilesDir(), mode == 0 ? "locale" : "data");
        try {
            if (call.method.startsWith("read")) {
                result.success(file.exists() ? Files.readString(file.toPath(), StandardCharsets.UTF_8) : null);
            } else {
                Files.writeString(file.toPath(), (String) call.arguments, StandardCharsets.UTF_8);
                result.success(null);
            }
        } catch (final Exception e) {
            result.error("FILE", "Не удалось сохранить или прочитать файл", null);
        }
    }
}
