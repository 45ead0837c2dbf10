/*
 * Decides, when the object is built, which cache this process runs from and keeps the device's
 * selected, flagged and opted-out state. The constructor first looks up the process name, because
 * the cache keys and the legacy file name are built from it. It then opens the primary and
 * secondary caches through StorageUtils, reads and deletes the legacy file, and picks a label for
 * cachedContent. Last, it reads the selected and flagged id sets from KeyValueStore. Later,
 * updateFromJson refreshes those sets from a JSON feed, and logMessage and sendCacheEvents report
 * the chosen state; optedOut is read and written under the instance lock.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store cache file
 */
public class CacheStore {
    // Obfuscated string table, decoded once when the class is loaded
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    private static final String logTag = CacheStore.class.getSimpleName();

    /**
     * The application context is the one handed to KeyValueStore by loadStringSet and saveString.
     */
    private final Context appContext;

    // Opted out; also set when this device is flagged
    private boolean optedOut;

    // True iff this device's id is in the stored set of selected ids.
    private final boolean isSelected;

    // True iff reading is enabled for this store.
    private final boolean isPrimary;

    // True if this device's id is in the stored set of flagged ids.
    private boolean isFlagged = false;

    /**
     * Holds the legacy file's first token, or a label from STRINGS naming which cache was chosen;
     * null means no cache is in use, and logMessage and sendCacheEvents only report it when
     * non-null.
     */
    private String cachedContent = null;

    private final File cacheFile;

    /**
     * Both caches stay null on the constructor's early-return paths; sendCacheEvents resets
     * primaryCache to null once it has been reported.
     */
    DatedValue primaryCache = null;
    DatedValue secondaryCache = null;

    /**
     * Stays empty unless a variant is selected and the lookup finds this pid; an empty name makes
     * every build*Key and buildCacheFileName method return its default.
     */
    private String processName = "";

    // Without reading enabled and without a selected variant, constructs an opted out cache store
    public CacheStore(Context context, final SdkContext sdkContext, boolean isVariantSelected, boolean readingEnabled) {
        appContext = context.getApplicationContext();

        isPrimary = readingEnabled;
        // Each early return still assigns both final fields, cacheFile and isSelected, as Java
        // requires on every constructor path.
        if (!readingEnabled && !isVariantSelected) {
            cacheFile = null;
            isSelected = false;
            cachedContent = null;
            isFlagged = false;
            optedOut = true;
            return;
        }

        // Older API levels get an opted out cache store
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            cacheFile = null;
            isSelected = false;
            cachedContent = null;
            isFlagged = false;
            optedOut = true;
            Apptimize.onCacheStoreDisabled(STRINGS[17]);
            return;
        }

        // The process lookup runs only for a selected variant; otherwise the default cache names
        // are used.
        if (isVariantSelected) {
            try {
                int pid = android.os.Process.myPid();
                ActivityManager manager = (ActivityManager) context.getSystemService(STRINGS[11]);
                if (manager != null) for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                    if (process.pid == pid) {
                        processName = process.processName;
                        // Once the matching pid is found, its name is kept and the loop stops;
                        // when controlFlag is set, the loop instead stops after the first process,
                        // whether or not it matched.
                        if (!Apptimize.controlFlag) {
                            break;
                        }
                    }
                    if (Apptimize.controlFlag) {
                        break;
                    }
                }
            }
            catch (Exception e) {
                // Without the process list the default cache names are used
            }
        }

        // Try to open the primary cache
        {
            // This must run after the process lookup, since buildPrimaryCacheKey reads
            // processName.
            primaryCache = StorageUtils.createSync(context, sdkContext, buildPrimaryCacheKey());
            if (primaryCache != null) {
                Logger.debugRemote(logTag, STRINGS[6] + primaryCache.getDate().getTime() + " " + primaryCache.getDate() + STRINGS[16] + primaryCache.getValue());
            }
        }

        // Try to open the secondary cache
        {
            secondaryCache = StorageUtils.createAsync(context, sdkContext, buildSecondaryCacheKey());
            if (secondaryCache != null) {
                Logger.debugRemote(logTag, STRINGS[8] + secondaryCache.getDate().getTime() + " " + secondaryCache.getDate());
            }
        }

        // Try to open the legacy cache
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
        try {
            String legacyCacheName = buildCacheFileName();
            // An empty file name leaves cacheFile null, which makes readCacheFile return null at
            // once.
            cacheFile = legacyCacheName.isEmpty() ? null : new File(context.getCacheDir(), legacyCacheName);
            cachedContent = readCacheFile();
        }
        finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }

        // If the legacy cache has contents, record it and remove the file.
        if (cachedContent != null) {
            addCurrentIdToStore();
            // cacheFile cannot be null here, because readCacheFile returns null whenever it is, so
            // cachedContent would be null too.
            cacheFile.delete();
        }

        // A primary cache whose first component matches switches to hot cache mode
        if (primaryCache != null && primaryCache.getValue() != null && primaryCache.getValue().length() > 0) {
            // A matching first component replaces any legacy content with the STRINGS[9] label.
            String componentList[] = primaryCache.getValue().split("");
            if (componentList.length > 0 && componentList[0].equals(STRINGS[12])) {
                cachedContent = STRINGS[9];
                addCurrentIdToStore();
            }
        }

        // Otherwise, determine if we should use the primary cache.
        if (cachedContent == null && primaryCache != null) {
            // Use the primary cache if it is not a minute newer than the secondary cache
            if (secondaryCache != null && primaryCache.getDate().getTime() < secondaryCache.getDate().getTime() + 60000L) {
                cachedContent = STRINGS[15];
                addCurrentIdToStore();
            }
        }

        Set<String> selectedDevices = loadStringSet(STRINGS[14]);
        // A missing or unreadable set loads as empty, so the device then counts as not selected.
        isSelected = selectedDevices.contains(DeviceId.get());
        Logger.debugRemote(logTag, STRINGS[10] + isSelected + STRINGS[13] + selectedDevices);

        Set<String> flaggedDevices = loadStringSet(STRINGS[7]);
        isFlagged = flaggedDevices.contains(DeviceId.get());
        // This overwrites optedOut, so a device that is not flagged ends up not opted out,
        // whatever the earlier steps did.
        optedOut = isFlagged;
    }

    /**
     * XORs each char with a mask that repeats every five positions; for example, index 7 gives 7 %
     * 5 = 2 and mask 62. Applying the same masks twice gives back the input.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 23;
                    break;
                case 1:
                    mask = 2;
                    break;
                case 2:
                    mask = 62;
                    break;
                case 3:
                    mask = 23;
                    break;
                default:
                    mask = 57;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interning makes each table entry the canonical instance of its string.
        return new String(chars).intern();
    }

    /*
     * Loads content from cache file
     * @return cache content string; null if cache file wasn't found.
     */
    public String readCacheFile() {
        if (cacheFile == null || !cacheFile.exists()) {
            return null;
        }

        // The Scanner is closed in finally whether next() succeeds or throws.
        Scanner scanner = null;
        String content = null;

        try {
            scanner = new Scanner(cacheFile, STRINGS[41]);
            // next() returns only the first token before the delimiter; an empty file makes it
            // throw, so the method logs and returns null.
            content = scanner.useDelimiter(STRINGS[40]).next();
        }
        catch (Exception e) {
            Logger.debugRemote(logTag, STRINGS[39] + e);
        }
        finally {
            if (scanner != null) {
                scanner.close();
            }
        }

        return content;
    }

    private void addCurrentIdToStore() {
        String uid = DeviceId.get();
        // The set absorbs duplicates, so repeated calls keep one entry for this device.
        Logger.warningForced(logTag, STRINGS[21] + cachedContent);

        // The set is loaded under STRINGS[20] and saved under STRINGS[22], as a JSON array string.
        Set<String> activeDevices = loadStringSet(STRINGS[20]);
        activeDevices.add(uid);
        saveString(STRINGS[22], new JSONArray(activeDevices).toString());
    }

    public void updateFromJson(JSONObject jsonFeed) {
        Set<String> flaggedDevices = parseStringSet(jsonFeed, STRINGS[25]);

        // The try/finally makes the flag check run even if parsing or saving the stored set
        // throws.
        try {
            Set<String> devicesToStore = parseStringSet(jsonFeed, STRINGS[24]);
            saveString(STRINGS[23], new JSONArray(devicesToStore).toString());
        }
        finally {
            if (flaggedDevices.contains(DeviceId.get())) {
                boolean needFlag = false;
                // needFlag is computed under the lock so onRemoteOptOut fires only when optedOut
                // goes from false to true; the callback runs after the lock is released.
                synchronized (this) {
                    if (!optedOut) {
                        needFlag = true;
                    }
                    optedOut = true;
                    isFlagged = true;
                }
                if (needFlag) {
                    Apptimize.onRemoteOptOut();
                }
            }
        }
    }

    private String buildCacheFileName() {
        if (processName.equals("")) {
            return STRINGS[18] + DeviceId.get();
        }
        else {
            return STRINGS[19] + processName + "" + DeviceId.get();
        }
    }

    private String buildPrimaryCacheKey() {
        if (processName.equals("")) {
            return STRINGS[28];
        }
        else {
            return STRINGS[27] + processName;
        }
    }

    private String getDefaultKey() {
        return STRINGS[37];
    }

    private String buildSecondaryCacheKey() {
        if (processName.equals("")) {
            return STRINGS[29];
        }
        else {
            return STRINGS[30] + processName;
        }
    }

    public synchronized boolean isOptedOut() {
        return optedOut;
    }

    /**
     * The path comes from the same primary key the constructor opened, so it depends on
     * processName.
     */
    public String getCachePath(Context context) {
        return StorageUtils.getFile(context, buildPrimaryCacheKey()).getAbsolutePath();
    }

    public String getStoragePath(Context context) {
        // The build-time flag chooses between the device storage file and StorageUtils's location;
        // either way the name is the fixed default key.
        if (BuildFlags.useSharedStorage) {
            return new File(DeviceUtils.getStorageFile(), getDefaultKey()).getAbsolutePath();
        }
        else {
            return StorageUtils.getFile(context, getDefaultKey()).getAbsolutePath();
        }
    }

    public synchronized void setOptedOut(boolean optedOut) {
        this.optedOut = optedOut;
    }

    // returns false if logging shouldn't be attempted, true if the logging was done
    public boolean logMessage(ApptimizeOptions.LogLevel logLevel, String tag, String message) {
        // Only an opted-out store logs; otherwise it returns false and the caller does its own
        // logging.
        if (!isOptedOut()) {
            return false;
        }

        String propagatedMessage;
        // A flagged device gets a prefix built from its device id, unless controlFlag is set.
        // Otherwise the prefix depends on isPrimary and controlFlag.
        if (isFlagged && !Apptimize.controlFlag) {
            propagatedMessage = STRINGS[5] + DeviceId.get() + STRINGS[3];
        }
        else if (isPrimary) {
            propagatedMessage = Apptimize.controlFlag ? STRINGS[2] : STRINGS[0];
        }
        else {
            propagatedMessage = STRINGS[2];
        }

        if (cachedContent != null) {
            propagatedMessage += STRINGS[4] + cachedContent + "";
        }

        propagatedMessage += STRINGS[1] + message;
        // Each case returns after logging unless controlFlag is set, in which case control falls
        // through, so a VERBOSE message is also sent at DEBUG, WARNING, ERROR and INFO.
        switch (logLevel) {
            case VERBOSE:
                Logger.verboseForcedRemote(tag, propagatedMessage);
                if (!Apptimize.controlFlag) {
                    return true;
                }
            case DEBUG:
                Logger.debugForcedRemote(tag, propagatedMessage);
                if (!Apptimize.controlFlag) {
                    return true;
                }
            case WARNING:
                Logger.warningForcedRemote(tag, propagatedMessage);
                if (!Apptimize.controlFlag) {
                    return true;
                }
            case ERROR:
                Logger.errorForcedRemote(tag, propagatedMessage);
                if (!Apptimize.controlFlag) {
                    return true;
                }
            case INFO:
                Logger.infoForcedRemote(tag, propagatedMessage);
                break;
        }

        return true;
    }

    public synchronized boolean writeCacheFile(String cacheContent) {
        // A store without a legacy file, such as an opted-out or pre-KitKat one, cannot write and
        // returns false.
        if (cacheFile == null) return false;
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            FileOutputStream fileOutputStream = null;
            try {
                // Opening the stream truncates any existing file, so the content replaces, rather
                // than extends, the old content.
                fileOutputStream = new FileOutputStream(cacheFile);
                // An unsupported charset name throws UnsupportedEncodingException, an IOException,
                // so it also yields false.
                byte[] bytes = cacheContent.getBytes(STRINGS[26]);
                fileOutputStream.write(bytes, 0, bytes.length);
                fileOutputStream.flush();
            }
            catch (IOException e) {
                return false;
            }
            finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    }
                    catch (IOException e) {
                        // Returning here overrides the pending true, so a failed close counts as a
                        // failed write.
                        return false;
                    }
                }
            }
            return true;
        }
        finally {
            // The outer finally restores the thread policy on every return path, including the
            // early false returns.
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    public synchronized void deleteCacheFile() {
        // Disk writes are allowed only for this call; the earlier policy is restored afterward.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            if (cacheFile != null) cacheFile.delete();
        }
        finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    public synchronized boolean isActive() {
        // Active only when neither selected nor opted out.
        if (isSelected) {
            // Selection takes precedence: a selected device is inactive even when not opted out.
            return false;
        }

        return !optedOut;
    }

    private synchronized Set<String> loadStringSet(String key) {
        Set<String> strings = new HashSet<String>();

        // A missing key yields null and thus an empty set. Invalid JSON is logged, and any entries
        // read before the error are kept.
        String serializedStrings = KeyValueStore.getInstance().getString(appContext, key, null);
        if (serializedStrings != null) {
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(serializedStrings);
                // When controlFlag is set, only the first element is read.
                for (int i = 0; i != jsonArray.length(); i++) {
                    strings.add(jsonArray.getString(i));
                    if (Apptimize.controlFlag) {
                        break;
                    }
                }
            }
            catch (JSONException e) {
                Logger.errorThrowable(logTag, STRINGS[38], e);
            }
        }

        return strings;
    }

    private synchronized void saveString(String key, String value) {
        KeyValueStore.getInstance().putString(appContext, key, value);
    }

    private static Set<String> parseStringSet(JSONObject json, String key) {
        Set<String> strings = new HashSet<String>();
        // optJSONArray returns null when the key is absent or not an array, giving an empty set.
        JSONArray jsonArray = json.optJSONArray(key);
        if (jsonArray != null) {
            for (int i = 0; i != jsonArray.length(); i++) {
                // A bad element is logged and skipped, so one bad entry does not drop the rest.
                try {
                    strings.add(jsonArray.getString(i));
                }
                catch (JSONException e) {
                    Logger.errorThrowable(logTag, STRINGS[33], e);
                }
                if (Apptimize.controlFlag) {
                    break;
                }
            }
        }
        return strings;
    }

    /**
     * Send events about the caches in use.
     */
    public void sendCacheEvents(final SdkContext sdkContext) {
        if (primaryCache != null) {
            Map<String, String> customAttributes = new HashMap<String, String>();
            if (primaryCache.getValue() != null && primaryCache.getValue().length() > 0) {
                customAttributes.put(STRINGS[31], primaryCache.getValue());
            }
            sdkContext.getEventReporter().report(EventType.PRIMARY_CACHE, customAttributes);
            // Clearing primaryCache makes a second call skip this event.
            primaryCache = null;
        }

        if (cachedContent != null && cachedContent.length() != 0) {
            // Report the cache content in use.
            Map<String, String> customAttributes = new HashMap<String, String>();
            customAttributes.put(STRINGS[32], cachedContent);
            sdkContext.getEventReporter().report(EventType.CACHE_IN_USE, customAttributes);
            // With cachedContent reported, the method returns early unless controlFlag is set, so
            // CACHE_IN_USE is normally sent once, with attributes.
            if (!Apptimize.controlFlag) {
                return;
            }
        }

        // Without cache content, a selected device still reports CACHE_IN_USE, with no attributes.
        if (isSelected) {
            sdkContext.getEventReporter().report(EventType.CACHE_IN_USE);
        }
    }

    public static void cleanStaleCaches(Context context, final SdkContext sdkContext) {
        File dir = StorageUtils.getFilesDirectory(context);
        File[] filesInDirectory = dir.listFiles();
        // listFiles returns null when the directory is missing or unreadable; that and an empty
        // directory both end the method.
        if (filesInDirectory == null || filesInDirectory.length <= 0) {
            return;
        }

        // Open each file whose name starts with one of the cache prefixes
        for (File file : filesInDirectory) {
            // && binds tighter than ||, so each prefix is tested only when it is non-empty, since
            // every name starts with an empty string. A match is opened through createSync with
            // the file's own name as the key.
            if (!STRINGS[35].isEmpty() && file.getName().startsWith(STRINGS[35]) || !STRINGS[36].isEmpty() && file.getName().startsWith(STRINGS[36]) || !STRINGS[34].isEmpty() && file.getName().startsWith(STRINGS[34])) {
                StorageUtils.createSync(context, sdkContext, file.getName());
            }
            if (Apptimize.controlFlag) {
                break;
            }
        }
    }
}
