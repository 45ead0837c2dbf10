package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtils {

    /**
     * Encoded string table, decoded once when the class is loaded.
     */
    static final String[] strings = new String[54];

    static {
        for (int i = 0; i < strings.length; i++) {
            strings[i] = decode("");
        }
    }

    /**
     * Cached cpu ABI
     */
    private static String cpuAbi = null;

    /**
     * Cached debuggable flag
     */
    private static Boolean debuggable = null;

    /**
     * Whether this is the first app startup after installation, or null if it hasn't been checked.
     */
    private static Boolean newInstall = null;

    /**
     * Whether the app version has changed since the last run, or null if it hasn't been checked.
     */
    private static Boolean versionChanged = null;

    static final String TAG = DeviceUtils.class.getSimpleName();

    /**
     * XORs each character with a repeating five-value key.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Gets the install id for the current application, creating one if none is stored yet.
     */
    public static String getInstallId(Context callerContext, SdkContext sdkContext) {
        Context context = callerContext.getApplicationContext();
        final AtomicReference<String> installId = new AtomicReference<String>(null);

        installId.set(KeyValueStore.getInstance().getString(context, strings[3], null));

        // If we don't have an install ID, we best create one (one time only)
        if (installId.get() == null) {
            KeyValueStore.getInstance().edit(context, new InstallIdCreator(installId));
        }

        return installId.get();
    }

    /**
     * Determine if the user has just now installed this application for the first time.
     */
    public static boolean isNewInstall(Context context, SdkContext sdkContext) {
        if (newInstall == null) {
            checkVersion(context, sdkContext);
        }
        return newInstall;
    }

    /**
     * Determine if the user has just now updated the application since it was previously installed.
     */
    public static boolean isVersionChanged(Context context, SdkContext sdkContext) {
        if (versionChanged == null) {
            checkVersion(context, sdkContext);
        }

        return versionChanged;
    }

    /**
     * Checks the stored and current app version.
     * <p/>
     * This method populates newInstall and versionChanged and stores the current version
     * when it differs from the stored one.
     */
    private static void checkVersion(Context context, SdkContext sdkContext) {
        newInstall = false;
        versionChanged = false;
        PackageInfo packageInfo = null;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e) {
            Logger.errorThrowable(TAG, strings[40], e);
            return;
        }

        String packageVer = packageInfo.versionName + " " + packageInfo.versionCode;

        String storedVer = KeyValueStore.getInstance().getString(context, strings[41], null);

        newInstall = storedVer == null;

        if (storedVer != null && packageVer.equals(storedVer)) {
            return;
        } else {
            versionChanged = true;
            // if package version changed, write the new one
            KeyValueStore.getInstance().putString(context, strings[39], packageVer);
        }
    }

    /**
     * Fetches the last stored access token from the shared preferences, if it exists.
     */
    public static String getStoredToken(Context context) {
        return KeyValueStore.getInstance().getString(context, strings[4], null);
    }

    /**
     * Stores a string value in shared preferences.
     */
    public static void storeValue(Context context, final String value) {
        KeyValueStore.getInstance().edit(context, new StoredValueWriter(value));
    }

    /**
     * Check if this thread is the main thread.
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Check whether the application has a focused activity.
     */
    public static boolean isAppFocused(Context context) {
        Activity activity = findActivity(context);
        return activity != null && activity.hasWindowFocus();
    }

    /**
     * Return an activity suitable for usage. Returns null if no such activity can be found.
     */
    public static Activity findActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                return (Activity) baseContext;
            }
        }
        if (HookManager.isHandlerReady()) {
            try {
                final Class<?> hostClass =
                        Class.forName(strings[32]);
                final Object hostInstance = hostClass.getMethod(strings[34]).invoke(null);
                final Field recordsField = hostClass
                        .getDeclaredField(strings[33]);
                recordsField.setAccessible(true);
                final Object records = recordsField.get(hostInstance);
                if (records == null) {
                    return null;
                }
                for (final Object record : ((Map<?, ?>) records).values()) {
                    final Class<?> recordClass = record.getClass();
                    final Field flagField = recordClass
                            .getDeclaredField(strings[30]);
                    flagField.setAccessible(true);
                    if (!flagField.getBoolean(record)) {
                        final Field activityField = recordClass
                                .getDeclaredField(strings[31]);
                        activityField.setAccessible(true);
                        return (Activity) activityField.get(record);
                    }
                }
                return null;
            } catch (final ClassNotFoundException e) {
                Logger.errorRemoteThrowable(TAG, strings[29], e);
                return null;
            } catch (final IllegalAccessException e) {
                Logger.errorRemoteThrowable(TAG, strings[35], e);
                return null;
            } catch (final InvocationTargetException e) {
                Logger.errorRemoteThrowable(TAG, strings[28], e);
                return null;
            } catch (final NoSuchFieldException e) {
                Logger.errorRemoteThrowable(TAG, strings[27], e);
                return null;
            } catch (final NoSuchMethodException e) {
                Logger.errorRemoteThrowable(TAG, strings[26], e);
                return null;
            } catch (final ClassCastException e) {
                Logger.errorRemoteThrowable(TAG, strings[36], e);
                return null;
            } catch (final NullPointerException e) {
                Logger.errorRemoteThrowable(TAG, strings[25], e);
                return null;
            } catch (final Exception e) {
                Logger.errorRemoteThrowable(TAG, strings[37], e);
                return null;
            } finally {
                HookManager.shutdown();
            }
        }
        return null;
    }

    /**
     * Computes or returns a cached boolean flag if this application is debuggable.
     */
    public static synchronized boolean isDebuggable(Context context, SdkContext sdkContext) {
        if (debuggable == null) {
            debuggable = computeDebuggable(context, sdkContext);
        }
        return debuggable;
    }

    private static boolean computeDebuggable(Context context, SdkContext sdkContext) {
        final Set<String> certCheckPoints = new HashSet<String>(Arrays.asList(strings[51], strings[53], strings[52]));

        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            return true;

        PackageInfo packageInfo = null;

        // Get packageInfo struct (need to include signatures)
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
        }
        catch (PackageManager.NameNotFoundException e) {
            Logger.warningForcedThrowable(TAG, strings[44], e);
            return false;
        }

        // Get default certificate decoder library
        CertificateFactory certificateFactory = null;
        try {
            certificateFactory = CertificateFactory.getInstance(strings[42]);
        }
        catch (CertificateException e) {
            Logger.warningForcedThrowable(TAG, strings[45], e);
            return false;
        }

        // Go over the signatures
        for (int i = 0; i < packageInfo.signatures.length; ++i)
        {
            // Extract the cert
            try {
                X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(
                        new ByteArrayInputStream(packageInfo.signatures[i].toByteArray()));

                // Make set
                Set<String> foundSet = new HashSet<String>(Arrays.asList(cert.getSubjectX500Principal().getName().split("")));

                // If all are in the set, then we have found a debug cert
                if (foundSet.containsAll(certCheckPoints)) return true;

                // If we are here and the app is debuggable, the cert does not match but is probably debug, so post a note as well.
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                if (((applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) && (sdkContext != null)) {
                    sdkContext.getEventReporter().report(EventType.DEBUG_CERTIFICATE, new CertificateReport(cert));
                }
            } catch (CertificateException e) {
                Logger.warningThrowable(TAG, strings[43], e);
                continue;
            }
        }

        // If nothing found, not debug
        return false;
    }

    /**
     * Determine the user's name for this device if they have not set one.
     */
    public static String getDeviceName(ApptimizeOptions options, String deviceId) {
        if (options.getDeviceName() != null) {
            return options.getDeviceName();
        }
        return Build.MODEL + " " + deviceId.substring(0, Math.min(6, deviceId.length()));
    }

    /**
     * Build a Json object with this the current device's information.
     */
    public static JSONObject buildDeviceInfo(Context context, boolean enabledFlag) throws JSONException {
        JSONObject info = new JSONObject();
        info.put(strings[24], strings[19]);
        info.put(strings[23], strings[18]);
        info.put(strings[22], Build.VERSION.RELEASE);
        info.put(strings[20], enabledFlag);
        info.put(strings[21], getVersionName(context));
        return info;
    }

    /**
     * @return the current devices CPU ABI.
     */
    public static String getCpuAbi() {
        if (cpuAbi != null) {
            return cpuAbi;
        }
        // Support for 32 and 64 bit-platforms has been added in API 21
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cpuAbi = Build.CPU_ABI;
        } else {
            cpuAbi = Build.SUPPORTED_ABIS[0];
        }
        return cpuAbi;
    }

    /**
     * @return True if the ABI has the checked prefix but is neither the excluded value
     * nor in the group checked by {@link #isAbiInGroup()}.
     */
    public static boolean isPrefixedAbiOutsideGroup() {
        String abi = getCpuAbi();
        if (!abi.startsWith(strings[1])) {
            return false;
        }

        if (abi.equals(strings[0])) {
            return false;
        }

        if (isAbiInGroup()) {
            return false;
        }

        return true;
    }

    /**
     * @return True if the ABI equals the group's name or starts with the group's prefix.
     */
    public static boolean isAbiInGroup() {
        String abi = getCpuAbi();
        if (abi.equals(strings[46]) || abi.startsWith(strings[47])) {
            return true;
        }

        return false;
    }

    /**
     * @return True if the ABI ends with the checked suffix.
     */
    public static boolean hasAbiSuffix() {
        String abi = getCpuAbi();
        return abi.endsWith(strings[5]);
    }

    /**
     * @return True if the ABI equals the checked value.
     */
    public static boolean isExactAbi() {
        String abi = getCpuAbi();
        return abi.equals(strings[17]);
    }

    @SuppressWarnings("deprecation")
    private static ClipData readClipboard(final Context context) {
        if (DeviceUtils.isMainThread()) {
            try {
                ClipboardManager clipboard =
                        (ClipboardManager) context.getSystemService(strings[8]);
                if (clipboard == null) {
                    Logger.warningForced(TAG, strings[6]);
                    return null;
                }
                return clipboard.getPrimaryClip();
            } catch (SecurityException e) {
                Logger.warningForced(TAG, strings[9]);
                return null;
            } catch (NullPointerException e) {
                return null;
            }
        } else {
            // Read the clipboard on a helper thread and wait for it.
            final AtomicReference<ClipData> clipDataRef = new AtomicReference<>(null);
            ClipboardReaderThread thread = new ClipboardReaderThread(context, clipDataRef);
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                Logger.infoForced(TAG, strings[7]);
                Thread.currentThread().interrupt();
                return null;
            }
            return clipDataRef.get();
        }
    }

    /**
     * Returns the clipboard data as a string.
     *
     * @return a string of the clipboard content, or null if the clipboard manager
     * is not available or there is no data in the clipboard.
     */
    public static String getClipboardText(final Context context) {
        ClipData clipData = readClipboard(context);
        if (clipData == null || clipData.getItemCount() == 0) {
            Logger.verboseForced(TAG, strings[50]);
            return null;
        }

        CharSequence text = clipData.getItemAt(0).getText();
        if (text == null) {
            return null;
        }
        return text.toString();
    }

    /**
     * Returns whether the current process is the application's main process.
     */
    public static boolean isMainProcess(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.applicationInfo.processName.equals(getCurrentProcessName(context));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorForced(TAG, strings[38]);
            return false;
        }
    }

    /**
     * Checks for the presence of activities assigned to a different process than
     * the application's own process.
     */
    public static boolean hasForeignActivityProcess(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            for (ActivityInfo activityInfo : packageInfo.activities) {
                if (!activityInfo.processName.equals(packageInfo.applicationInfo.processName)) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorForced(TAG, strings[2]);
            return true;
        }
        return false;
    }

    /**
     * Returns a name for the current running process.
     */
    public static String getCurrentProcessName(Context context) {
        ActivityManager manager = (ActivityManager)context.getSystemService(strings[12]);
        if (manager == null) {
            return Application.getProcessName();
        }
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            Logger.warningForced(TAG, strings[11]);
            return "";
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == android.os.Process.myPid()) {
                return process.processName;
            }
        }
        Logger.warningForced(TAG, strings[10]);
        return "";
    }

    /**
     * Returns a name for the process associated with the given service class.
     */
    public static String getServiceProcessName(final Context context, final String serviceName) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            if (packageInfo != null && packageInfo.services != null) {
                for (ServiceInfo service : packageInfo.services) {
                    if (service.name != null && service.name.equals(serviceName)) {
                        return service.processName;
                    }
                }
            }
            Logger.warningForced(TAG, strings[16] + serviceName + strings[15]);
            return "";
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorForced(TAG, strings[14]);
            return "";
        }
    }

    /**
     * @return Returns the version name for the application, or a fallback value if undetermined.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorThrowable(TAG, strings[48], e);
        }
        return strings[49];
    }

    public static String getDeviceDescription() {
        String manufacturer = Build.MANUFACTURER;
        if (!manufacturer.isEmpty() && Character.isLowerCase(manufacturer.charAt(0))) {
            manufacturer = Character.toUpperCase(manufacturer.charAt(0)) + manufacturer.substring(1);
        }
        return manufacturer + " " + Build.MODEL;
    }

    public static String getSdkVersion() {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    /**
     * Whether or not the container is explicitly enabled.
     */
    public static boolean isExplicitlyEnabled(Activity activity) {
        return (activity != null) && activity.getClass().isAnnotationPresent(ApptimizeExplicitlyEnabled.class);
    }

    /**
     * Handler associated with the main thread.
     */
    private static final Handler mainHandler = Looper.getMainLooper() != null ? new Handler(Looper.getMainLooper()) : null;

    /**
     * Post execution of the given Flags to the main thread.
     */
    public static void postToMainThread(final Flags flags) {
        // Create a new task for us to work with
        final ScheduledRunnable runnable = new ScheduledRunnable(flags);

        // Post to the main thread when a handler is available
        if (mainHandler != null) {
            mainHandler.post(runnable);
            return;
        }

        // No main handler, so schedule the task into our thread pool
        ExecutorHolder.threadPool.submit(runnable);
    }

    /**
     * Returns the storage location on external storage. This method will allow for disk writes for
     * strict mode. Use carefully and not from the main thread.
     */
    public static File getStorageFile() {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            return new File(Environment.getExternalStorageDirectory(), strings[13]);
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    /**
     * Tags the current thread's traffic with its thread id, stepping the tag by 100
     * until it lies outside the range -256..-1.
     */
    public static void tagThreadForTraffic() {
        int nextTag = (int) Thread.currentThread().getId();
        while (nextTag >= -256 && nextTag <= -1) {
            nextTag += 100;
        }
        TrafficStats.setThreadStatsTag(nextTag);
    }

    /**
     * Joins a list of Strings together into a single String with a separator between each element.
     */
    public static String join(Collection<String> stringList, String separator) {
        StringBuilder joined = new StringBuilder();
        Iterator<String> iterator = stringList.iterator();
        while (iterator.hasNext()) {
            joined.append(iterator.next());
            if (iterator.hasNext()) {
                joined.append(separator);
            }
        }
        return joined.toString();
    }
}
