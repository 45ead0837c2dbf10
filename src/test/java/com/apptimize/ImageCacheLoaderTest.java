package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.apptimize.stubs.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final LinkedBlockingQueue<Object[]> loaded = new LinkedBlockingQueue<>();
    /**
     * The callback receives the URI, the decoded bitmap and the position given to load.
     */
    private final ImageCacheLoader loader = new ImageCacheLoader(
            (uri, bitmap, position) -> loaded.add(new Object[] {uri, bitmap, position}), context, executor,
            new NetworkStatusChecker(context, null, new SdkContext()), new DownloadTracker());

    @After
    public void stop() {
        executor.shutdownNow();
    }

    @Test
    public void anImageOfTheServerReachesTheStore() throws Exception {
        File png = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Writes a 4×4 PNG into the temporary file that the server then serves.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (StandInServer server = StandInServer.start(png)) {
            URI uri = URI.create(server.url("/image.png"));
            loader.load(uri, 3);
            // Waits up to 10 seconds, and a null result means the callback never ran.
            Object[] image = loaded.poll(10, TimeUnit.SECONDS);
            assertNotNull(image);
            assertEquals(uri, image[0]);
            assertEquals(4, ((Bitmap) image[1]).getWidth());
            // The position 3 passed to load comes back unchanged.
            assertEquals(3, image[2]);
        }
    }

    @Test
    public void theCleanUpDeletesNoFileOfTheHostApp() throws Exception {
        File hostFile = new File(context.getFilesDir(), "host.txt");
        assertTrue(hostFile.createNewFile());
        // No server listens at this address in this test, so only the cleanup path matters.
        loader.prefetch(Collections.singleton(URI.create("http://127.0.0.1/image.png")));
        // An empty task on the single-thread executor finishes only after work queued on it
        // before, such as the prefetch's.
        executor.submit(() -> { }).get();
        assertTrue(hostFile.exists());
    }
}
