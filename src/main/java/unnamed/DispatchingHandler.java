/*
 * Wraps one target object with an integer kind and implements several callback interfaces with it,
 * so one class can stand in for many small listeners. Each interface method casts target to the
 * type that method expects, and some of them switch on kind to pick the target type and action.
 * The creator must pair the kind with a matching target, or the cast fails with a
 * ClassCastException when the method runs. The methods range from an HTTP upload with gzip and
 * JSON to platform method-call routing, task completion bridging, reflective instantiation and a
 * database cleanup transaction.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.internal.UnsafeAllocator;
import com.google.gson.internal.reflect.ReflectionHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ScheduledFuture;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import kotlin.Result;

import lv.icetec.icetec_android.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class DispatchingHandler
        implements ViewPredicate, SuccessCallback, GuardedWork, ResultContinuation, InstanceSupplier,
        CallbackRemover, MethodCallReceiver, CompletionCallback, ReplyCallback {

    /**
     * Selects the branch in the methods that switch on it, such as 11 or 17 in deliver and 12 to
     * 15 in onMethodCall; methods without a switch ignore it.
     */
    public final int kind;
    /**
     * Holds the object every method acts on; its runtime type must match what the called method
     * casts it to.
     */
    public final Object target;

    public DispatchingHandler(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Posts the request body as gzip-compressed JSON and turns the outcome into a SendResponse of
     * status, optional redirect URL and wait time. Connection and encoding failures while writing
     * become synthetic 500 and 400 responses. Failures after the body is sent, while reading the
     * status or response, propagate as IOException.
     */
    public final SendResponse sendRequest(final BackendRequest request) throws IOException {
        final var backend = (TransportBackend) this.target;
        final var url = request.url;
        final var tag = Logging.tag("CctTransportBackend");
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, String.format("Making request to: %s", url));
        }

        final var connection =
                (HttpURLConnection) url.openConnection();
        // Connect timeout is fixed at 30000 ms (30 s), while the read timeout comes from the
        // backend's configuration.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(backend.readTimeout);
        connection.setDoOutput(true);
        // Redirects are not followed here; statuses 301, 302 and 307 are returned with the
        // Location URL so the caller decides whether to resend.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("User-Agent", "datatransport/3.1.9 android/");
        // Content-Encoding gzip describes the body written below, which is wrapped in a
        // GZIPOutputStream.
        connection.setRequestProperty("Content-Encoding", "gzip");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept-Encoding", "gzip");
        final var apiKey = request.apiKey;
        // The API key header is sent only when the request carries one.
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey);
        }

        try {
            // Writer chain is JsonValueWriter, then BufferedWriter, OutputStreamWriter,
            // GZIPOutputStream and the connection stream. Closing the gzip stream at the end of
            // this block writes its trailer before the response is read.
            try (OutputStream outputStream = connection.getOutputStream()) {
                try (OutputStream gzipStream = new GZIPOutputStream(outputStream)) {
                    final var encoder = backend.encoder;
                    final var body = request.body;
                    final var writer = new BufferedWriter(new OutputStreamWriter(gzipStream));
                    final var jsonWriter =
                            new JsonValueWriter(
                                    writer,
                                    encoder.config.objectEncoders,
                                    encoder.config.valueEncoders,
                                    encoder.config.fallbackEncoder,
                                    encoder.config.ignoreNullValues);
                    jsonWriter.add(body);
                    jsonWriter.finish();
                    // Flush pushes the buffered characters into the gzip stream; without it, text
                    // still in the BufferedWriter would be lost when the gzip stream closes.
                    jsonWriter.writer.flush();
                }
            }
        } catch (ConnectException | UnknownHostException e) {
            Logging.error("CctTransportBackend", "Couldn't open connection, returning with 500", e);
            return new SendResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, null, 0);
        } catch (EncodingError | IOException e) {
            Logging.error("CctTransportBackend", "Couldn't encode request, returning with 400", e);
            return new SendResponse(HttpURLConnection.HTTP_BAD_REQUEST, null, 0);
        }

        // getResponseCode is where the request is actually completed and the status read; an
        // IOException here is not caught.
        final var statusCode = connection.getResponseCode();
        final var statusTag = Logging.tag("CctTransportBackend");
        if (Log.isLoggable(statusTag, Log.INFO)) {
            Log.i(statusTag, String.format("Status Code: %d", statusCode));
        }
        Logging.debug("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"));
        Logging.debug("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"));
        if (statusCode == HttpURLConnection.HTTP_MOVED_PERM
                || statusCode == HttpURLConnection.HTTP_MOVED_TEMP
                || statusCode == 307) {
            final var newUrl = connection.getHeaderField("Location");
            return new SendResponse(statusCode, new URL(newUrl), 0);
        }

        // Any status other than 200 and the redirect codes returns with no URL and a wait of 0, so
        // no backoff hint is passed on.
        if (statusCode != HttpURLConnection.HTTP_OK) {
            return new SendResponse(statusCode, null, 0);
        }

        try (InputStream inputStream = connection.getInputStream()) {
            // The body is gunzipped only when the server labels it gzip, even though gzip was
            // requested in Accept-Encoding.
            try (InputStream bodyStream =
                         "gzip".equals(connection.getHeaderField("Content-Encoding"))
                                 ? new GZIPInputStream(inputStream)
                                 : inputStream) {
                // Only nextRequestWaitMillis is kept from the parsed upload response.
                final long nextRequestWaitMillis =
                        UploadResponse.fromJson(new BufferedReader(new InputStreamReader(bodyStream)))
                                .nextRequestWaitMillis;
                return new SendResponse(statusCode, null, nextRequestWaitMillis);
            }
        }
    }

    /**
     * Completes a pending result with the bitmap encoded as PNG bytes, or with a PluginError when
     * no bitmap was produced.
     */
    public final void handleSnapshot(final Bitmap bitmap) {
        final var pending = (PendingResult) this.target;
        if (bitmap == null) {
            ContinuationErrors.resumeWithError(pending, new PluginError("Snapshot failure", "Unable to take snapshot", null));
        } else {
            final var output = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            final var data = output.toByteArray();
            // The bitmap is recycled after encoding, so the caller must not use it again once this
            // method returns.
            bitmap.recycle();
            pending.resumeWith(Result.box_impl(Result.constructor_impl(data)));
        }
    }

    /**
     * Returns true when the view is an instance of at least one class in the target array; an
     * empty array yields false.
     */
    @Override
    public final boolean matchesAnyClass(final View view) {
        for (final var type : (Class<?>[]) this.target) {
            if (type.isInstance(view)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passes a result to the target. Kind 11 goes to a ResultSink, and kind 17 and every other
     * kind go to a TranslationStep.
     */
    @Override
    public final void deliver(final Object result) {
        switch (this.kind) {
            case 11:
                {
                    ((ResultSink) this.target).accept(result);
                    break;
                }
            case 17:
                {
                    ((TranslationStep) this.target).accept(result);
                    break;
                }
            default:
                {
                    ((TranslationStep) this.target).accept(result);
                    break;
                }
        }
    }

    /**
     * Runs work for the guarded interface; it returns null on both branches.
     */
    @Override
    public final Object execute() {
        switch (this.kind) {
            // Kind 19 clears the dropped-event table and stamps the last metrics upload time from
            // the store clock.
            case 19:
                {
                    final var store = ((StoreHolder) this.target).store;
                    final var db = store.getDatabase();
                    // Both statements run in one transaction. If either throws,
                    // setTransactionSuccessful is skipped and endTransaction in the finally block
                    // rolls both back.
                    db.beginTransaction();
                    try {
                        db.compileStatement("DELETE FROM log_event_dropped")
                                .execute();

                        // The time is concatenated into the SQL as a number read from the store's
                        // own clock, not from outside input.
                        db.compileStatement(
                                        "UPDATE global_log_event_state SET last_metrics_upload_ms="
                                                + store.clock.getTime())
                                .execute();

                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    return null;
                }
            // Any other kind reads a collection of event contexts inside a store transaction and
            // hands each one to the scheduler.
            default:
                {
                    final var holder = (SchedulingTask) this.target;

                    for (final var context : (Iterable<EventContext>) holder.store.inTransaction(new FunctionAdapter(19))) {
                        // Each context is scheduled with the arguments 1 and false; an empty
                        // collection schedules nothing.
                        holder.scheduler.schedule(
                                context,
                                1,
                                false);
                    }
                    return null;
                }
        }
    }

    /**
     * Reacts to a finished task in a way chosen by kind; the default branch treats the target as a
     * ScheduledFuture.
     */
    @Override
    public final void onComplete(final PendingTask task) {
        switch (this.kind) {
            case 4:
                {
                    // Kind 4 bridges a task into a continuation, resuming with the task result on
                    // success or with a Result.Failure on error.
                    final var continuation = (TaskContinuation) this.target;
                    if (task.isSuccessful()) {
                        continuation.resumeWith(Result.box_impl(Result.constructor_impl(task.getResult())));
                    } else {
                        var exception = task.getException();
                        // A failed task may report no exception, so a generic one is created to
                        // keep the failure path non-null.
                        if (exception == null) {
                            exception = new Exception("Unknown error");
                        }
                        continuation.resumeWith(Result.box_impl(Result.constructor_impl(new Result.Failure(exception))));
                    }
                    break;
                }
            case 22:
                IntentEvents.record((Intent) this.target);
                break;
            // trySetResult is used so a completion that was already set is not overwritten.
            case 23:
                ((OperationHandle) this.target).completion.trySetResult(null);
                break;
            default:
                ((ScheduledFuture<?>) this.target).cancel(false);
                break;
        }
    }

    /**
     * Creates an object of the target's type. Kind 1 calls a no-argument constructor, and every
     * other kind allocates without running any constructor.
     */
    @Override
    public final Object createInstance() {
        switch (this.kind) {
            case 1:
                {
                    final var constructor = (Constructor<?>) this.target;
                    Object newInstance = null;
                    try {
                        newInstance = constructor.newInstance();
                    } catch (final InstantiationException e) {
                        throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor) + "' with no args", e);
                    } catch (final InvocationTargetException e) {
                        throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor) + "' with no args", e.getCause());
                    } catch (final IllegalAccessException e) {
                        throw new RuntimeException(
                                "Unexpected IllegalAccessException occurred (Gson 2.13.2). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                                e);
                    }
                    return newInstance;
                }
            default:
                {
                    // Unsafe allocation skips constructors, so fields keep their default values
                    // (null, 0, false) until something fills them.
                    final var classOfT = (Class<?>) this.target;
                    try {
                        return UnsafeAllocator.INSTANCE.newInstance(classOfT);
                    } catch (final Exception e) {
                        throw new RuntimeException(
                                ("Unable to create instance of "
                                        + classOfT
                                        + ". Registering an InstanceCreator"
                                        + " or a TypeAdapter for this type, or adding a no-args"
                                        + " constructor may fix this problem."),
                                e);
                    }
                }
        }
    }

    /**
     * Retries token retrieval once the cached installation ID is cleared, when the task failed
     * with an "ID already used" message. Successful tasks and all other failures are returned
     * unchanged.
     */
    @Override
    public final Object recoverFromFidConflict(final PendingTask task) {
        final TokenSource source = (TokenSource) this.target;
        if (!task.isSuccessful()) {
            final Throwable cause = task.getException();
            // A null or empty message skips the retry, so only an explicit FID_ALREADY_USED marker
            // triggers it.
            if (cause != null
                    && !TextUtils.isEmpty(cause.getMessage())
                    && cause.getMessage().contains("FID_ALREADY_USED:")) {
                Log.w("FirebaseMessaging", "FID_ALREADY_USED Detected. Retrying with FID cache clearing!");
                // Deleting the stored installation file forces a fresh ID before requestToken runs
                // again.
                source.installations.store.getFile().delete();
                return source.requestToken();
            }
        }
        return task;
    }

    /**
     * Removes the registry entry for the key from the owner's callback target when one is set. It
     * returns false on every path.
     */
    @Override
    public final boolean removeCallback(final CallbackKey key) {
        final var owner = (CallbackOwner) this.target;
        final var callbackTarget = owner.callbackTarget;
        if (callbackTarget != null) {
            callbackTarget.remove(owner.registry.entries.get(key));
        }
        return false;
    }

    /**
     * Routes a platform method call by kind: 12 goes to the translator, 13 to the installer, 14
     * and 15 delegate unchanged, and the default handles the main activity. Each call must end in
     * exactly one of success, error or notImplemented on result, or a branch must hand result on
     * to another object.
     */
    @Override
    public final void onMethodCall(final MethodCallInfo call, final CallResult result) throws IOException {
        switch (this.kind) {
            case 12:
                {
                    final var controller = (TranslationController) this.target;
                    switch (call.method) {
                        case "cancel":
                            {
                                // Cancel acts only when the active job's id equals the "id"
                                // argument. A missing or different id leaves the job running, yet
                                // the call still succeeds.
                                var job = controller.activeJob;
                                if (job != null) {
                                    if (!Objects.equals(job.id, call.argument("id"))) {
                                        job = null;
                                    }
                                    if (job != null) {
                                        controller.finish(job, "CANCELLED");
                                    }
                                }
                                result.success(null);
                                break;
                            }

                        case "translate":
                            {
                                // A closed controller or an already running job rejects the call
                                // at once, so at most one translation job is active.
                                if (controller.closed) {
                                    result.error("CLOSED", "Translator unavailable", null);
                                    break;
                                }
                                if (controller.activeJob != null) {
                                    result.error("BUSY", "Translator in use", null);
                                    break;
                                }

                                try {
                                    // Missing arguments throw here and reach the catch below while
                                    // activeJob is still null, so they are reported as ARGUMENTS
                                    // errors.
                                    final var id = (String) call.argument("id");
                                    if (id == null) {
                                        throw new IllegalStateException("id");
                                    }
                                    final var texts = (List<?>) call.argument("texts");
                                    if (texts == null) {
                                        throw new IllegalStateException("texts");
                                    }

                                    // id must have 1..80 characters and the batch 1..512 texts
                                    final int idLength = id.length();
                                    // Example: an id of 81 characters, or an empty text list,
                                    // fails this check.
                                    if (idLength < 1 || idLength > 80
                                            || texts.size() < 1 || texts.size() > 512) {
                                        throw new IllegalArgumentException(
                                                "Failed requirement.");
                                    }
                                    final var capacity =
                                            texts.size();
                                    final
                                    var source =
                                            new ArrayList<String>(capacity);
                                    for (final var next : texts) {
                                        // A non-string element makes the cast throw, which is also
                                        // reported as ARGUMENTS.
                                        source.add((String) next);
                                    }

                                    if (!source.isEmpty()) {
                                        final var count =
                                                source.size();

                                        int index = 0;

                                        while (index < count) {
                                            final var element = source.get(index);
                                            index++;
                                            // Each text must be non-blank and at most 12000
                                            // characters.
                                            if (((TextUtil.isBlank(element))
                                                    || element.length()
                                                    > 12 * 1000)) {
                                                throw new IllegalArgumentException(
                                                        "Failed requirement.");
                                            }
                                        }
                                    }

                                    final var total =
                                            source.size();

                                    int totalLength = 0;
                                    for (int index = 0; index < total; ++index) {
                                        final var element = source.get(index);
                                        totalLength += element.length();
                                    }

                                    // The combined length limit is 160000 characters. Example: 512
                                    // texts of 400 characters each pass every per-item check but
                                    // total 204800, so the request is rejected.
                                    if (totalLength > 40_000 * 4) {
                                        throw new IllegalArgumentException(
                                                "Failed requirement.");
                                    }

                                    final var translator =
                                            TranslatorFactory.create(new TranslatorSettings());
                                    final
                                    var job =
                                            new TranslationJob();
                                    job.id = id;
                                    job.result = result;
                                    job.translator = translator;
                                    job.texts = source;
                                    job.translations = new ArrayList<>();
                                    job.timeout = null;
                                    // From this point activeJob is set, so any later exception is
                                    // reported through finish with TRANSLATION instead of
                                    // ARGUMENTS.
                                    controller.activeJob = job;

                                    final var handler = controller.handler;
                                    final var timeout =
                                            new DeferredRunnable(controller, job, "MODEL_TIMEOUT", 4);
                                    job.timeout = timeout;
                                    // The timeout runnable is posted for 150000 ms (150 s) and is
                                    // kept on the job.
                                    handler.postDelayed(timeout, 150 * 1000L);
                                    // wifiOnly is true unless the argument is exactly
                                    // Boolean.FALSE, so a missing or null value means Wi-Fi only.
                                    final boolean wifiOnly = !Objects.equals(call.argument("wifiOnly"), Boolean.FALSE);
                                    final var conditions =
                                            new DownloadRequirements(wifiOnly);
                                    final var download =
                                            translator.worker.submit(DirectExecutor.INSTANCE, new DeferredCall(19, translator, conditions));
                                    final DispatchingHandler successListener = new DispatchingHandler(17, new TranslationStep(controller, job, 0));
                                    final var executor = MainExecutors.MAIN_THREAD;
                                    download.addOnSuccessListener(executor, successListener);
                                    download.addOnFailureListener(
                                            executor,
                                            new FailureHandler(controller, job, 0)
                                    );

                                } catch (final Exception exception) {
                                    final var activeJob = controller.activeJob;
                                    if (activeJob != null) {
                                        controller.finish(activeJob, "TRANSLATION");
                                    } else {
                                        result.error("ARGUMENTS", "Invalid translation request", null);
                                    }
                                }
                                break;
                            }

                        default:
                            {
                                result.notImplemented();
                                break;
                            }
                    }

                    break;
                }
            case 13:
                {
                    final var installer = (InstallController) this.target;
                    switch (call.method) {
                        case "canInstall":
                            {
                                final var canInstall = installer.canInstall();
                                result.success(canInstall);
                                break;
                            }
                        case "verify":
                        case "install":
                        case "directory":
                        case "device":
                            {
                                // These four methods run on the installer's executor, which passes
                                // result along so the reply is sent from there.
                                installer.executor.execute(new DeferredRunnable(call, installer, result, 5));
                                break;
                            }

                        case "permission":
                            {
                                try {
                                    // On API 26 and later this opens the unknown-sources settings
                                    // screen for this package. Older versions have no per-app
                                    // setting, so the call succeeds without opening anything.
                                    if (android.os.Build.VERSION.SDK_INT
                                            >= android.os.Build.VERSION_CODES.O) {
                                        final
                                        var uri =
                                                Uri.parse("package:" + installer.activity.getPackageName());
                                        final var intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", uri);
                                        installer.activity.startActivity(intent);
                                    }
                                    result.success(null);
                                } catch (final Exception exception) {
                                    result.error(
                                            "INSTALL",
                                            "Install permission settings unavailable",
                                            null);
                                }
                                break;
                            }

                        default:
                            {
                                result.notImplemented();
                                break;
                            }
                    }

                    break;
                }
            case 14:
                {
                    final var delegate = (CallDelegate) this.target;
                    delegate.handle(call, result);
                    break;
                }
            case 15:
                {
                    final var controller = (CallController) this.target;
                    controller.handle(call, result);
                    break;
                }
            default:
                {
                    final var activity = (MainActivity) this.target;
                    switch (call.method) {
                        case "cacheDirectory":
                            {
                                // getCanonicalPath may throw IOException, which propagates out of
                                // onMethodCall instead of becoming an error reply.
                                final var path = activity.getCacheDir().getCanonicalPath();
                                result.success(path);
                                break;
                            }
                        case "notificationSettings":
                            {
                                try {
                                    // API 26 and later open the app's notification settings; older
                                    // versions fall back to the app details screen.
                                    final var intent =
                                            (android.os.Build.VERSION.SDK_INT
                                                    >= android.os.Build.VERSION_CODES.O)
                                                    ? new Intent(
                                                    "android.settings.APP_NOTIFICATION_SETTINGS")
                                                    .putExtra(
                                                            "android.provider.extra.APP_PACKAGE",
                                                            activity.getPackageName())
                                                    : new Intent(
                                                    "android.settings.APPLICATION_DETAILS_SETTINGS",
                                                    Uri.parse("package:" + activity.getPackageName()));
                                    activity.startActivity(intent);
                                    result.success(null);
                                } catch (final Exception exception) {
                                    result.error("NOTIFICATIONS", "Notification settings unavailable", null);
                                }
                                break;
                            }
                        case "openContact":
                            {
                                try {
                                    final var parsed =
                                            Uri.parse((String) call.arguments);
                                    final var allowed =
                                                    new String[]{"tel", "mailto"};
                                    final var scheme = parsed.getScheme();
                                    // Only tel and mailto URIs of at most 600 characters are
                                    // accepted. Any other scheme or a null scheme throws and
                                    // becomes a CONTACT error.
                                    if (!Arrays.asList(allowed).contains(scheme)
                                            || parsed.toString().length() > 600) {
                                        throw new IllegalArgumentException(
                                                "Failed requirement.");
                                    }
                                    final
                                    var action =
                                            Objects.equals(scheme, "tel") ? "android.intent.action.DIAL" : "android.intent.action.SENDTO";
                                    final var intent = new Intent(action, parsed);
                                    activity.startActivity(intent);
                                    result.success(null);
                                } catch (final Exception exception) {
                                    result.error("CONTACT", "Contact application unavailable", null);
                                }
                                break;
                            }
                        case "readLocale":
                        case "writeLocale":
                            {
                                final var executor =
                                        activity.ioExecutor;
                                // Locale reads and writes run as task kind 0 on the I/O executor,
                                // and plain reads and writes run as kind 1.
                                executor.execute(new ActivityTask(activity, call, result, 0));
                                break;
                            }
                        case "read":
                        case "write":
                            {
                                final var executor =
                                        activity.ioExecutor;
                                executor.execute(new ActivityTask(activity, call, result, 1));
                                break;
                            }
                        case "import":
                        case "export":
                            {
                                // Only one file picker may be open at a time; pendingResult
                                // remains set until the activity result is handled.
                                if (activity.pendingResult != null) {
                                    result.error("BUSY", "Уже открыт выбор файла", null);
                                    break;
                                }

                                // result is stored before the try so the catch can clear it on
                                // failure.
                                activity.pendingResult = result;
                                try {
                                    if (!"export".equals(call.method)) {
                                        final
                                        var intent =
                                                new Intent("android.intent.action.OPEN_DOCUMENT");
                                        intent.addCategory("android.intent.category.OPENABLE");
                                        intent.setType("*/*");
                                        // Import opens a picker for any MIME type with request
                                        // code 611, while export uses 610. This lets the activity
                                        // result tell the two apart.
                                        activity.startActivityForResult(intent, 611);
                                    } else {
                                        byte[] bytes = (byte[]) call.argument("bytes");
                                        // Export bytes come from "bytes" or, if that is absent,
                                        // from "text" encoded as UTF-8. If both are missing, the
                                        // failure reaches the FILE error.
                                        if (bytes == null) {
                                            final var text = call.argument("text");
                                            bytes = ((String) text).getBytes(StandardCharsets.UTF_8);
                                        }

                                        // pendingExport is set before the size check, so the catch
                                        // must clear it when the check fails.
                                        activity.pendingExport = bytes;
                                        // The limit is 20000000 bytes. Example: an export of
                                        // 20000001 bytes throws and reports a FILE error.
                                        if (!(bytes.length <= 20 * 1000 * 1000)) {
                                            throw new IllegalArgumentException("Failed requirement.");
                                        }

                                        final var createIntent =
                                                new Intent("android.intent.action.CREATE_DOCUMENT");
                                        createIntent.addCategory("android.intent.category.OPENABLE");
                                        final var mime = (String) call.argument("mime");
                                        // The document type defaults to application/json when no
                                        // mime argument is given, and the "name" argument is used
                                        // as the suggested title.
                                        createIntent.setType(mime != null ? mime : "application/json");
                                        createIntent.putExtra("android.intent.extra.TITLE", (String) call.argument("name"));
                                        activity.startActivityForResult(createIntent, 610);
                                    }
                                } catch (final Exception exception) {
                                    activity.pendingResult = null;
                                    activity.pendingExport = null;
                                    result.error("FILE", "Не удалось открыть выбор файла", null);
                                }
                                break;
                            }
                        default:
                            {
                                result.notImplemented();
                                break;
                            }
                    }
                }
        }
    }

    /**
     * Reads the "handled" flag from the reply and forwards it to the HandledCallback held by the
     * target DispatchingHandler. A null reply or a JSON error counts as not handled.
     */
    @Override
    public final void onKeyEventHandled(final Object reply) {
        final var keyEventListener = (DispatchingHandler) this.target;
        boolean handled = false;
        if (reply != null) {
            try {
                handled = ((JSONObject) reply).getBoolean("handled");
            } catch (final JSONException ex) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + ex);
            }
        }
        ((HandledCallback) keyEventListener.target)
                .complete(handled);
    }
}
