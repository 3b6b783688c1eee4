/*
 * Test helpers around the sample data under stubs/backend. copy gives a test a writable temporary
 * copy of it, and the two sync methods run the app's manual sync service against a backend server
 * on that data. await pumps the main looper until a condition holds or ten seconds pass. Tests
 * usually copy the data or start a server, sync, then await what the app delivers on the main
 * thread.
 */
package sg.vallavio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import sg.vallavio.laylio.common.sync.ManualSyncService;
import sg.vallavio.laylio2.R;
import stubs.backend.BackendServer;

/** The sample data of stubs/backend, served by the backend stand-in and synced as the app syncs it. */
public final class SampleData {
    private SampleData() {
    }

    /** A copy of the sample data that a test may change. */
    public static Path copy() throws IOException {
        Path data = Files.createTempDirectory("backend");
        Path sample = Paths.get("stubs/backend");
        try (Stream<Path> files = Files.walk(sample)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // Relativizing against the sample root and resolving the result as a string maps
                // stubs/backend/radioactive/x.json to <temp>/radioactive/x.json. Files.walk yields
                // each directory before its contents, so a file's parent directory already exists
                // when the file is copied.
                Path copy = data.resolve(sample.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy);
                }
            }
        }
        return data;
    }

    /** Runs the app's manual sync against the backend. */
    public static void sync(BackendServer backend) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, ManualSyncService.class).setAction("manual_sync")
                .putExtra("radioactive_endpoint", backend.getOrigin() + "/radioactive/")
                .putExtra("obleno_endpoint", backend.getOrigin() + "/obleno/")
                .putExtra("songs_endpoint", backend.getOrigin() + "/songs/")
                .putExtra("product_id", context.getString(R.string.product_id))
                .putExtra("authority", context.getString(R.string.contentprovider_authority))
                .putExtra("org_id", context.getString(R.string.org_id))
                .putExtra("url_domain_mappings", context.getResources().getStringArray(R.array.domain_mapping));
        // handleIntent calls the service's intent handling on the calling thread, so this method
        // returns only after that handling returns.
        Robolectric.buildIntentService(ManualSyncService.class, intent).create().handleIntent();
    }

    /** Syncs the sample data as it is. */
    public static void sync() throws IOException {
        // stop sits in finally, so the server is stopped even when the sync throws.
        BackendServer backend = BackendServer.start(Paths.get("stubs/backend"), 0);
        try {
            sync(backend);
        } finally {
            backend.stop();
        }
    }

    /** Runs the main looper until the condition holds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        boolean holds;
        // The condition is checked before each idle, so one that already holds returns at once.
        // holds keeps the last result, so the assertion fails only when the condition is still
        // false after ten seconds.
        while (!(holds = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue(holds);
    }
}
