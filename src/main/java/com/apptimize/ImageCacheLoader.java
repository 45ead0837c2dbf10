/*
 * Loads bitmaps for URIs on a background executor and hands each one, with its position, to an
 * ImageStore. For URIs that isNetworkUri accepts, a copy in a directory under the app's files
 * directory is tried first. On a miss, or for other schemes, the image is downloaded, its raw
 * bytes are written to that directory and then decoded. A DownloadTracker lets a request for a URI
 * that is already being fetched wait and then read the disk copy, and it is told when each load
 * ends. Disk access runs under a relaxed StrictMode policy that is restored afterward.
 */
package com.apptimize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StrictMode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class ImageCacheLoader {

    Context context;
    private ImageStore store;
    private ExecutorService executor;
    private final NetworkStatusChecker network;
    private final DownloadTracker tracker;

    private final static String TAG = ImageCacheLoader.class.getSimpleName();

    public ImageCacheLoader(ImageStore store, Context context,
                            ExecutorService executor,
                            NetworkStatusChecker network,
                            DownloadTracker tracker) {
        this.store = store;
        this.context = context;
        this.executor = executor;
        this.network = network;
        this.tracker = tracker;
        // Queues InitTask before this instance can queue any load or prefetch.
        executor.submit(new InitTask(this));
    }

    public void load(URI uri, int position) {
        // Returns at once; the work runs later in loadAndDeliver on the executor.
        executor.submit(new LoadImageTask(this, uri, position));
    }

    /**
     * Called on the background thread
     */
    void loadAndDeliver(URI uri, int position) {
        // Other schemes skip the disk lookup and go straight to downloadBitmap.
        Bitmap bitmap = isNetworkUri(uri) ? readDiskBitmap(uri) : null;
        boolean cached = bitmap != null;
        if (!cached) {
            bitmap = downloadBitmap(uri);
        }
        // Runs for cache hits, downloads and failures alike.
        tracker.finish(uri);
        // A null bitmap from an offline check, an error or undecodable data is dropped, and the
        // store is not called.
        if (bitmap != null) {
            store.onImageLoaded(uri, bitmap, position);
        }
    }

    /**
     * May return null if there is an error, or the network is
     * unavailable.
     *
     * May be called on the background executor thread.
     */
    private Bitmap downloadBitmap(URI uri) {
        Bitmap bitmap = null;

        // When offline, returns null without consulting the tracker or the disk.
        if (network.isOffline()) {
            Logger.debug(TAG, messages[0] + uri);
            return null;
        }

        //check whether we're already downloading this file, and bail if so
        if (tracker.isInProgress(uri)) {
            // After waitFor returns, the result comes from whatever file the other download left
            // on disk, or is null if there is none.
            tracker.waitFor(uri);
            return readDiskBitmap(uri);
        }

        try {
            DeviceUtils.tagThreadForTraffic();
            URLConnection connection = uri.toURL().openConnection();
            // Both limits are in milliseconds, so a stalled connect or read ends in
            // SocketTimeoutException after 15 seconds.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.connect();

            byte[] data;
            try (InputStream input = new BufferedInputStream(connection.getInputStream())) {
                data = Strings.readAll(input);
            }
            // The bytes are written before decoding, so data BitmapFactory cannot decode is still
            // cached, and decodeByteArray then returns null.
            writeToDisk(uri, data);
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

        } catch (MalformedURLException e) {
            // Each failure is logged and leaves bitmap null. MalformedURLException and
            // SocketTimeoutException are subclasses of IOException, so they must be caught before
            // the general handler.
            Logger.infoForcedThrowable(TAG, messages[1], e);
        } catch (SocketTimeoutException e) {
            Logger.infoForced(TAG, messages[2] + uri);
        } catch (IOException e) {
            Logger.warningForcedThrowable(TAG, messages[3], e);
        }

        return bitmap;
    }



    public Bitmap readDiskBitmap(URI uri) {
        // Returns null when no cache directory is configured or when no file exists for the URI.
        File dir = getCacheDir(context);
        if (dir == null) return null;
        File target = new File(dir, toFileName(uri));
        // allowThreadDiskWrites also permits disk reads, and the finally block puts the caller's
        // previous policy back.
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            if (!target.exists()) return null;
            InputStream in = null;
            try {
                in = new BufferedInputStream(new FileInputStream(target));
                // decodeStream returns null for data it cannot decode, and that null is returned
                // like a miss.
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                return bitmap;
            } catch (Exception e) {
                // Logs the failure, closes the stream on a best-effort basis, and falls through to
                // return null.
                Logger.infoForcedThrowable(TAG, messages[4] + uri, e);
                try {
                    if (in != null) in.close();
                } catch (Exception ignored) {
                    //this just makes sure the file is closed
                }
            }
        }
        finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }

        return null;
    }

    public void writeToDisk(URI uri, byte[] data) {
        File dir = getCacheDir(context);
        if (dir == null) return;
        // Uses the same naming as readDiskBitmap, so both methods agree on where a URI's copy
        // lives.
        File target = new File(dir, toFileName(uri));
        try {
            StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
            // FileOutputStream truncates an existing file, so a new download overwrites the old
            // copy.
            try (FileChannel out = new FileOutputStream(target).getChannel()) {
                out.write(ByteBuffer.wrap(data));
            }
            finally {
                StrictMode.setThreadPolicy(threadPolicy);
            }
        }
        catch (Exception e) {
            // Failures are only logged, and downloadBitmap still decodes the bytes it holds in
            // memory.
            Logger.infoForcedThrowable(TAG, messages[6] + uri, e);
        }
    }

    public boolean isNetworkUri(URI uri) {
        String scheme = uri.getScheme();
        // Compares the scheme against two entries of the string table.
        return scheme.equals(messages[8]) || scheme.equals(messages[7]);
    }

    // null when the directory's name is blank: the files directory itself is the host app's
    public static File getCacheDir(Context context) {
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();

        try {
            // Only builds the path; ensureCacheDir is what creates the directory.
            return messages[5].isEmpty() ? null : new File(context.getFilesDir().getPath(), messages[5]);
        }
        finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }

    final void ensureCacheDir() {
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            File dir = getCacheDir(context);
            // mkdir creates just the last path level under the files directory, and its result is
            // ignored, so a directory that already exists is fine.
            if (dir != null) dir.mkdir();
        }
        finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }

    String toFileName(URI uri) {
        // Flattens the URI into one file name, so for example a/b.png becomes a_b.png; all other
        // characters are kept.
        return uri.toString().replace('/', '_');
    }

    public void prefetch(Set<URI> uris) {
        // Hands the URI set to CacheCleanupTask on the same executor.
        executor.submit(new CacheCleanupTask(this, uris));
    }

    /**
     * Filled once at class load; the code above reads entries by these fixed indices.
     */
    private static final String[] messages=new String[9];
    static{
        messages[0]=decode("");
        messages[1]=decode("");
        messages[2]=decode("");
        messages[3]=decode("");
        messages[4]=decode("");
        messages[5]=decode("");
        messages[6]=decode("");
        messages[7]=decode("");
        messages[8]=decode("");
    }

    // reverses the XOR encoding of the string table
    private static String decode(String encoded) {
        // XORs each char with one of five keys chosen by index % 5, so index 7 uses key 90; the
        // result is interned.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0: key = 52; break;
                case 1: key = 35; break;
                case 2: key = 90; break;
                case 3: key = 72; break;
                default: key = 26; break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
